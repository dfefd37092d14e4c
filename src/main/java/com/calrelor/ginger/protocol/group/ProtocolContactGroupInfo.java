/*
 * Extends ProtocolGroupInfo with a boxed settingsFlag, read under its field name and null when
 * missing.
 */
package com.calrelor.ginger.protocol.group;

public class ProtocolContactGroupInfo extends ProtocolGroupInfo {
    public Integer settingsFlag;
}
