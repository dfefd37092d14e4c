/*
 * An ad entry whose JSON keys img_url and web_url map onto the image and web URL fields.
 */
package com.calrelor.ginger.protocol.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtocolAds {
    @JsonProperty("img_url")
    public String imgUrl;
    @JsonProperty("web_url")
    public String webUrl;
}
