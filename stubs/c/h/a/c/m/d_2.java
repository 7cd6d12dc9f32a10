/* Stand-in for Play services OnCompleteListener (obfuscated name kept as MainActivity calls it). */
package c.h.a.c.m;

public interface d_2<T> {
  void onComplete(i<T> task);
}
