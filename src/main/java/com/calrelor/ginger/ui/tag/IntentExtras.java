/*
 * Keys for the extras the tag editing screen reads from its launching intent, plus two integer
 * state constants.
 */
package com.calrelor.ginger.ui.tag;

public class IntentExtras {

    public static final String EXTRA_AVATAR_URI = "intent_avatar_uri";
    
    public static final String EXTRA_KIND = "intent_kind";
    
    public static final String EXTRA_LAST_TAG = "intent_last_tag";
    
    public static final String EXTRA_EXCLUDE_TAG = "intent_exclude_tag";

    public static final String EXTRA_DISABLE_BACK = "intent_disable_back";
    
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_ALT = 1;
}
