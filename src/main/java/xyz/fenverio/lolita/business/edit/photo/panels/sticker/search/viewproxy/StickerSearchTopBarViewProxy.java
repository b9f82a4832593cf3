/*
 * Binds the search top bar. It creates the bar's adapter seeded with the first keyword, or "" when
 * there is none, and registers itself for back, magnifier and erase clicks. Each keyword change is
 * forwarded to the recycler presenter's setKeyword, which debounces the search. Erase clears the
 * input, restores the adapter's default keyword and reports it through the same listener, which
 * starts a search for that default.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.adapter.SearchTopBarAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerSearchTopBarPresenter;

/**
 * 动态贴纸搜索框顶部View.
 */
public class StickerSearchTopBarViewProxy extends ViewProxy<StickerSearchTopBarPresenter,
    TopBarView> implements View.OnClickListener {

  private SearchTopBarAdapter mStickerSearchTopBarAdapter;

  /**
   * Only the first element is used, as the initial text.
   */
  private List<String> mKeywords;

  /**
   * 构造函数.
   */
  public StickerSearchTopBarViewProxy(BaseActivity context, int layoutResId,
      List<String> keywords) {
    super(context, layoutResId);
    mKeywords = keywords;
  }

  @Override
  public void initObjects() {
    String keyword = "";
    if (mKeywords != null && !mKeywords.isEmpty()) {
      keyword = mKeywords.get(0);
    }
    mStickerSearchTopBarAdapter = new SearchTopBarAdapter((Activity) getContext(), keyword);
  }

  @Override
  public void initData() {
    mView.setAdapter(mStickerSearchTopBarAdapter);
  }

  @Override
  public void setListener() {
    mStickerSearchTopBarAdapter.onBackClickListener = this;
    mStickerSearchTopBarAdapter.onSearchClickListener = this;
    mStickerSearchTopBarAdapter.onEraseClickListener = this;
    // Routes through the top-bar presenter's reference to the recycler presenter.
    mStickerSearchTopBarAdapter.keywordListener = keyword -> applyKeyword(keyword);
  }

  private void applyKeyword(String keyword) {
    mPresenter.mStickerSearchRecyclerPresenter.setKeyword(keyword);
  }

  //region click
  @Override
  public void onClick(View v) {
    int id = v.getId();
    // The back container finishes the activity.
    if (id == R.id.edit_photo_sticker_search_top_bar_start_btn_container) {
      ((BaseActivity)getContext()).finish();
    } else if (id == R.id.edit_photo_sticker_search_top_bar_magnifier) {
      mStickerSearchTopBarAdapter.showKeyboardDelayed(getContext());
    } else if (id == R.id.edit_photo_sticker_search_top_bar_erase_container) {
      // 清空输入框并恢复默认关键字
      mStickerSearchTopBarAdapter.editText.setText("");
      // Depends on setListener having set keywordListener; the default keyword is then searched
      // like a typed one.
      mStickerSearchTopBarAdapter.keyword = mStickerSearchTopBarAdapter.defaultKeyword;
      mStickerSearchTopBarAdapter.setEraseVisible(false);
      mStickerSearchTopBarAdapter.keywordListener
          .onSearchKeywordChanged(mStickerSearchTopBarAdapter.keyword);
    }
  }
  //endregion click
}
