/*
 * Generic collector type with a nested callback type; neither declares methods.
 */
package com.velbeno.gifshow.log.device;

public interface Collector<T> {
  interface Callback<T> {
  }
}
