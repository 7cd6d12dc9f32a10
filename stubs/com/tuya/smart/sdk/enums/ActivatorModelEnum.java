/* Stand-in for the Tuya SDK's pairing modes (EZ, the one the app uses). */
package com.tuya.smart.sdk.enums;

public enum ActivatorModelEnum {
  /**
   * Only EZ here; Tuya's enum also has TY_AP.
   */
  TY_EZ
}
