/*
 * Holds the Intent extra key strings that pass group data between group screens, plus three
 * numbered mode constants and a default ratio.
 */
package com.calrelor.ginger.ui.group;

public class GroupIntentKeys {
    // intent key
    public static final String EXTRA_GROUP_AVATAR = "intent_group_avatar";
    public static final String EXTRA_GROUP_PREFIX = "intent_group_prefix";
    public static final String EXTRA_GROUP_SUFFIX = "intent_group_suffix";
    public static final String EXTRA_GROUP_DECLARATION = "intent_group_declaration";
    public static final String EXTRA_GROUP_SUBJECT = "intent_group_subject";
    public static final String EXTRA_GROUP_WELCOME = "intent_group_welcome";
    /**
     * Read with getLongExtra and a default of -1 by GroupMemberListFragment and
     * GroupMemberManageFragment.
     */
    public static final String EXTRA_GROUP_ID = "intent_group_id";
    public static final String EXTRA_GROUP_PERMISSION = "intent_group_permission";
    public static final String EXTRA_TITLE = "intent_title";
    public static final String EXTRA_JUMP_TO_SET_WELCOME = "intent_jump_to_set_welcome";

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    public static final float DEFAULT_RATIO = 0.7f;
}
