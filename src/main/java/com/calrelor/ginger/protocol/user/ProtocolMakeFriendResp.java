/*
 * Response payload with result and eachother flags, both false when the keys are absent.
 */
package com.calrelor.ginger.protocol.user;

public class ProtocolMakeFriendResp {

    public boolean result;
    public boolean eachother;
}
