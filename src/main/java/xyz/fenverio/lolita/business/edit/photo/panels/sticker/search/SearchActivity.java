/*
 * Hosts the sticker search screen. A fragment launches it for a result, passing the current tab's
 * id, name and keyword list, and the activity reads those extras back. It then builds two view
 * proxy and presenter pairs, one for the top bar and one for the result list, and gives both the
 * same keyword list. The top bar presenter holds a reference to the list presenter, and the window
 * runs fullscreen with a transparent status bar.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerSearchRecyclerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerSearchTopBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy.StickerSearchRecyclerViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy.StickerSearchTopBarViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;

public class SearchActivity extends StatusBarActivity implements IBaseView {

  /**
   * These extra keys are shared by start and parseBundle, and both sides must use the same
   * constants for the values to round-trip.
   */
  public static final String SELECTED_TAB_ID = "EDIT_PHOTO_STICKER_SEARCH_SELECTED_TAB_ID";
  public static final String SELECTED_TAB_NAME = "EDIT_PHOTO_STICKER_SEARCH_SELECTED_TAB_NAME";
  public static final String SELECTED_TAB_KEYWORDS = "EDIT_PHOTO_STICKER_SEARCH_SELECTED_"
      + "TAB_KEYWORDS";


  private int tabId;
  private String tabName;
  private List<String> keywords;

  private StickerSearchRecyclerPresenter recyclerPresenter;
  private StickerSearchTopBarPresenter topBarPresenter;

  @Override
  public void beforeContentViewLoaded() {
    super.beforeContentViewLoaded();
    // This runs before the content view is set, so the fullscreen flag is already on the window
    // when the layout is inflated.
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override
  public int getContentLayoutResId() {
    return R.layout.edit_sticker_search_layout;
  }

  public static void start(BaseFragment fragment, int tabId, String tabName,
      List<String> keywords) {
    Intent intent = new Intent(fragment.getContext(), SearchActivity.class);
    intent.putExtra(SearchActivity.SELECTED_TAB_ID, tabId);
    intent.putExtra(SearchActivity.SELECTED_TAB_NAME, tabName);
    // The keywords are copied into an ArrayList because the extra needs a concrete list type,
    // which parseBundle reads back with getStringArrayList.
    intent
        .putExtra(SearchActivity.SELECTED_TAB_KEYWORDS, new ArrayList<String>(keywords));
    // The calling fragment, not its activity, receives the result under request code 1000.
    fragment.startActivityForResult(intent, 1000);
  }

  @Override
  public void parseBundle(Bundle bundle) {
    super.parseBundle(bundle);
    // With no bundle the fields keep their defaults: tab id 0 and a null name and keyword list,
    // which initObjects then passes on unchanged.
    if (bundle != null) {
      tabId = bundle.getInt(SELECTED_TAB_ID);
      tabName = bundle.getString(SELECTED_TAB_NAME);
      keywords = bundle.getStringArrayList(SELECTED_TAB_KEYWORDS);
    }
  }

  @Override
  public final int getStatusBarColor() {
    return Color.TRANSPARENT;
  }

  @Override
  public void initObjects() {
    // The keywords must already be parsed, since the same list goes to the top bar view proxy and
    // to the list presenter.
    StickerSearchTopBarViewProxy topBarViewProxy =
        new StickerSearchTopBarViewProxy(this, R.id.edit_sticker_search_top_bar,
            keywords);
    topBarPresenter = new StickerSearchTopBarPresenter(topBarViewProxy);

    StickerSearchRecyclerViewProxy recyclerViewProxy = new
        StickerSearchRecyclerViewProxy(this, R.id.ic_edit_sticker_search_recycler_view_container);
    recyclerPresenter =
        new StickerSearchRecyclerPresenter(recyclerViewProxy, keywords);

    topBarPresenter.mStickerSearchRecyclerPresenter = recyclerPresenter;
  }
}
