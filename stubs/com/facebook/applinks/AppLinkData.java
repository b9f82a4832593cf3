// Stand-in for the Facebook SDK's com.facebook.applinks.AppLinkData. The real SDK asks Facebook's
// servers for the install's deferred app link, which can't be reached here: this one answers, on
// a background thread as the SDK does, that there is none (null).
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
  private Uri targetUri;

  public interface CompletionHandler {
    void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
  }

  public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
    new Thread(() -> handler.onDeferredAppLinkDataFetched(null), "AppLinkData").start();
  }

  public Uri getTargetUri() {
    return targetUri;
  }
}
