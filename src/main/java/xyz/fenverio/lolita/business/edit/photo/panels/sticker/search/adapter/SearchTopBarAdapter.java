/*
 * Builds the three parts of the search top bar in code: a back button at the start, a magnifier
 * and a single-line text field in the center, and an erase icon at the end. Each getter creates
 * its view when convertView is null, otherwise finds the existing children again, and stores the
 * parts it needs later in fields. Typing updates the keyword, toggles the erase icon and notifies
 * the keyword listener. Clicks on back, magnifier and erase go to the public listeners, any of
 * which may be null. getEndView must run before any text change, and getCenterView before the
 * keyboard is shown, because those calls set the fields used there.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.elnenia.android.lib.utils.SoftInputUtil;

import com.kwai.android.widget.support.topbarview.adapter.SimpleBaseTopBarAdapter;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;

public final class SearchTopBarAdapter extends SimpleBaseTopBarAdapter {

  /**
   * This is the fallback keyword, used as the current keyword at construction and again whenever
   * the text field is emptied.
   */
  public String defaultKeyword;
  /**
   * Holds the current search term: the typed text, or defaultKeyword when the field is empty. It
   * is also the value the listener receives.
   */
  public String keyword;
  public View.OnClickListener onBackClickListener;
  public View.OnClickListener onSearchClickListener;
  /**
   * Holds the text field from the latest getCenterView call, and the delayed keyboard code focuses
   * this one.
   */
  public EditText editText;
  public View.OnClickListener onEraseClickListener;
  public OnSearchKeywordListener keywordListener;

  /**
   * Set only by getEndView, so setEraseVisible needs the end view built first.
   */
  private ImageView eraseButton;

  public SearchTopBarAdapter(Activity activity, String defaultKeyword) {
    super(activity);
    this.keyword = defaultKeyword;
    this.defaultKeyword = defaultKeyword;
  }

  @Override
  public final View getStartView(View convertView, ViewGroup parent) {
    ImageView startBtnIcon = null;
    if (convertView == null) {
      Context context = parent.getContext();
      FrameLayout startBtnContainer;
      startBtnContainer = new FrameLayout(context);

      startBtnContainer.setId(R.id.edit_photo_sticker_search_top_bar_start_btn_container);
      // The container takes the click rather than the icon alone, which gives a larger touch area
      // than the icon itself.
      startBtnContainer
          .setLayoutParams(new RelativeLayout.LayoutParams(dip2px(48), dip2px(48)));

      FrameLayout.LayoutParams startBtnLp = new FrameLayout.LayoutParams(dip2px(24), dip2px(24));
      startBtnLp.setMarginStart(dip2px(3));
      startBtnLp.gravity = Gravity.CENTER;
      startBtnIcon = new ImageView(context);
      startBtnIcon.setId(R.id.edit_photo_sticker_search_top_bar_start_btn);
      startBtnContainer.addView(startBtnIcon, startBtnLp);

      convertView = startBtnContainer;
      startBtnContainer.setOnClickListener(v -> SearchTopBarAdapter.this.onBackClicked(v));

    } else {
      ViewGroup startBtnContainer = (ViewGroup) convertView;
      // A reused view holds the icon as its only child, as added above.
      startBtnIcon = (ImageView) startBtnContainer.getChildAt(0);
    }

    // In right-to-left layouts going back points right, so the forward arrow is shown instead.
    if (RtlUtil.isRtl(parent)) {
      startBtnIcon.setImageResource(R.drawable.ic_nav_forward_white);
    } else {
      startBtnIcon.setImageResource(R.drawable.ic_nav_back_white);
    }
    return convertView;
  }

  private void onBackClicked(View v) {
    if (onBackClickListener != null) {
      onBackClickListener.onClick(v);
    }
  }

  @Override
  public final View getCenterView(View convertView, ViewGroup parent) {
    ImageView magnifier = null;
    EditText editText = null;
    Context context = parent.getContext();
    if (convertView == null) {
      RelativeLayout.LayoutParams containerLp =
          new RelativeLayout.LayoutParams(dip2px(300), dip2px(48));
      LinearLayout container = new LinearLayout(context);
      container.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
      container.setLayoutParams(containerLp);
      container.setOrientation(LinearLayout.HORIZONTAL);
      container.setGravity(Gravity.CENTER_VERTICAL);
      // The row itself does not take focus in touch mode, which leaves focus to the text field.
      container.setFocusableInTouchMode(false);

      magnifier = new ImageView(context);
      LinearLayout.LayoutParams magnifierLp
          = new LinearLayout.LayoutParams(dip2px(16), dip2px(16));
      magnifier.setImageResource(R.drawable.ic_edit_sticker_search);
      magnifier.setId(R.id.edit_photo_sticker_search_top_bar_magnifier);
      magnifier.setOnClickListener(v -> SearchTopBarAdapter.this.onSearchClicked(v));
      magnifierLp.setMarginStart(dip2px(32));
      magnifierLp.gravity = Gravity.CENTER_VERTICAL;

      editText = new EditText(context);
      LinearLayout.LayoutParams editTextLp
          = new LinearLayout.LayoutParams(dip2px(220), ViewGroup.LayoutParams.WRAP_CONTENT);
      editText.setId(R.id.edit_photo_sticker_search_top_bar_edit_text);
      editText.setBackground(null);
      editText.setTextColor(Color.WHITE);
      editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
      editText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
      editText.setMaxLines(1);
      editText.setHint("Search Giphy");
      editText.setHintTextColor(0xA8FFFFFF);
      editText.setFocusable(true);
      editText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // An emptied field falls back to the default keyword and hides the erase icon. For
          // example, deleting the last letter of "cat" sets keyword back to defaultKeyword, which
          // the listener then receives.
          if (s.toString().equals("")) {
            keyword = defaultKeyword;
            setEraseVisible(false);
          } else {
            keyword = s.toString();
            setEraseVisible(true);
          }

          if (keywordListener != null) {
            keywordListener.onSearchKeywordChanged(keyword);
          }
        }
      });
      editTextLp.setMarginStart(dip2px(10));

      container.addView(magnifier, magnifierLp);
      container.addView(editText, editTextLp);
      convertView = container;
    } else {
      View container = convertView;
      magnifier = (ImageView) container
          .findViewById(R.id.edit_photo_sticker_search_top_bar_magnifier);
      editText = (EditText) container.findViewById(
          R.id.edit_photo_sticker_search_top_bar_edit_text);
    }
    // The field is updated on both branches so that it matches the view just returned.
    this.editText = editText;


    // This is called each time the center view is supplied, so the keyboard opens again whenever
    // the bar is rebuilt.
    showKeyboardDelayed(context);
    return convertView;
  }

  private void onSearchClicked(View v) {
    if (onSearchClickListener != null) {
      onSearchClickListener.onClick(v);
    }
  }

  @Override
  public final View getEndView(View convertView, ViewGroup parent) {
    FrameLayout eraseIconContainer;
    ImageView eraseIcon = null;
    Context context = parent.getContext();
    if (convertView == null) {
      RelativeLayout.LayoutParams eraseContainerLp =
          new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      eraseContainerLp.setMarginEnd(dip2px(25));

      eraseIconContainer = new FrameLayout(context);
      FrameLayout.LayoutParams eraseIconLp = new FrameLayout.LayoutParams(dip2px(17), dip2px(17));
      eraseIconLp.gravity = Gravity.CENTER_VERTICAL;

      eraseIconContainer.setLayoutParams(eraseContainerLp);
      eraseIconContainer.setId(R.id.edit_photo_sticker_search_top_bar_erase_container);
      eraseIcon = new ImageView(context);
      eraseIcon.setImageResource(R.drawable.ic_edit_sticker_search_delete);
      // The icon starts hidden, and the text watcher shows it once the field holds text.
      eraseIcon.setVisibility(View.INVISIBLE);
      // The click is only forwarded; clearing the text is left to onEraseClickListener.
      eraseIconContainer.setOnClickListener(v -> {
        SearchTopBarAdapter.this.onEraseClicked(v);
      });
      eraseIconContainer.addView(eraseIcon, eraseIconLp);

      convertView = eraseIconContainer;
    } else {
      eraseIcon = (ImageView) ((ViewGroup) convertView).getChildAt(0);
    }
    eraseButton = eraseIcon;
    return convertView;
  }

  private void onEraseClicked(View v) {
    if (onEraseClickListener != null) {
      onEraseClickListener.onClick(v);
    }
  }

  public final void showKeyboardDelayed(Context context) {
    // The call is posted on the text field's message queue to run 100 ms later, so the focus
    // request happens after the current view-building call has returned.
    editText.postDelayed(() -> {
      showKeyboard(context);
    }, 100);
  }

  private void showKeyboard(Context context) {
    // Focus is requested first so that the input method opens for this text field.
    editText.requestFocus();
    SoftInputUtil.showInputMethod(context, editText);
  }

  public final void setEraseVisible(boolean visible) {
    eraseButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * search callback when keyword changed
   */
  public interface OnSearchKeywordListener {

    /**
     * Called after every edit with the typed text, or with the default keyword once the field is
     * empty.
     */
    void onSearchKeywordChanged(String keyword);
  }
}
