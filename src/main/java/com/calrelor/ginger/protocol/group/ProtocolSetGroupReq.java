/*
 * A request with an action, a prefix and a suffix, plus tags, permission, subject and intro.
 */
package com.calrelor.ginger.protocol.group;

import com.calrelor.ginger.network.NetworkContext;

public class ProtocolSetGroupReq extends NetworkContext.BaseReq {
    /**
     * None of these fields is renamed, so each is sent under its field name.
     */
    public String action;
    public String prefix;
    public String suffix;

    public String tags;
    public Integer permission;
    public String subject;
    public String intro;
}
