/*
 * Base activity that sends every base context and configuration change through LanguageHelper, so
 * screens use the app's chosen language. Before the content view loads, it also marks the current
 * Kanas page record as a custom-created page.
 */
package xyz.fenverio.lolita.framework.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.Log;

import cn.elnenia.android.lib.activity.BaseActivity;

import xyz.fenverio.lolita.framework.locale.LanguageHelper;

public abstract class LolitaActivity extends BaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LanguageHelper becomes the base context, so resources resolve in
        // the chosen language from the first lookup.
        super.attachBaseContext(LanguageHelper.applyCurrentLanguage(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied after super has handled the new configuration, so the chosen language is set
        // again on this activity.
        LanguageHelper.applyCurrentLanguage(this);
    }

  @Override public void beforeContentViewLoaded() {
    super.beforeContentViewLoaded();
    com.kwai.kanas.Kanas kanas = com.kwai.kanas.Kanas.Holder.INSTANCE;
    // Per the log text this must run before onResume. It throws only in debug mode; otherwise
    // it logs and continues.
    if (!(kanas.lifecycleCallbacks.currentPage instanceof com.kwai.kanas.page.ActivityPageRecord)) {
      Log.e("Kanas",
          "This method should be called before Activity's onResume(), otherwise nothing happens!");
      if (com.kwai.middleware.azeroth.Azeroth.get().isDebugMode()) {
        throw new IllegalStateException(
            "This method should be called before Activity's onResume(), otherwise nothing happens!");
      }
    }
    com.kwai.kanas.page.ActivityPageRecord record = kanas.lifecycleCallbacks.currentPage;
    // Flags the page as not a first entry and stamps its creation time with elapsedRealtime, a
    // monotonic clock that wall-clock changes don't affect.
    record.isFirstEnter = false;
    record.customCreateTime = SystemClock.elapsedRealtime();
  }
};
