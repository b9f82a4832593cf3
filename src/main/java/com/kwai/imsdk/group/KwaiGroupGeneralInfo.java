/*
 * Pairs a group's info row with its member rows, so they can be passed around and Java-serialized
 * as one object; GroupInfoManager fills both fields from the database.
 */
package com.kwai.imsdk.group;

import com.kwai.imsdk.internal.entity.KwaiGroupInfo;
import com.kwai.imsdk.internal.entity.KwaiGroupMember;

import java.io.Serializable;
import java.util.List;

public class KwaiGroupGeneralInfo implements Serializable {

  private static final long serialVersionUID = -2285769538933325141L;

  public KwaiGroupInfo mGroupInfo;

  /**
   * Both constructors leave this null until it is assigned.
   */
  public List<KwaiGroupMember> mGroupMembers;

  public KwaiGroupGeneralInfo() {
  }

  public KwaiGroupGeneralInfo(KwaiGroupInfo info) {
    mGroupInfo = info;
  }
}
