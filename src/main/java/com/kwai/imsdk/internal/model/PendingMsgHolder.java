/*
 * Named holder for pending messages. It has an integer type set at construction, plus a set of
 * pair keys, a message list and a pair-to-integer map, all null until assigned.
 */
package com.kwai.imsdk.internal.model;

import android.util.Pair;

import com.kwai.imsdk.msg.KwaiMsg;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class PendingMsgHolder extends BaseHolder {
  public int type;

  public HashSet<Pair<Integer, String>> msgKeys = null;

  public List<KwaiMsg> messages = null;

  public HashMap<Pair<Integer, String>, Integer> msgSeqMap = null;

  public PendingMsgHolder(int type) {
    this.type = type;
  }
}
