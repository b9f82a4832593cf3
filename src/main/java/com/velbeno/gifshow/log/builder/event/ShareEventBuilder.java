/*
 * Mutable holder with public fields and no logic; the four ints start at 0 and every string field
 * starts at null until set.
 */
package com.velbeno.gifshow.log.builder.event;

/**
 * Values ShareEventLogger collects before it fills a ShareEvent.
 */
public final class ShareEventBuilder {
  public int source;
  public int status;
  public int contentType;
  public int platform;
  public String authorId;
  public String photoId;
  public String expTag;
  public String url;
  public String failureReason;
  public String expTag0;
  public String photoInfo;
  public String urlParams;
}
