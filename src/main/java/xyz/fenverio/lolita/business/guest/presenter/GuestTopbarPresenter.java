/*
 * Runs the guest profile top bar. It sets the bar's centre text from a title-change event,
 * registering in onCreate and unregistering in onDestroy under the same key. It also offers a
 * two-item menu to blacklist or report the user. Choosing an item logs a click event carrying the
 * user id, and when offline it shows an error toast, closes the dialog and stops. Otherwise it
 * passes the action to LoginManager.runIfLoggedIn and calls the action directly when that returns
 * true. Blacklisting sends an RPC and shows a success toast; reporting opens a web view on a
 * report URL that carries the user id.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import android.net.Uri;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.proto.log.content.message.nano.ContentProto;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.Collections;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.apis.IGuestProfileService;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestTopbarViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;
import xyz.fenverio.lolita.framework.widge.dialog.SimpleListDialog;

public class GuestTopbarPresenter extends BasePresenter<GuestTopbarViewProxy>
        implements IEventListener {

    public Feed mFeed; // 进入页面时的feed
    private String mUserId;
    public GuestRecyclerPresenter mPresenter;

    public int mWholePosition;
    public int mFromTabId;

    /**
     * Reads the user id from the feed's author, so the feed and its user must be non-null.
     */
    public GuestTopbarPresenter(GuestTopbarViewProxy view, Feed feed, int wholePosition,
                                int fromTabId, GuestRecyclerPresenter presenter) {
        super(view);

        mFeed = feed;
        mUserId = feed.getUser().getId();
        mWholePosition = wholePosition;
        mFromTabId = fromTabId;
        mPresenter = presenter;
    }

    /**
     * Leaves mFeed null and the position and tab id at zero.
     */
    public GuestTopbarPresenter(GuestTopbarViewProxy view, String userId, GuestRecyclerPresenter presenter) {
        super(view);

        mUserId = userId;
        mPresenter = presenter;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The key must match the one used in onDestroy, or the listener stays registered after
        // this presenter is destroyed.
        EventPublish.register("EVENT_GUEST_PROFILE_CHANGE_TITLE_CONTENT", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_GUEST_PROFILE_CHANGE_TITLE_CONTENT", this);
    }

    public final void showMoreDialog() {
        final SimpleListDialog listDialog = new SimpleListDialog();
        // Item order fixes the positions handled in onMoreItemClick: 0 is blacklist, 1 is report.
        listDialog.setItems(
                getString(R.string.feed_more_item_blacklist),
                getString(R.string.feed_more_item_report_text));
        listDialog.listener =
                (View v, int position) -> onMoreItemClick(listDialog, v, position);
        // The attached activity must provide a support fragment manager; "more_dialog" is the
        // fragment tag.
        listDialog.show(
                getAttachActivity().getSupportFragmentManager(),
                "more_dialog");
    }

    private void onMoreItemClick(final SimpleListDialog listDialog,
                                 View v, int position) {
        // Any other position does nothing and leaves the dialog open.
        switch (position) {
            case 0: {
                ContentProto.UserPackage userPackage = new ContentProto.UserPackage();
                userPackage.id = mUserId;
                ContentProto.ContentPackage contentPackage = new ContentProto.ContentPackage();
                contentPackage.userPackage = userPackage;
                // The click is logged before the network check, so taps made while offline are
                // still recorded.
                KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4).elementPackageAction2("PULL_TO_BACKLIST")
                        .contentPackage(contentPackage).log();
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                    // dismissAllowingStateLoss lets the dialog close even after the activity has
                    // saved its state.
                    listDialog.dismissAllowingStateLoss();
                    return;
                }
                //加入黑名单功能需要登录
                LoginManager.SingletonHolder.getInstance();
                // The method reference goes to runIfLoggedIn, and the action runs here directly
                // only when that call returns true.
                if (LoginManager.runIfLoggedIn(0, this::blacklistUser2)) {
                    blacklistUser2();
                }
                listDialog.dismissAllowingStateLoss();
                break;
            }
            case 1: {
                ContentProto.UserPackage userPackage = new ContentProto.UserPackage();
                userPackage.id = mUserId;
                ContentProto.ContentPackage contentPackage = new ContentProto.ContentPackage();
                contentPackage.userPackage = userPackage;
                KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4).elementPackageAction(807)
                        .contentPackage(contentPackage).log();
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                    listDialog.dismissAllowingStateLoss();
                    return;
                }
                //举报功能需要登录
                LoginManager.SingletonHolder.getInstance();
                if (LoginManager.runIfLoggedIn(0, this::reportUser)) {
                    reportUser();
                }
                listDialog.dismissAllowingStateLoss();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void blacklistUser2() {
        // A new service is created on each call, and only the user id is passed, with no callback.
        RpcServiceHelper.createService(
                getContext(), IGuestProfileService.class
        ).blacklistUser(mUserId);
        // The toast appears as soon as the call returns, without any reply from the server.
        KwaiToast.success(getContext(), R.string.toast_blacklist_success).show();
    }

    private void reportUser() {
        final KwaiWebViewActivity.WebViewParams params = new KwaiWebViewActivity.WebViewParams(
                getString(R.string.feed_more_item_report_text), true);
        // The user id is sent twice: in the URL query and in the extra map given to launch.
        KwaiWebViewActivity.launch(
                getContext(),
                buildReportUrl(),
                params,
                Collections.singletonMap("user_id", mUserId)
        );
    }

    private String buildReportUrl() {
        // appendQueryParameter encodes the id, so an id of 12 gives the report URL with
        // "?user_id=12" appended.
        Uri.Builder uriBuilder = Uri.parse("https://m.videoapp.example/report").buildUpon();
        uriBuilder.appendQueryParameter("user_id", mUserId);
        return uriBuilder.toString();
    }

    @Override
    public boolean onEvent(String key, Object object) {
        // The key is not checked, and any payload is turned into text with String.valueOf, so a
        // null payload shows as "null".
        mView.mTopBarAdapter.setCenterTextStr(String.valueOf(object));
        return true;
    }
}
