/*
 * A response with the same shape as the create check: a boxed result flag and wording text, null
 * when absent.
 */
package com.calrelor.ginger.protocol.group;

public class ProtocolCheckShowCreateGroupTipsResp {
    public Boolean result;
    public String wording;
}
