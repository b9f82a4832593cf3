package com.android.kwai.foundation.im_plugin;

public final class R {
  private R() {}
}
