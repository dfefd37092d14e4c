/*
 * Invite-code result; with no annotation, inviteCode uses its own field name as JSON key.
 */
package com.calrelor.ginger.protocol.account;

public class ProtocolInviteCodeResp {

    public int result;
    public String inviteCode;
}
