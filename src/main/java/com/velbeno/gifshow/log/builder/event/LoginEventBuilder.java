/*
 * Mutable holder with public fields and no logic; ints start at 0, strings at null and stepBack at
 * false.
 */
package com.velbeno.gifshow.log.builder.event;

/**
 * Values LoginEventLogger collects before it fills a LoginEvent.
 */
public final class LoginEventBuilder {
  public int actionType;
  public int platform;
  public int status;
  public int source;
  public int step;
  public String extraMessage;
  public int stayTime;
  public boolean stepBack;
  public String id;
}
