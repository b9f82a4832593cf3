package com.velbeno.gifshow.log.builder.stat;

/**
 * Plain holder with defaults type 1, status 0, index 0 and an empty name.
 */
public final class StatItem {
  public int type = 1;
  public int status = 0;
  public int index = 0;
  public String name = "";
  public int action;
  public String action2;
  public double value;
}
