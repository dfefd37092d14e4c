/*
 * The full group record shared by several responses and extended by ProtocolContactGroupInfo;
 * snake_case keys are mapped onto camelCase fields.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolGroupInfo {
    public long id;
    /**
     * The icon_url key fills the avatar field.
     */
    @JsonProperty("icon_url")
    public String avatar;
    public String subject;
    public String welcome;

    /**
     * The key creater_user_id must keep this spelling to match the JSON.
     */
    @JsonProperty("creater_user_id")
    public long ownerId;

    /**
     * Counts and times are primitives, so missing keys read as 0 or false, never null.
     */
    @JsonProperty("member_count")
    public int memberCount;

    @JsonProperty("man_count")
    public int manCount;

    public String intro;

    @JsonProperty("create_time")
    public long createTime;

    @JsonProperty("modify_time")
    public long modifyTime;

    @JsonProperty("good_count")
    public long goodCount;

    public String state;

    /**
     * It has no JsonProperty, so the key is memberType in camelCase, unlike its snake_case
     * neighbours.
     */
    public int memberType;

    public String tags;

    /**
     * A boxed Integer, so it is the one numeric field that can be null.
     */
    public Integer permission;

    @JsonProperty("msg_count")
    public long msgCount;

    /**
     * Filled from now_user_in_group, and false when absent.
     */
    @JsonProperty("now_user_in_group")
    public boolean nowUserInGroup;

    @JsonProperty("chat_bg_url")
    public String chatBgUrl;
}
