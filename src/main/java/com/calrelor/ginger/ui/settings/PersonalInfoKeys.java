/*
 * Intent extra key strings and two integer mode constants shared by the personal-info settings
 * screens.
 */
package com.calrelor.ginger.ui.settings;

public class PersonalInfoKeys {
    public static final String TALKER_EXTRA = "settings_intent_personal_info_talker";
    public static final String FROM_ACTIVITY_EXTRA = "settings_intent_personal_info_from_activity";
    public static final String FROM_GROUP_ID_EXTRA = "settings_intent_personal_info_from_group_id";
    
    public static final int FIRST_MODE = 1;
    public static final int SECOND_MODE = 2;
}
