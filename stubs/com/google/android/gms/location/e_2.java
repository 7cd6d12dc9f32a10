/* Stand-in for Play services LocationSettingsRequest and its Builder a_2 (obfuscated names kept as
   MainActivity calls them). The settings check (j) looks only at the providers, so nothing is kept. */
package com.google.android.gms.location;

public class e_2 {
  public static class a_2 {
    /** addLocationRequest */
    public a_2 a(LocationRequest request) {
      return this;
    }

    /** build */
    public e_2 b() {
      return new e_2();
    }

    /** setAlwaysShow */
    public a_2 c(boolean alwaysShow) {
      return this;
    }
  }
}
