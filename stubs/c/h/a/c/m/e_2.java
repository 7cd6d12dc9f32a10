/* Stand-in for Play services OnFailureListener (obfuscated name kept as MainActivity calls it). */
package c.h.a.c.m;

public interface e_2 {
  void onFailure(Exception e);
}
