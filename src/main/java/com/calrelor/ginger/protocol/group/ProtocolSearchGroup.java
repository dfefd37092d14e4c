/*
 * A group search hit with an id, avatar, subject and intro.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolSearchGroup {
    public Long id;
    /**
     * The avatar comes from icon_url, as in ProtocolGroupInfo.
     */
    @JsonProperty("icon_url")
    public String avatar;
    public String subject;
    public String intro;
}
