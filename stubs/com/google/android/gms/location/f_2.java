/* Stand-in for Play services LocationSettingsResponse (obfuscated name kept as MainActivity calls it). */
package com.google.android.gms.location;

public class f_2 {
}
