package com.velbeno.gifshow.log.builder.stat;

/**
 * Plain holder with defaults type 1, subType 0, level 0 and an empty name.
 */
public final class StatItem {
  public int type = 1;
  public int subType = 0;
  public int level = 0;
  public String name = "";
  public int count;
  public String tag;
  public double weight;
}
