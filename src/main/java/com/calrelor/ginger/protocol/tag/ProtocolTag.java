/*
 * One tag record: id, modification stamp, name, state, type and a weight that may be null.
 */
package com.calrelor.ginger.protocol.tag;

public class ProtocolTag {

    public long id;
    public long modified;
    public String name;
    public String state;
    public String type;
    public Integer weight;
}
