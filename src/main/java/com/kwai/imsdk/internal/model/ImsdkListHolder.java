/*
 * Named holder for message info items; with no constructor, items starts null.
 */
package com.kwai.imsdk.internal.model;

import com.kwai.imsdk.MessageInfo;

import java.util.List;

public final class ImsdkListHolder extends BaseHolder {
  public List<MessageInfo> items;
}
