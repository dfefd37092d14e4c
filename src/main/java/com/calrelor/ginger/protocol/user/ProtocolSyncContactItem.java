/*
 * One contact sync entry: operation, type, raw JSON data, version number and state.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.databind.JsonNode;

public class ProtocolSyncContactItem {

    public String op;
    public String type;
    public JsonNode data;
    public long version;
    public String state;
}
