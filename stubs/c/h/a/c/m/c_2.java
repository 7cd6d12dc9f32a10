/* Stand-in for Play services OnCanceledListener (obfuscated name kept as MainActivity calls it). */
package c.h.a.c.m;

public interface c_2 {
  /** onCanceled */
  void c();
}
