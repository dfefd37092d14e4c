/*
 * Request payload with a boxed target, target type and settings flag, each left null unless
 * assigned.
 */
package com.calrelor.ginger.protocol.settings;

import com.calrelor.ginger.network.NetworkContext;

public class ProtocolContactSettingsReq extends NetworkContext.BaseReq {

    public Long target;

    public String targetType;

    public Integer settingsFlag;
}
