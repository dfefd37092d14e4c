/*
 * A response with a boxed success flag and member type, read from success and memberType.
 */
package com.calrelor.ginger.protocol.group;

public class ProtocolJoinGroupResp {

    public Boolean success;
    public Integer memberType;

}
