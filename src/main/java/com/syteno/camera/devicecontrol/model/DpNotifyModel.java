/*
 * Defines the two tags every dp callback carries. Several operators share a SUB_ACTION; SD_STATUS,
 * SD_STORAGE and WIRELESS_ELECTRICITY all use STATUS, for example. So a listener that needs a
 * specific dp must match on ACTION, not on SUB_ACTION alone.
 */
package com.syteno.camera.devicecontrol.model;

/**
 * What a dp callback reports: the operator it came from (ACTION) and the kind of dp
 * (SUB_ACTION: SWITCH for bool dps, MODE for enum dps, STATUS for values the device reports).
 */
public class DpNotifyModel {
    /**
     * One constant per operator; adding an operator means adding its constant here, because
     * getNotifyAction must return one of these values.
     */
    public enum ACTION {
        BASIC_INDICATOR, BASIC_FLIP, BASIC_OSD, BASIC_PRIVATE, BASIC_NIGHTVISION,
        DECIBEL_SENSITIVITY, DECIBEL_SWITCH, MOTION_SWITCH, PIR_SWITCH, MOTION_SENSITIVITY,
        SD_FORMAT, SD_FORMAT_STATUS, SD_RECORD_MODEL, SD_RECORD_SWITCH, SD_STORAGE, SD_STATUS,
        PTZ_CONTROL, PTZ_STOP, WIRELESS_POWERMODE, WIRELESS_LOWPOWER, WIRELESS_ELECTRICITY,
        WIRELESS_BATTERYLOCK, RESTORE
    }

    public enum SUB_ACTION {
        /**
         * Only three kinds exist, so bool, enum and reported-value dps are the only groupings a
         * listener can rely on.
         */
        SWITCH, MODE, STATUS
    }
}
