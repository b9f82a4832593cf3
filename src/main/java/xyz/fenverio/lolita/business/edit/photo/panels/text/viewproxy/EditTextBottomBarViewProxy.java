/*
 * Drives the text editor's bottom bar: it finds the tool buttons, the input view and the panel
 * container, and turns their clicks into panel switches and editor events. Keyboard, color and
 * font clicks ask the presenter to switch panels, clear every button's selection look, and
 * highlight the clicked button. Color and font clicks also drop input focus and apply the
 * presenter's stored translation and container height. Save copies the edit text into a TextModel
 * and publishes it either as an edit of the presenter's current model or as a new text.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.edittext.AutoResizeEditText;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.EditTextPanel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.presenter.EditTextBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.TypefaceCache;

public class EditTextBottomBarViewProxy extends ViewProxy<EditTextBottomBarPresenter, View> {

  public View mEditTextBottomBar;

  public AutoResizeEditText mEditText;

  public View mKeyboardView;

  private View mColorPickerView;

  private View mSaveView;

  private View mCloseView;

  private View mFontView;

  private FrameLayout mFragmentContainer;

  public EditTextBottomBarViewProxy(BaseFragment baseFragment, int layout) {
    super(baseFragment, layout);
  }

  @Override public void findViews() {
    mCloseView = findViewById(R.id.edit_text_close);
    mKeyboardView = findViewById(R.id.edit_text_keyboard);
    mColorPickerView = findViewById(R.id.edit_text_color_picker);
    mFontView = findViewById(R.id.edit_text_font);
    mSaveView = findViewById(R.id.edit_text_save);
    mEditText = (AutoResizeEditText) findViewById(R.id.edit_text_input_view);
    mEditTextBottomBar = findViewById(R.id.edit_text_bottom_bar);
    mFragmentContainer = (FrameLayout) findViewById(R.id.edit_text_panel_fragment_container);
  }

  @Override public void setListener() {
    mCloseView.setOnClickListener(this::onCloseClick);
    mKeyboardView.setOnClickListener(this::onKeyboardClick);
    mColorPickerView.setOnClickListener(this::onColorPickerClick);
    mFontView.setOnClickListener(this::onFontClick);
    mSaveView.setOnClickListener(this::onSaveClick);
  }

  /**
   * click close btn.
   *
   * @param view view
   */
  private void onCloseClick(View view) {
    EditTextBottomBarPresenter.publishBackFragment();
  }

  /**
   * click keyboard btn.
   *
   * @param view view
   */
  private void onKeyboardClick(View view) {
    // Restores focus before switching, undoing the focus drop made by the color and font clicks.
    mPresenter.mView.focusEditText();
    mPresenter.switchPanel(EditTextPanel.KeyBoard);
    // The reset must come first, or its ripple background would overwrite the highlight set next.
    resetPanelSelection();
    mKeyboardView.setBackgroundColor(
        getContext().getResources().getColor(R.color.edit_text_panel_selected_color));
  }

  /**
   * click color picker btn.
   *
   * @param view view
   */
  private void onColorPickerClick(View view) {
    mPresenter.mView.disableEditTextFocus();
    mPresenter.switchPanel(EditTextPanel.Color);
    // mTransY and mContainerHeight come from the presenter; setContainerHeight also publishes the
    // new height to the editor.
    mPresenter.mView.setEditTextTranslationY(mPresenter.mTransY);
    mPresenter.mView.setContainerHeight(mPresenter.mContainerHeight);
    resetPanelSelection();
    mColorPickerView.setBackgroundColor(
        getContext().getResources().getColor(R.color.edit_text_panel_selected_color));
  }

  /**
   * click font btn.
   *
   * @param view view
   */
  private void onFontClick(View view) {
    mPresenter.mView.disableEditTextFocus();
    mPresenter.switchPanel(EditTextPanel.Font);
    mPresenter.mView.setEditTextTranslationY(mPresenter.mTransY);
    mPresenter.mView.setContainerHeight(mPresenter.mContainerHeight);
    resetPanelSelection();
    mFontView.setBackgroundColor(
        getContext().getResources().getColor(R.color.edit_text_panel_selected_color));
  }

  /**
   * click save btn.
   *
   * @param view view
   */
  private void onSaveClick(View view) {
    EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
    String inputText = mPresenter.mView.mEditText.getText().toString();
    TextModel model = new TextModel();
    model.text = inputText;
    model.color = mPresenter.mView.mEditText.getCurrentTextColor();
    // This is a pixel size: for example, 48px at density 3.0 becomes a stored textSize of 16.
    float size = mPresenter.mView.mEditText.getTextSize();
    // text size converted from pixels by the display density
    model.textSize = size
        / mPresenter.getContext().getResources().getDisplayMetrics().density;
    model.typeface = mPresenter.mView.mEditText.getTypeface();
    model.fontName = TypefaceCache.getFontName(model.typeface);
    // A current model means an existing text is being edited, so its timestamp, rotation and scale
    // are copied onto the published model. Without one, the model is published as an addition with
    // those fields unset.
    if (mPresenter.mCurrentTextModel != null) {
      model.timestamp = mPresenter.mCurrentTextModel.timestamp;
      model.rotation = mPresenter.mCurrentTextModel.rotation;
      model.scale = mPresenter.mCurrentTextModel.scale;
      EventPublish.publish("EVENT_EDIT_TEXT_NEW_TEXT_EDIT", model);
    } else {
      EventPublish.publish("EVENT_EDIT_TEXT_NEW_TEXT_ADD", model);
    }
  }

  /**
   * to reset select panel.
   */
  private void resetPanelSelection() {
    // Clears the selected state and restores the ripple background on the three panel buttons
    // only; close and save are left alone.
    mKeyboardView.setSelected(false);
    mColorPickerView.setSelected(false);
    mFontView.setSelected(false);
    mKeyboardView.setBackgroundResource(R.drawable.ripple_background_bg);
    mColorPickerView.setBackgroundResource(R.drawable.ripple_background_bg);
    mFontView.setBackgroundResource(R.drawable.ripple_background_bg);
  }

  /**
   * set edit text translation y.
   *
   * @param height translation y
   */
  public final void setEditTextTranslationY(int height) {
    mEditText.setTranslationY(height);
  }

  /**
   * set panel container height.
   *
   * @param height height
   */
  public final void setContainerHeight(int height) {
    ViewGroup.LayoutParams lp = mFragmentContainer.getLayoutParams();
    // A changed layout param takes effect only after requestLayout.
    lp.height = height;
    mFragmentContainer.requestLayout();
    int padding = getContext().getResources().getDimensionPixelSize(R.dimen.edit_text_tool_bar_height);
    // Listeners receive the panel height plus the toolbar height, for example 600 + 144 = 744 px,
    // followed by the event that starts the height animation.
    EventPublish.publish("EVENT_EDIT_BOTTOM_CONTENT_HEIGHT_CHANGED", height + padding);
    EventPublish.publish("EVENT_EDIT_BOTTOM_HEIGHT_CHANGED_START_ANIMATION");
  }

  /**
   * get focus.
   */
  public final void focusEditText() {
    // Both flags are set because setFocusable(false) also clears focusability in touch mode.
    mEditText.setFocusable(true);
    mEditText.setFocusableInTouchMode(true);
    mEditText.requestFocus();
  }

  /**
   * disable focus.
   */
  private void disableEditTextFocus() {
    // Clears focusability, and with it touch-mode focusability, so the keyboard and input focus
    // leave this view.
    mEditText.setFocusable(false);
  }
}
