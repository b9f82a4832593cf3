/*
 * Named holder pairing a send-status proto with a session-info proto, both nested in the status
 * proto class and assigned directly.
 */
package com.kwai.imsdk.internal.model;

import com.kuaishou.proto.basic.common.status.StatusProto;

public final class SendStatusHolder extends BaseHolder {
  public StatusProto.SendStatus sendStatus;
  public StatusProto.SessionInfo session;

  public SendStatusHolder(StatusProto.SendStatus sendStatus, StatusProto.SessionInfo session) {
    this.sendStatus = sendStatus;
    this.session = session;
  }
}
