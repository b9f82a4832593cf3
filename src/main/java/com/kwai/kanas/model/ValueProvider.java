/*
 * Single-method interface, usable as a lambda; each get call may return a fresh value.
 */
package com.kwai.kanas.model;

/**
 * Supplies a value when asked, so it is read at report time.
 */
public interface ValueProvider<T> {
  T get();
}
