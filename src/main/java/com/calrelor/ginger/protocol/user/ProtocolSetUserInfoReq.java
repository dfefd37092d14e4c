/*
 * Request payload for changing user data. It holds an action string plus optional phone, new phone
 * code, password, push id, tag lists, nickname, profession, sex and birth.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrelor.ginger.network.NetworkContext;

public class ProtocolSetUserInfoReq extends NetworkContext.BaseReq {

    /**
     * userId is primitive and defaults to 0 if unassigned. The remaining fields are references
     * left null unless set.
     */
    @JsonProperty("user_id")
    public long userId;

    public String action;
    public String phone;
    @JsonProperty("new_phone_code")
    public String newPhoneCode;
    public String password;
    @JsonProperty("push_id")
    public String pushId;
    @JsonProperty("hate_tags")
    public String hateTags;
    @JsonProperty("like_tags")
    public String likeTags;
    public String nickname;
    public Long profession;
    public Integer sex;
    public Long birth;
}
