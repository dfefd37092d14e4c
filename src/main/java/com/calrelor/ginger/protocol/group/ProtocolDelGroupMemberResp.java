/*
 * A response whose boxed success flag stays null if the key is missing.
 */
package com.calrelor.ginger.protocol.group;

public class ProtocolDelGroupMemberResp {
    public Boolean success;
}
