package com.android.kwai.foundation.login.phone.api.response;

import com.google.gson.JsonObject;

/**
 * status and message describe the outcome; result is kept as a JsonObject.
 */
public class AuthResponse {
  public int status;
  public String message;
  public JsonObject result;
}
