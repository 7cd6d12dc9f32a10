/* Stand-in for Play services HintRequest and its Builder a_2 (obfuscated names kept as MainActivity
   calls them). */
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
  final boolean phoneNumberIdentifierSupported;

  private HintRequest(boolean phoneNumberIdentifierSupported) {
    this.phoneNumberIdentifierSupported = phoneNumberIdentifierSupported;
  }

  public static class a_2 {
    private boolean phoneNumberIdentifierSupported;

    /** setPhoneNumberIdentifierSupported */
    public a_2 b(boolean supported) {
      phoneNumberIdentifierSupported = supported;
      return this;
    }

    /** build */
    public HintRequest a() {
      return new HintRequest(phoneNumberIdentifierSupported);
    }
  }
}
