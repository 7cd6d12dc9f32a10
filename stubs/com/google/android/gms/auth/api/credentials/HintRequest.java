/* Stand-in for Play services HintRequest and its Builder. */
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
  final boolean phoneNumberIdentifierSupported;

  private HintRequest(boolean phoneNumberIdentifierSupported) {
    this.phoneNumberIdentifierSupported = phoneNumberIdentifierSupported;
  }

  public static class Builder {
    /**
     * Only the phone flag exists here, while the Play services Builder also sets email and
     * account-type options.
     */
    private boolean phoneNumberIdentifierSupported;

    public Builder setPhoneNumberIdentifierSupported(boolean supported) {
      phoneNumberIdentifierSupported = supported;
      return this;
    }

    public HintRequest build() {
      return new HintRequest(phoneNumberIdentifierSupported);
    }
  }
}
