/* Stand-in for the Tuya SDK's camera (QR code) pairing session. */
package com.tuya.smart.sdk.api;

public interface ITuyaCameraDevActivator {
  void createQRCode();

  void start();

  void stop();

  void onDestroy();
}
