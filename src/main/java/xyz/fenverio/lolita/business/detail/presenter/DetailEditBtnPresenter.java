/*
 * Handles a tap on the bottom comment button. It logs the click and sends logged-out users to
 * login. Otherwise it opens a comment input dialog wired back to the recycler presenter passed in
 * the constructor. The dialog's shown callback scrolls the comment list above the keyboard, and
 * its success callback is that presenter's own comment listener.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.support.v4.app.FragmentActivity;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.PhotoPackage;
import com.velbeno.gifshow.log.utils.StringUtils;

import xyz.fenverio.lolita.business.detail.CommentInputDialog;
import xyz.fenverio.lolita.business.detail.logging.FeedEventLogger;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailEditBtnViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * 底部评论编辑按钮 Presenter
 */
public class DetailEditBtnPresenter extends BasePresenter<DetailEditBtnViewProxy> {

  private Feed mFeed;
  private int mTabId;
  /**
   * Overwritten from the feed in the constructor and used as the dialog's photo id.
   */
  private String mPhotoId = "";

  private DetailRecyclerPresenter mRecyclerPresenter;

  public DetailEditBtnPresenter(DetailEditBtnViewProxy view, Feed feed,
      int tabId, DetailRecyclerPresenter recyclerPresenter) {
    super(view);

    mFeed = feed;
    mTabId = tabId;
    mPhotoId = feed.getPhoto().photoId;

    mRecyclerPresenter = recyclerPresenter;
  }

  public final void showCommentInput() {
    // Builds the same PhotoPackage as FeedEventLogger.buildContentPackage, field by field.
    ContentPackage contentPackage = new ContentPackage();
    PhotoPackage contentElement = new PhotoPackage();
    contentElement.type = 1;
    contentElement.expTag = StringUtils.emptyIfNull(mFeed.hasPassBack() ? mFeed.getPassBack().expTag : "");
    contentElement.llsid = StringUtils.emptyIfNull(mFeed.hasPassBack() ? mFeed.getPassBack().llsid : "0");
    try {
      contentElement.authorId = Long.parseLong(mFeed.getUser().getId());
    } catch (NumberFormatException ignored) {
      // a non-numeric author id is left out
    }
    contentElement.identity = StringUtils.emptyIfNull(mFeed.getPhoto().photoId);
    contentPackage.photoPackage = contentElement;
    // The click is logged before the login check, so taps from logged-out users are counted too.
    KwaiEvent.getIns().legacy().clickEvent()
        .type(1)
        .elementPackageAction(318)
        .elementPackageName("single_feed_detail_comment_click")
        .contentPackage(contentPackage)
        .urlPackage(FeedEventLogger.createUrlPackage(mTabId))
        .log();

    if (!LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
      // Logged-out users get the login flow and no dialog. The callback is null, so nothing here
      // reopens the dialog after login.
      LoginManager.SingletonHolder.getInstance().startLogin(7, null);
      return;
    }

    CommentInputDialog dialog = CommentInputDialog.newInstanceWithoutReply(mPhotoId, "");
    dialog.shownListener = this::scrollForKeyboard;
    dialog.successListener = mRecyclerPresenter.mOnCommentSuccessListener;
    // getContext() must be a FragmentActivity, or the cast throws.
    dialog.show(((FragmentActivity) getContext())
        .getSupportFragmentManager(), "keyboard_fragment");
  }

  /** 对话框回调时滚动评论列表 */
  private void scrollForKeyboard(int keyboardHeight) {
    // Scrolls adapter position 1 to sit just above the keyboard of the given height.
    mRecyclerPresenter.scrollToPosition(keyboardHeight, 1);
  }
}
