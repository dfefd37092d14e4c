/*
 * A response returning a list of bottle groups together with a version value.
 */
package com.calrelor.ginger.protocol.group;

import java.util.List;

public class ProtocolPickBottleGroupResp {

    public List<ProtocolBottleGroup> bottles;
    public Long version;
}
