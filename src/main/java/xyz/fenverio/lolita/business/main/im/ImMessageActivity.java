/*
 * Activity for the message screen. launch starts it from any context. initObjects creates the top
 * bar presenter and a message presenter bound to the activity itself. onResume picks the fragment
 * that fills the container from a stored flag, the conversation fragment or the recommendation
 * fragment, adding or swapping it under one tag. Entry and exit use custom transitions.
 */
package xyz.fenverio.lolita.business.main.im;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.elnenia.android.lib.mvp.IBaseView;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.ImMessagePresenter;
import xyz.fenverio.lolita.business.main.im.presenter.ImTopBarPresenter;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImTopBarViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;

public class ImMessageActivity extends StatusBarActivity implements IBaseView {

    public static void launch(final Context context) {
        Intent intent = new Intent(context, ImMessageActivity.class);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; from an activity context the flag is left off.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.im_activity_layout;
    }

    @Override
    public boolean onBackPressedCall() {
        return true;
    }

    @Override
    public void initObjects() {
        super.initObjects();
        ImTopBarViewProxy topBarViewProxy =
                new ImTopBarViewProxy(this, R.id.im_message_topbar_view);
        new ImTopBarPresenter(topBarViewProxy);
        // The presenter receives the activity itself as its view.
        new ImMessagePresenter(this);
    }

    @Override
    public void beforeContentViewLoaded() {
        super.beforeContentViewLoaded();
        // The transition is overridden before the content view loads: slide_in_right for the
        // entering screen and no_anim for the one underneath.
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is set right after super.finish so it applies to this close: no_anim
        // underneath, slide_out_right for this screen.
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // conversations once a message has ever been sent, recommendations otherwise
        boolean isEverSend = SharedStorage.getApplyPrefs("i_message")
                .getBooleanOrDefault("IM_EVER_SEND_FLAG", false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment containerFragment = fragmentManager.findFragmentByTag("IM_FRAGMENT_CONTAINER");
        // Nothing is tagged yet on the first resume, so the fragment chosen by the flag is added;
        // a false flag adds ImRecommendFragment.
        if (containerFragment == null) {
            fragmentTransaction.add(R.id.im_fragment_container,
                    isEverSend ? new ImConversationFragment() : new ImRecommendFragment(),
                    "IM_FRAGMENT_CONTAINER");
        } else {
            // An existing fragment is replaced only when its type disagrees with the flag; the new
            // one takes the tag, so the next resume finds it. A matching one is kept as is.
            if (containerFragment instanceof ImConversationFragment && !isEverSend) {
                fragmentTransaction.replace(R.id.im_fragment_container, new ImRecommendFragment(), "IM_FRAGMENT_CONTAINER");
            } else if (containerFragment instanceof ImRecommendFragment && isEverSend) {
                fragmentTransaction.replace(R.id.im_fragment_container, new ImConversationFragment(), "IM_FRAGMENT_CONTAINER");
            }
        }
        // commit runs on every resume, even when the transaction is empty because a matching
        // fragment was kept.
        fragmentTransaction.commit();
    }
}
