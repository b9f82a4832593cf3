package com.android.kwai.foundation.login.phone.api.response;

import com.google.gson.m;

/**
 * status and message describe the outcome; result is kept as m.
 */
public class AuthResponse {
  public int status;
  public String message;
  public m result;
}
