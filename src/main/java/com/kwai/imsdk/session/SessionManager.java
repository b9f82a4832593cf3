/*
 * Holds a session id and a public listener. Callers get instances from a BizDispatcher whose
 * create hook calls the private constructor with the key.
 */
package com.kwai.imsdk.session;

import com.kwai.chat.sdk.signal.BizDispatcher;

public final class SessionManager {
  public SessionListener listener;

  private static final BizDispatcher<SessionManager> FACTORY = new BizDispatcher<SessionManager>() {
    @Override
    public SessionManager create(String subBiz) {
      return new SessionManager(subBiz);
    }
  };
  private final String sessionId;

  private SessionManager(String sessionId) {
    this.sessionId = sessionId;
  }

  public static SessionManager getInstance(String sessionId) {
    return FACTORY.get(sessionId);
  }

}
