/*
 * User record as exchanged over the network, with snake_case keys for avatar, push id, times and
 * tag lists. It also offers dump, which renders the record as one readable line.
 */
package com.calrelor.ginger.protocol.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolUserInfo {

    public long id;
    public String phone;
    public String nickname;
    public Integer sex;
    public String birth;
    @JsonProperty("avatar_url")
    public String avatar;
    @JsonProperty("push_id")
    public String pushId;

    @JsonProperty("create_time")
    public String createTime;
    @JsonProperty("modify_time")
    public long modifyTime;
    public String token;
    @JsonProperty("like_tags")
    public String liketags;
    @JsonProperty("hate_tags")
    public String hateTags;

    /**
     * Builds a bracketed key=value line such as [id=7, phone=null, ...]. Null references print as
     * null, because StringBuilder.append writes that word. The output places birth after hatetags,
     * not in field order, and labels some keys in lowercase.
     */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("[id=").append(id);
        sb.append(", phone=").append(phone);
        sb.append(", nickname=").append(nickname);
        sb.append(", sex=").append(sex);
        sb.append(", avatar=").append(avatar);
        sb.append(", pushId=").append(pushId);
        sb.append(", createTime=").append(createTime);
        sb.append(", token=").append(token);
        sb.append(", liketags=").append(liketags);
        sb.append(", hatetags=").append(hateTags);
        sb.append(", birth=").append(birth);
        sb.append(", modifytime=").append(modifyTime).append("]");
        return sb.toString();
    }
}
