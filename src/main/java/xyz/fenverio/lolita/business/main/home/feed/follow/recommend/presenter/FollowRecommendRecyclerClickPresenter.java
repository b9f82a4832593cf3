/*
 * Handles taps on rows of the follow tab's recommended-user list, either opening a user's profile
 * or following that user. A follow tap logs analytics, checks the network and login state, then
 * calls follow. follow disables the button, tags it with the row's UserFeed and sends the request
 * through mFeedService. The callbacks set the user's following flag, change the button only while
 * its tag still holds the same user, and then put the row back into the adapter's list, diff that
 * list into the adapter and save it to the tab's cache.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.recommend.presenter;

import android.content.res.Resources;
import android.widget.TextView;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.JsonObject;
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.model.TaskEvent;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;
import xyz.fenverio.lolita.business.main.home.feed.follow.helper.FeedCacheHelper;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.BaseFollowRecyclerClickPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.adapters.FollowRecommendRecycleAdapter;
import xyz.fenverio.lolita.business.main.home.feed.follow.tracer.FollowTracerHelper;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class FollowRecommendRecyclerClickPresenter extends
        BaseFollowRecyclerClickPresenter {

  private IFeedService mFeedService;

  @Override
  public final void setAdapter(
          KwaiRecyclerAdapter adapter) {
    mAdapter = (FollowRecommendRecycleAdapter) adapter;
  }

  public FollowRecommendRecyclerClickPresenter(
          BasePresenter basePresenter, int tabId) {
    super(basePresenter, tabId);
    mFeedService =
            RpcServiceHelper.createService(getContext(),
                    IFeedService.class);
  }

  /**
   * 打开个人主页
   */
  public final void openUserProfile(UserFeed userFeed,
                                    int position) {

    String userId = userFeed.getUser().getId();
    String currentUserId =
            LoginManager.SingletonHolder.getInstance()
                    .getUserId2();
    // The current user's own row switches the app to the profile page instead of opening a guest
    // profile.
    if (userId.equals(currentUserId)) {
      EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH",
              "page_profile");
      return;
    }

    // Rows with no feeds open nothing, because the guest screen is launched from the row's first
    // feed.
    if (userFeed.getFeeds().size() > 0) {
      Feed feed = userFeed.getFeeds().get(0);
      // Encodes position * 3, which is the index of the row's first feed. For row 4 this is 12,
      // and FollowRecommendRecyclerPresenter splits such indices back into row and feed with / 3
      // and % 3.
      int extra = position * 3;
      // Launching needs an attached fragment with a context, so a tap on a detached fragment does
      // nothing.
      if (getAttachFragment() == null || getAttachFragment().getContext() == null) {
        return;
      }
      GuestProfileActivity.launchForResult(getAttachFragment(), feed, mTabId, extra);
    }

  }

  /**
   * 处理点击关注按钮事件
   */
  public final void onFollowClick(TextView followBtnView,
                                  UserFeed userFeed, int position, int offset) {

    // Both analytics events are sent before the network and login checks, so every tap is logged
    // even when no follow request is made.
    ElementPackage elementPackage = new ElementPackage();
    elementPackage.action2 = "CLICK_FOLLOW";
    JsonObject paramsJson = new JsonObject();
    paramsJson.addProperty("type", "middle_reco");
    paramsJson.addProperty("to_user_id", userFeed.getUser().getId());
    elementPackage.params = paramsJson.toString();
    KwaiEvent.getIns()
            .legacy()
            .clickEvent()
            .urlPackagePage(2)
            .elementPackage(elementPackage)
            .urlPackageParams(
                    FollowTracerHelper
                            .buildUrlPackageParams(FollowTracerHelper.recommendUsers)
            )
            .log();
    Kanas.Holder.INSTANCE.addEvent(
            TaskEvent.builder()
                    .action("CLICK_FOLLOW")
                    .params(paramsJson.toString())
                    .build());

    if (!NetworkUtil.isNetworkConnected(getContext())) {
      KwaiToast.error(getContext(), R.string.toast_net_error)
              .show();
      return;
    }

    Runnable nextStep = () -> {
      retryFollow(followBtnView, userFeed, position, offset);
    };
    boolean loggedIn =
            LoginManager.SingletonHolder.getInstance().isLoggedIn();
    // startLogin receives retryFollow as its callback, and the return keeps follow from running
    // before login completes.
    if (!loggedIn) {
      // follow again once the user has logged in
      LoginManager.SingletonHolder.getInstance().startLogin(0, nextStep);
      return;
    }

    follow(followBtnView, userFeed);
  }

  private void retryFollow(TextView followBtnView,
                           UserFeed userFeed, int position, int offset) {
    follow(followBtnView, userFeed);
  }

  private void follow(TextView followBtnView,
                      UserFeed userFeed) {

    // The button stays disabled while a request is pending, which blocks repeat taps. In this
    // class only onFailure turns it back on.
    followBtnView.setClickable(false);
    // bind view and feed
    followBtnView.setTag(R.id.follow_btn_recycler_tag_id, userFeed);
    mFeedService.follow(userFeed.getUser().getId(),
            new IRpcService.Callback<BizBaseBean>() {
              @Override
              public void onSuccess(BizBaseBean bizBaseBean) {
                // The flag is set on the shared UserFeed whether or not the button still shows
                // this user, so the list written in onComplete carries the new state.
                userFeed.getUser().setFollowing(true);
                // A recycled row can rebind the button to another user while the request runs, and
                // isSelf keeps this result off that other user's button.
                if (isSelf()) {
                  Resources resources = getContext().getResources();
                  followBtnView.setText(
                          resources.getText(R.string.feed_item_following_btn_text)
                  );
                  followBtnView.setTextColor(
                          resources.getColor(R.color.feed_item_following_text_color)
                  );
                }
              }

              @Override
              public void onFailure(Exception e, BizBaseBean bizBaseBean) {
                // Every failure resets the flag and shows a toast, but the button is re-enabled
                // only if it still belongs to this user.
                userFeed.getUser().setFollowing(false);
                KwaiToast.error(getContext(), R.string.toast_net_error)
                        .show();
                if (isSelf()) {
                  followBtnView.setClickable(true);
                }
              }

              @Override
              public void onComplete(boolean isSuccess) {

                // onComplete runs after either outcome and puts the changed UserFeed back into the
                // adapter and the cache.
                if (mAdapter == null) {
                  return;
                }
                List<UserFeed> itemList =
                        ((FollowRecommendRecycleAdapter) mAdapter).getInnerItemDataListBeNewone();
                // An index of -1 means the row left the list during the request, so neither the
                // adapter nor the cache is touched.
                int index = itemList.indexOf(userFeed);
                if (index == -1) {
                  return;
                }
                // Removing and reinserting at the same index keeps the row's position. The list is
                // then diffed into the adapter and saved for this tab.
                itemList.remove(userFeed);
                itemList.add(index, userFeed);
                KwaiDiffUtil.Instance.newIns()
                        .calculateDiffInnerItemAndUpdate(
                                mAdapter, itemList)
                        .dispatchUpdatesToAdapter();
                FeedCacheHelper.saveUserFeeds(mTabId, itemList);
              }

              // True only if the button's tag holds a UserFeed whose user equals this callback's
              // user. A missing tag counts as a different user.
              private boolean isSelf() {
                UserFeed user =
                        (UserFeed) followBtnView
                                .getTag(R.id.follow_btn_recycler_tag_id);
                if (user == null) {
                  return false;
                }
                return user.getUser().equals(userFeed.getUser());
              }
            });
  }


}
