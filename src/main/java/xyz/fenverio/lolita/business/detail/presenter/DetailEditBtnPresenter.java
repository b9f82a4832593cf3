package xyz.fenverio.lolita.business.detail.presenter;

import android.support.v4.app.FragmentActivity;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.a.a.a.a.a.a_2.bf;
import com.kuaishou.a.a.a.a.a.a_2.eu;
import com.velbeno.gifshow.log.utils.StringUtils;

import xyz.fenverio.lolita.business.detail.CommentInputDialog;
import xyz.fenverio.lolita.business.detail.logging.FeedEventLogger;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailEditBtnViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * 底部评论编辑按钮 Presenter
 */
public class DetailEditBtnPresenter extends BasePresenter<DetailEditBtnViewProxy> {

  private Feed mFeed;
  private int mTabId;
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

  /**
   * The click is logged before the login check, so taps while logged out are counted too.
   */
  public final void showCommentInput() {
    // This must stay equal to FeedEventLogger.buildContentPackage, with the same pass-back
    // defaults.
    bf contentPackage = new bf();
    eu contentElement = new eu();
    contentElement.a = 1;
    contentElement.d = StringUtils.a(mFeed.hasPassBack() ? mFeed.getPassBack().expTag : "");
    contentElement.f_3 = StringUtils.a(mFeed.hasPassBack() ? mFeed.getPassBack().llsid : "0");
    contentElement.i = StringUtils.a(mFeed.getUser().getId());
    contentElement.b_3 = StringUtils.a(mFeed.getPhoto().photoId);
    contentPackage.h = contentElement;
    KwaiEvent.getIns().legacy().clickEvent()
        .type(1)
        .elementPackageAction(318)
        .elementPackageName("single_feed_detail_comment_click")
        .contentPackage(contentPackage)
        .urlPackage(FeedEventLogger.createUrlPackage(mTabId))
        .log();

    // While logged out the user is only sent to login and no dialog opens, so they have to tap
    // again afterwards.
    if (!LoginHelper.LoginManager.getInstance().isLoggedIn()) {
      LoginHelper.LoginManager.getInstance().startLogin(7, null);
      return;
    }

    CommentInputDialog dialog = CommentInputDialog.newInstanceWithoutReply(mPhotoId, "");
    dialog.shownListener = this::onCommentPosted;
    dialog.successListener = mRecyclerPresenter.mOnCommentSuccessListener;
    // getContext() must be a FragmentActivity, or the cast throws.
    dialog.show(((FragmentActivity) getContext())
        .getSupportFragmentManager(), "keyboard_fragment");
  }

  /** 对话框回调时滚动评论列表 */
  private void onCommentPosted(int commentCount) {
    // The comment count passed by the dialog is used as the scroll target.
    mRecyclerPresenter.scrollToPosition(commentCount, 1);
  }
}
