/*
 * Drives the title input. It caps the text at 50 characters, shows a live "n/50" count, and strips
 * newlines so the title stays on one line. Both input filters run on each edit. A newline in the
 * input, or the send, done or enter action, closes the soft keyboard instead of adding a line.
 * findViews must run before setListener and initData, because both use mEditText and mNumberTv.
 */
package xyz.fenverio.lolita.business.upload.viewproxy;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;
import cn.elnenia.android.lib.utils.SoftInputUtil;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.upload.presenter.UploadEditPresenter;

public class UploadEditViewProxy extends ViewProxy<UploadEditPresenter, LinearLayout> {

  public EditText mEditText;
  private TextView mNumberTv;

  public UploadEditViewProxy(final BaseActivity context, final int id) {
    super(context, id);
    // The filter is built in the constructor, so it already exists when setListener installs it.
    noEnterFilter = (source, start, end, dest, dstart, dend) -> filterNewline
        (source, start, end, dest, dstart, dend);
  }


  private InputFilter noEnterFilter;

  // Cuts the input at the first newline and hides the soft keyboard.
  private CharSequence filterNewline(CharSequence source, int start, int end,
      Spanned dest, int dstart, int dend) {
    // Returning null keeps the input as typed; any other return value replaces it.
    // dest.subSequence(dstart, dstart) is always empty, so the result is just the text before the
    // first newline. For example, "ab\ncd" becomes "ab", and "\nab" becomes "", which drops the
    // whole insertion.
    if (source.toString().contains("\n")) {
      SoftInputUtil.hideInputMethod(getContext(), mEditText);
      final int index = source.toString().indexOf("\n");
      if (index == 0) {
        return dest.subSequence(dstart, dstart);
      } else {
        return dest.subSequence(dstart, dstart) + source.toString().substring(0, index);
      }
    }
    return null;
  }

  @Override
  public void findViews() {
    mEditText = (EditText) findViewById(R.id.upload_edit_view);
    mNumberTv = (TextView) findViewById(R.id.upload_edit_num);
  }

  @Override
  public void setListener() {
    mEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(final CharSequence s, final int start, final int count,
          final int after) {

      }

      @Override
      public void onTextChanged(final CharSequence s, final int start, final int before,
          final int count) {

      }

      @Override
      public void afterTextChanged(final Editable s) {
        // Runs after every change, so the count follows typing, deleting and pasting alike.
        mNumberTv.setText(s.length() + "/50");
      }
    });
    InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(50);
    // Filters run in array order. A paste is first cut to fit the 50-character limit and then cut
    // again at its first newline.
    mEditText.setFilters(new InputFilter[]{lengthFilter, noEnterFilter});
    mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Returning true consumes the event, so enter only closes the keyboard.
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
            || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
            && event.getAction() == KeyEvent.ACTION_DOWN)) {
          SoftInputUtil.hideInputMethod(getContext(), mEditText);
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public void initData() {
    // Shows the starting count before any text change has happened.
    mNumberTv.setText("0/50");
  }
}
