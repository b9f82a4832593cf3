/*
 * Drives the launcher's chat entry: it binds an unread-count view and a notification dot, opens
 * the message screen on tap and decides whether the dot shows. The dot is visible only while the
 * stored "notify_profile_dot_clicked" flag is unset and the presenter's cached unread count is
 * positive. A tap sets that flag, launches ImMessageActivity and registers the presenter's
 * conversation sync listener.
 */
package xyz.fenverio.lolita.business.main.home.launcher.viewproxy;

import android.view.View;
import android.widget.TextView;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.IMessagePresenter;
import xyz.fenverio.lolita.business.main.im.ImMessageActivity;

public class IMessageViewProxy extends ViewProxy<IMessagePresenter, View> {

    public TextView mNotificationIconTextView;
    public TextView mUnreadConversationCountTextView;

    public IMessageViewProxy(final BaseFragment fragment, final int viewId) {
        super(fragment, viewId);
    }

    @Override
    public void findViews() {
        super.findViews();

        // Both fields stay null until this runs, so refreshBadge must not be called before
        // findViews.
        mUnreadConversationCountTextView =
                (TextView) findViewById(R.id.launcher_fragment_chat_message_count);
        mNotificationIconTextView =
                (TextView) findViewById(R.id.launcher_fragment_chat_notification);
    }

    @Override
    public void setListener() {
        super.setListener();

        // The listener sits on the root view mView, so a tap anywhere on the entry counts, not
        // only on the two text views.
        mView.setOnClickListener(v -> onNotifyClick(v));
    }

    private void onNotifyClick(final View v) {
        // The flag is written before the launch, and nothing in this class clears it, so later
        // refreshBadge calls keep the dot hidden.
        SharedStorage.getInstance().putBoolean("notify_profile_dot_clicked", true);
        ImMessageActivity.launch(mPresenter.getContext());
        EventPublish.register("EVENT_IM_CONVERSATION_SYNC_FINISH",
                mPresenter.mImConversationSyncListener);
    }

    public final void refreshBadge() {
        // The count view is hidden on every call, so only the dot reflects unread state. For
        // example, flag false and a cached count of 3 gives a visible dot, while flag true hides
        // it whatever the count.
        mUnreadConversationCountTextView.setVisibility(View.INVISIBLE);
        boolean isClicked = SharedStorage.getInstance()
                .getBooleanOrDefault("notify_profile_dot_clicked", false);
        mNotificationIconTextView.setVisibility(
                (!isClicked && IMessagePresenter.getCachedUnreadCount() > 0) ? View.VISIBLE
                        : View.INVISIBLE);
    }

}
