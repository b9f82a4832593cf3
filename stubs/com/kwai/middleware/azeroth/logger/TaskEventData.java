/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.logger;

/** A task event; type, status and operation values are the proto constants' names. */
public interface TaskEventData {
    String getAction();

    String getParams();

    String getDetails();

    String getType();

    String getStatus();

    String getOperationType();

    String getOperationDirection();

    String getSessionId();

    CommonParams getCommonParams();
}
