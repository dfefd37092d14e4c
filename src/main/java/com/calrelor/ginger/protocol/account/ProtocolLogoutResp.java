/*
 * Logout response; result is boxed, so an absent key leaves it null.
 */
package com.calrelor.ginger.protocol.account;

public class ProtocolLogoutResp {

    public Boolean result;
}
