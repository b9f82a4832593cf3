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
        // Wraps the base context so the chosen language applies before any resources load.
        super.attachBaseContext(LanguageHelper.applyCurrentLanguage(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen language after every configuration change.
        LanguageHelper.applyCurrentLanguage(this);
    }

  @Override public void beforeContentViewLoaded() {
    super.beforeContentViewLoaded();
    com.kwai.kanas.a_2 kanas = com.kwai.kanas.a_2.a_3.a;
    // Per the log text this must run before onResume. It throws only when f() is true; otherwise
    // it logs and continues.
    if (!(kanas.e.a() instanceof com.kwai.kanas.page.a_2)) {
      Log.e("Kanas",
          "This method should be called before Activity's onResume(), otherwise nothing happens!");
      if (com.kwai.middleware.azeroth.a_2.a_3.a().f()) {
        throw new IllegalStateException(
            "This method should be called before Activity's onResume(), otherwise nothing happens!");
      }
    }
    com.kwai.kanas.page.a_2 record = kanas.e.a;
    record.b = false;
    // elapsedRealtime is monotonic, so the stored time ignores wall-clock changes.
    record.e = SystemClock.elapsedRealtime();
  }
};
