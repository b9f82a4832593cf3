/*
 * Switches between the profile's post and download pages, which share one container in the hosting
 * activity. Both fragments are built once in the constructor and kept in a map by tag. switchPage
 * hides the current fragment, then adds the target the first time or shows it if the fragment
 * manager already holds it. The post page is opened on create. An entry event is logged on resume
 * and on becoming visible; a stored hidden flag keeps a resume while hidden from logging.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.kwai.android.widget.support.toast.KwaiToast;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.report.FeedEventReporter;
import xyz.fenverio.lolita.business.main.profile.download.ProfileDownloadFragment;
import xyz.fenverio.lolita.business.main.profile.feed.ProfileFeedFragment;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileTabLayoutViewProxy;

public class ProfileTabLayoutPresenter extends
    BasePresenter<ProfileTabLayoutViewProxy> {

  private boolean isHidden;
  private Fragment mCurrentFragment;
  private Map<String, BaseFragment> mFragmentMap = new HashMap<>();
  private String mCurrentFragmentTag = "";

  public ProfileTabLayoutPresenter(ProfileTabLayoutViewProxy view) {
    super(view);
    mFragmentMap.clear();
    mFragmentMap.put("page_post", new ProfileFeedFragment());
    mFragmentMap.put("page_download", new ProfileDownloadFragment());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    switchPage("page_post");
  }

  @Override
  public void onResume() {
    super.onResume();
    if(!isHidden) {
      FeedEventReporter.logEnterLocalAlbum();
    }

  }

  @Override
  public void onHiddenChanged(boolean isHidden) {
    super.onHiddenChanged(isHidden);
    // Stored so that onResume can skip logging while the page is hidden.
    this.isHidden = isHidden;
    if(!isHidden) {
      FeedEventReporter.logEnterLocalAlbum();
    }
  }

  public final void switchPage(String tag) {
    FragmentManager manager = ((BaseActivity) mView.getContext()).getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    // Looking the tag up in the manager first means an already added fragment is shown, not added
    // a second time.
    Fragment fragment = manager.findFragmentByTag(tag);

    if (fragment == null) {
      fragment = mFragmentMap.get(tag);
      // An unknown tag leaves the current page as it is and commits nothing.
      if (fragment == null) {
        return;
      }
      if (mCurrentFragment != null) {
        transaction.hide(mCurrentFragment);
      }

      if (!fragment.isAdded()) {
        transaction.add(R.id.profile_works_container, fragment, tag);
      }
    } else {
      if (mCurrentFragment != null) {
        transaction.hide(mCurrentFragment);
      }
        transaction.show(fragment);
    }
    mCurrentFragment = fragment;
    mCurrentFragmentTag = tag;
    transaction.commit();

    try {
      // Runs the commit at once, so the page is in place when switchPage returns. A failure is
      // logged, reported and shown as a toast instead of being thrown.
      manager.executePendingTransactions();
    } catch (Exception e) {
      L.e("ProfileTabLayoutPresent", "preloadPage: ", e);
      CrashReport.postCatchedException(new RuntimeException("switchPage:" + e.toString()));KwaiToast.info(getContext(), R.string.toast_server_error).show();
    }
  }
}
