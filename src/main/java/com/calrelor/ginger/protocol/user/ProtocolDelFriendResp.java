/*
 * Response payload with a boxed result flag, which stays null when the key is missing.
 */
package com.calrelor.ginger.protocol.user;

public class ProtocolDelFriendResp {

    public Boolean result;
}
