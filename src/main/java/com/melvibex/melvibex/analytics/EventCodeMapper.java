/*
 * Translates analytics event names into string codes for reporting. A single switch returns a
 * fixed code for each known name, several related names share one code, and any other name gets
 * "000". Codes are grouped in hundreds by feature; for example, 401 to 406 are all smart-light
 * events.
 */
package com.melvibex.melvibex.analytics;

public class EventCodeMapper {
    /**
     * Matching is exact and case-sensitive, so "App_Open" falls through to the default. A null
     * name makes the String switch throw NullPointerException instead of returning "000".
     */
    public static String getEventCode(String eventName) {
        switch (eventName) {
            case "app_open":
                return "100";
            case "loading_home_screen":
                return "101";
            case "loading_home_screen_from_back_buttons":
                return "102";
            case "open_pollution_from_home_screen":
                return "201";
            case "pollution_device_menu_selection":
                return "203";
            case "tapping_icons_on_pollution_screen":
                return "204";
            case "loading_smart_light_from_home_screen":
                return "401";
            case "quick_action_toggle_smart_light":
                return "403";
            case "toggle_smart_light_detailed_page":
                return "404";
            case "change_in_light_color_or_intensity":
                return "405";
            // All nine scene choices collapse into "406", so the code records that a scene was
            // picked but not which one.
            case "party_scene_selected_light_screen":
            case "baby_scene_selected_light_screen":
            case "movie_scene_selected_light_screen":
            case "white_scene_selected_light_screen":
            case "reading_scene_selected_light_screen":
            case "plant_scene_selected_light_screen":
            case "music_scene_selected_light_screen":
            case "meditation_scene_selected_light_screen":
            case "dating_scene_selected_light_screen":
                return "406";
            case "loading_smart_plug_from_home_screen":
                return "501";
            case "quick_action_toggle_smart_plug":
                return "503";
            case "toggle_smart_bulb_detailed_page":
                return "504";
            case "loading_smart_security_from_home_screen":
                return "601";
            case "quick_action_toggle_smart_security":
                return "603";
            case "engage_smart_security_detailed_page":
                return "604";
            case "disengage_smart_security_detailed_page":
                return "605";
            case "loading_zunpure_screen_from_home_screen":
                return "901";
            // Every date-part picker on this screen maps to "903"; for example,
            // "selecting_month_zunpure_screen" and "selecting_day_zunpure_screen" both give "903".
            case "selecting_date_zunpure_screen":
            case "selecting_year_zunpure_screen":
            case "selecting_day_zunpure_screen":
            case "selecting_month_zunpure_screen":
                return "903";
            case "loading_em_screen_from_home_screen":
                return "301";
            // The four EM date-part pickers likewise share "303".
            case "selecting_day_em_screen":
            case "selecting_date_em_screen":
            case "selecting_year_em_screen":
            case "selecting_month_em_screen":
                return "303";
            case "loading_ac_remote_from_home_screen":
                return "701";
            case "quick_action_ac_remote":
                return "703";
            // Turning the AC on and turning it off both report "704". Temperature changes keep
            // their direction, as "705" and "706".
            case "turn_on_ac_remote_detailed_page":
            case "turn_off_ac_remote_detailed_page":
                return "704";
            case "ac_temperature_increases_ac_remote":
                return "705";
            case "ac_temperature_decreases_ac_remote":
                return "706";
            case "loading_camera_from_home_screen":
                return "801";
            case "access_past_feed":
                return "803";
            // The 2000-series codes and "10000"/"10001" are longer than three digits, so consumers
            // must not assume a fixed code length.
            case "notification_tuya_side":
                return "2000";
            case "access_live_feed_from_doorbell":
                return "2001";
            case "received_call_from_doorbell":
                return "2002";
            case "used_sound_option_on_doorbell":
                return "2003";
            case "add_device_status":
                return "10000";
            case "schedule_device":
                return "10001";

            // Unknown names return "000" rather than null, so a non-null name always yields a
            // non-null code.
            default:
                return "000";
        }
    }
}
