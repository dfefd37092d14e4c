/*
 * Holds a description and a view count; unlike the video types, it has no key annotations.
 */
package com.calrelor.ginger.protocol.whatsnew;

public class ProtocolShareViewCountResp {
  public String description;
  public int viewCount;
}
