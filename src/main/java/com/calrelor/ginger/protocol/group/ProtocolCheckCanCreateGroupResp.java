/*
 * A response with a boxed result flag and wording text, both read under their field names; missing
 * keys leave them null.
 */
package com.calrelor.ginger.protocol.group;

public class ProtocolCheckCanCreateGroupResp {
    public Boolean result;
    public String wording;
}
