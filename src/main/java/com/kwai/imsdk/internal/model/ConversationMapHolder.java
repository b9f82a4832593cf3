/*
 * Holds a map of conversation deltas keyed by an integer-string pair, together with a version
 * number and a dirty flag.
 */
package com.kwai.imsdk.internal.model;

import android.util.Pair;

import com.kwai.imsdk.internal.data.ConversationDelta;

import java.util.HashMap;

public final class ConversationMapHolder extends BaseHolder {

  public boolean                                                   dirty;
  public HashMap<Pair<Integer, String>, ConversationDelta> sessions;

  @SuppressWarnings("WeakerAccess")
  public int version;

  public ConversationMapHolder(
      HashMap<Pair<Integer, String>, ConversationDelta> sessions,
      int version) {
    this.sessions = sessions;
    // A new holder always starts dirty; only an outside write to the public field clears it.
    this.dirty = true;
    this.version = version;
  }
}
