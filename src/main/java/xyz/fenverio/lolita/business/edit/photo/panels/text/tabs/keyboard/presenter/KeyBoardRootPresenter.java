/*
 * Presenter for the keyboard tab. On creation it publishes the keyboard-show event and fetches the
 * shared edit text from memory storage. It then gives that edit text a 512-character limit that
 * shows an error toast when input is refused. Hiding or showing the tab, and destroying it,
 * publish the matching show or hide events.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.presenter;

import android.text.InputFilter;
import android.text.Spanned;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.widget.support.edittext.AutoResizeEditText;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.viewproxy.KeyBoardRootViewProxy;

public class KeyBoardRootPresenter extends BasePresenter<KeyBoardRootViewProxy> {

  private AutoResizeEditText mEditText;

  public KeyBoardRootPresenter(KeyBoardRootViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override public void onCreate() {
    super.onCreate();
    EventPublish.publish("EVENT_EDIT_TEXT_KEY_BOARD_SHOW");
    MemoryStorage.getInstance();
    mEditText =
        (AutoResizeEditText) MemoryStorage.get("CACHE_EDIT_TEXT_VIEW_INSTANCE");
    LengthLimitFilter filter = new LengthLimitFilter();
    filter.onLimitReached = () -> showWordLimitToast();
    // setFilters replaces any filters already set on this edit text.
    mEditText.setFilters(new InputFilter[] {filter});
  }

  private void showWordLimitToast() {
    KwaiToast.error(getContext(), R.string.toast_edit_input_word_limit).show();
  }

  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      EventPublish.publish("EVENT_EDIT_TEXT_KEY_BOARD_SHOW");
    } else {
      EventPublish.publish("EVENT_EDIT_TEXT_KEY_BOARD_HIDE");
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventPublish.publish("EVENT_EDIT_TEXT_KEY_BOARD_HIDE");
  }

  public final class LengthLimitFilter implements InputFilter {
    private final int maxLength = 512;

    Runnable onLimitReached;

    @Override public final CharSequence filter(final CharSequence source, final int start,
        final int end, final Spanned dest, final int dstart, final int dend) {
      // Room left once the replaced range is removed: with 510 chars in dest and nothing replaced,
      // keep is 2.
      int keep = maxLength - (dest.length() - (dend - dstart));
      if (keep <= 0) {
        if (onLimitReached != null) {
          onLimitReached.run();
        }
        return "";
      } else if (keep >= end - start) {
        // Returning null tells the framework to accept source unchanged.
        return null; // keep original
      } else {
        keep += start;
        // Drops a trailing high surrogate so a surrogate pair is never split. Pasting 5 chars with
        // keep 2 inserts 2 chars, or 1 if the second is a high surrogate, and inserts nothing if
        // no char remains.
        if (Character.isHighSurrogate(source.charAt(keep - 1)) && --keep == start) {
          if (onLimitReached != null) {
            onLimitReached.run();
          }
          return "";
        }
        return source.subSequence(start, keep);
      }
    }
  }
}
