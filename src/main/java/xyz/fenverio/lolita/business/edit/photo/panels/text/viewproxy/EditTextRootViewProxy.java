/*
 * Watches the root view's layouts to infer the soft keyboard's height, and publishes the height
 * and shown state through the presenter whenever the height changes. A touch on the input view
 * while a range of text is selected records the offset under the finger. A later keyboard-height
 * change or finger lift collapses the selection to that offset. A lift while the keyboard is
 * hidden also opens the input method.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;
import cn.elnenia.android.lib.utils.SoftInputUtil;

import com.kwai.android.widget.support.edittext.AutoResizeEditText;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.presenter.EditTextRootPresenter;

public class EditTextRootViewProxy extends ViewProxy<EditTextRootPresenter, View>
    implements ViewTreeObserver.OnGlobalLayoutListener {

  private int mKeyboardHeight;

  private AutoResizeEditText mEditText;

  private boolean isKeyBoardShown;

  /**
   * Character offset under the last touch made during a range selection; it starts at 0 and
   * changes only in onEditTextTouch.
   */
  private int mOffset;

  public EditTextRootViewProxy(BaseFragment baseFragment, int layout) {
    super(baseFragment, layout);
  }

  @Override public void findViews() {
    super.findViews();
    mEditText = (AutoResizeEditText) findViewById(R.id.edit_text_input_view);
  }

  @Override public void setListener() {
    getAndroidView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    mEditText.setOnTouchListener(this::onEditTextTouch);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    getAndroidView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }

  @Override public void onGlobalLayout() {
    Rect rect = new Rect();
    getAndroidView().getWindowVisibleDisplayFrame(rect);
    // With top forced to 0, the visible frame is measured from the window top: a view height of
    // 2000 with visible bottom 1200 gives a keyboard height of 800.
    rect.top = 0;
    int nowKeyboardHeight = getAndroidView().getHeight() - (rect.bottom - rect.top);
    if (nowKeyboardHeight < 0) {
      nowKeyboardHeight = 0;
    }
    // Only a change of height publishes, so repeated layout passes at the same height do nothing.
    if (mKeyboardHeight != nowKeyboardHeight) {
      mKeyboardHeight = nowKeyboardHeight;
      if (mKeyboardHeight != 0) {
        isKeyBoardShown = true;
      } else {
        isKeyBoardShown = false;
      }
      // With a range selected, the selection collapses to the touched offset first, and the
      // keyboard state is published on a later message-loop pass instead of now.
      if (mEditText.getSelectionStart() != mEditText.getSelectionEnd() && mOffset >= 0) {
        mEditText.setSelection(mOffset);
        mEditText.post(this::refreshKeyboardState);
        return;
      }
      EditTextRootPresenter.publishKeyboardState(mKeyboardHeight, isKeyBoardShown);
    }
  }

  /**
   * publish keyboard state.
   */
  private void refreshKeyboardState() {
    EditTextRootPresenter.publishKeyboardState(mKeyboardHeight, isKeyBoardShown);
  }

  /**
   * focus on EditText.
   *
   * @param view view
   * @param event event
   * @return boolean
   */
  private boolean onEditTextTouch(View view, MotionEvent event) {
    if (mEditText.getSelectionStart() != mEditText.getSelectionEnd()) {
      mOffset = mEditText.getOffsetForPosition(event.getX(), event.getY());
      if (event.getAction() == MotionEvent.ACTION_UP && mEditText.isFocusable()
          && !isKeyBoardShown && mEditText.getSelectionStart() != mEditText.getSelectionEnd()
          && mOffset >= 0) {
        mEditText.setSelection(mOffset);
        SoftInputUtil.showInputMethod(getContext(), mEditText);
      }
    }
    // Returning false leaves the touch to the edit text's own handling.
    return false;
  }
}
