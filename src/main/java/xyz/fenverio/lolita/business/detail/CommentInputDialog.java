/*
 * A full-screen, transparent dialog for typing a comment on one feed, optionally as a reply to
 * another comment. The base fragment's hooks do the setup: parseBundle reads the arguments,
 * findViews binds the views, initData restores any draft and setListener wires the listeners and
 * the length filter. A draft is kept in MemoryStorage under "CACHE_DETAIL_COMMENT_CONTENT" plus
 * the feed id. Sending clears the draft on success and then dismisses; a failure, or dismissing
 * without a successful post, stores the text back. A global layout listener measures the soft
 * keyboard, lifts the input row by its height and closes the dialog when the keyboard goes away.
 */
package xyz.fenverio.lolita.business.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.fragment.BaseDialogFragment;
import cn.elnenia.android.lib.utils.SoftInputUtil;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.business.detail.apis.ICommentService;
import xyz.fenverio.lolita.business.detail.apis.bean.AddResponseBean;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

/**
 * 评论输入对话框
 */
public final class CommentInputDialog
        extends BaseDialogFragment
        implements TextWatcher, ViewTreeObserver.OnGlobalLayoutListener {

    private EditText inputEditText;
    private View outsideView;
    private View sendButton;
    private View imageButton;
    private View progressView;
    private String feedId;
    private String hintText;
    private String replyToCommentId;
    /**
     * Last measured keyboard height in pixels, 0 while hidden; onGlobalLayout acts only when a new
     * measurement differs from it.
     */
    private int keyboardHeight = 0;
    /**
     * Set only on a successful post, so onDismiss does not store the just-posted text as a draft.
     */
    private boolean posted;
    /**
     * Becomes true once a non-zero height is seen, so that the zero height before the keyboard
     * first opens does not dismiss the dialog.
     */
    private boolean keyboardShown;
    /**
     * Kept so a repeated overflow cancels the previous toast instead of stacking a new one behind
     * it.
     */
    private Toast toast;
    private ICommentService commentService;

    public CommentInputDialog() {
    }

    /**
     * The three argument keys must match the ones parseBundle reads back.
     */
    public static CommentInputDialog newInstance(final String feedId, final String hint,
                                                 String replyToCmtId) {
        Bundle args = new Bundle();
        args.putString("feed_id", feedId);
        args.putString("string_hint", hint);
        args.putString("reply_to_comment_id", replyToCmtId);
        CommentInputDialog dialog = new CommentInputDialog();
        dialog.setArguments(args);
        return dialog;
    }


    public static CommentInputDialog newInstanceWithoutReply(final String feedId,
                                                             final String hint) {
        // The reply id is an empty string, not null, so the request body still carries a
        // replyToCommentId entry.
        return newInstance(feedId, hint, "");

    }

    @Override
    public int getLayoutRes() {
        return R.layout.detail_softkeyboard_dialog_layout;
    }

    @Override
    public void parseBundle(Bundle b) {
        super.parseBundle(b);
        // Without arguments all three fields stay null; string concatenation then makes the draft
        // key end in "null".
        if (b == null) {
            return;
        }

        feedId = b.getString("feed_id");
        hintText = b.getString("string_hint");
        replyToCommentId = b.getString("reply_to_comment_id");
    }

    @Override
    public void findViews() {
        super.findViews();
        inputEditText = (EditText) findViewById(R.id.detail_comment_input_edittext);
        outsideView = findViewById(R.id.detail_comment_input_outside);
        sendButton = findViewById(R.id.detail_comment_input_send_btn);
        imageButton = findViewById(R.id.detail_comment_input_iv);
        progressView = findViewById(R.id.detail_comment_input_progress);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 窗口随软键盘调整大小
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void initObjects() {
        // A fresh service proxy is built for each dialog instance.
        commentService = RpcServiceHelper.createService(getContext(), ICommentService.class);
    }

    @Override
    public void initData() {
        super.initData();
        // 读取草稿
        String content = (String) MemoryStorage.getInstance().
                get("CACHE_DETAIL_COMMENT_CONTENT" + feedId);
        if (!TextUtils.isEmpty(hintText)) {
            inputEditText.setHint(hintText);
        }
        // The draft is removed as soon as it is read, so it is restored once; failure or an
        // unposted dismiss writes it back. The cursor goes to the end of the restored text, and
        // send is enabled directly because the text is known to be non-empty.
        if (!TextUtils.isEmpty(content)) {
            MemoryStorage.getInstance().remove("CACHE_DETAIL_COMMENT_CONTENT" + feedId);
            inputEditText.setText(content);
            sendButton.setEnabled(true);
            inputEditText.setSelection(content.length());
        } else {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void setListener() {
        // Keyboard tracking needs layout callbacks for the whole dialog; onDismiss removes this
        // registration.
        getRoot().getViewTreeObserver().addOnGlobalLayoutListener(this);
        inputEditText.postDelayed(this::showKeyboard, 100);
        outsideView.setOnClickListener(this::onOutsideClick);
        // setFilters replaces any filters the layout set on the field, so this 255-char filter is
        // the only one.
        LengthLimitFilter limitFilter = new LengthLimitFilter();
        limitFilter.onOverflow = this::showOverflowToast;
        inputEditText.setFilters(new InputFilter[]{limitFilter});
        inputEditText.addTextChangedListener(this);
        sendButton.setOnClickListener(this::onSendClick);
    }

    private void showKeyboard() {
        // closed within the 100 ms: no window to show the keyboard for
        if (getContext() == null) {
            return;
        }
        inputEditText.requestFocus();
        SoftInputUtil.showInputMethod(getContext(), inputEditText);
    }

    private void onOutsideClick(View v) {
        dismissAllowingStateLoss();
    }

    private void showOverflowToast() {
        if (toast != null) {
            toast.cancel();
        }
        // The toast is attached to the top activity from ActivityStack, not to this dialog.
        toast = KwaiToast.info(ActivityStack.takeInstance(), R.string.toast_input_overflow_text);
        toast.show();
    }

    private void onSendClick(View btn) {
        // Send is disabled and the icon is swapped for the progress view so a second tap cannot
        // post twice while the request runs; onComplete restores both.
        sendButton.setEnabled(false);
        imageButton.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);

        Map<String, String> body = new HashMap<>();
        body.put("photo_id", feedId);
        body.put("content", inputEditText.getText().toString());
        // May be empty or null depending on how the dialog was created.
        body.put("replyToCommentId", replyToCommentId);

        commentService.addComments(body, new IRpcService.Callback<AddResponseBean>() {
            @Override
            public void onFailure(Exception error, AddResponseBean result) {
                // The dialog stays open on failure, and the text is saved as a draft so a reopened
                // dialog for this feed shows it again.
                posted = false;

                if (ActivityStack.takeInstance() != null) {
                    KwaiToast.error(ActivityStack.takeInstance(),
                            R.string.toast_comment_post_failed).show();
                }
                MemoryStorage.getInstance().put("CACHE_DETAIL_COMMENT_CONTENT" + feedId,
                        inputEditText.getText().toString());
            }

            @Override
            public void onSuccess(AddResponseBean result) {
                MemoryStorage.getInstance().remove("CACHE_DETAIL_COMMENT_CONTENT" + feedId);

                // Set before dismissing, because onDismiss checks this flag to decide whether to
                // store the text as a draft.
                posted = true;
                if (successListener != null) {
                    successListener.onSuccess(result);
                }
                dismissAllowingStateLoss();

                Activity topActivity = ActivityStack.takeInstance();
                if (topActivity != null) {
                    KwaiToast.success(topActivity, R.string.toast_comment_post_success).show();
                }
            }

            @Override
            public void onComplete(boolean responseSucc) {
                // Undoes the busy state that onSendClick set before the request.
                sendButton.setEnabled(true);
                imageButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both listeners are removed so layout or text changes during teardown no longer reach
        // this fragment.
        getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        inputEditText.removeTextChangedListener(this);

        // Empty text is stored too, but initData ignores empty content, so an empty draft never
        // restores.
        if (!posted) {
            MemoryStorage.getInstance().put("CACHE_DETAIL_COMMENT_CONTENT" + feedId,
                    inputEditText.getText().toString());
        }
        // Only the keyboard listener is cleared here; successListener stays set.
        shownListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogBgColor(android.R.color.transparent);
        // The dialog window covers the whole screen; dimAmount 0 leaves the screen beneath
        // undimmed, and taps on the outside view dismiss.
        setDialogSizeExactly(ScreenSize.getScreenSize()[0], ScreenSize.getScreenSize()[1]);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.dimAmount = 0.0f;
        window.setAttributes(attr);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        getRoot().getWindowVisibleDisplayFrame(r);
        // Keyboard height is the root height minus the visible frame height: a root of 2000 px
        // with a visible frame from 0 to 1200 gives 800. A negative result is clamped to 0.
        int h = getRoot().getHeight() - (r.bottom - r.top);
        if (h < 0) {
            h = 0;
        }
        // On a change, the new height goes to shownListener and the input row is translated up by
        // it; a drop back to 0 after the keyboard was shown dismisses the dialog.
        if (keyboardHeight != h) {
            keyboardHeight = h;
            if (keyboardHeight != 0) {
                keyboardShown = true;
            } else {
                if (keyboardShown) {
                    dismissAllowingStateLoss();
                }
            }
            if (shownListener != null) {
                shownListener.onShown(keyboardHeight);
            }

            ((ViewGroup) inputEditText.getParent()).setTranslationY(keyboardHeight * -1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Send is enabled for any non-empty text, including whitespace only.
        if (s.length() != 0) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    /**
     * Caps the field at 255 UTF-16 chars without splitting a surrogate pair; onOverflow fires only
     * when an insertion is rejected entirely.
     */
    public final class LengthLimitFilter implements InputFilter {
        private final int maxLength = 255;
        Runnable onOverflow;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            int destLength = dest.length();
            int replacedCount = dend - dstart;
            // Room left once the replaced range is gone: with 250 chars and dstart 10, dend 12
            // replaced, 255 - (250 - 2) = 7.
            int leftCount = maxLength - (destLength - replacedCount);
            if (leftCount <= 0) {
                if (onOverflow != null) {
                    onOverflow.run();
                }
                return "";
            }
            // Returning null keeps the source as typed, since it fits.
            if (leftCount >= end - start) {
                return null;
            }

            // Keep only as many chars as fit; with 7 of room and 10 inserted, the first 7 are kept
            // without a toast.
            int cutEnd = start + leftCount;
            char cutChar = source.charAt(cutEnd - 1);
            // If the last kept char is a high surrogate, it is dropped so half an emoji is not
            // inserted; with 1 char of room and an emoji, nothing fits and the insertion counts as
            // overflow.
            if (Character.isHighSurrogate(cutChar) && --cutEnd == start) {
                if (onOverflow != null) {
                    onOverflow.run();
                }
                return "";
            }
            return source.subSequence(start, cutEnd);
        }
    }

    // 评论成功监听
    public interface OnSuccessListener {
        void onSuccess(AddResponseBean item);
    }

    /**
     * Set by the caller; called with the server response after a successful post, before the
     * dialog dismisses.
     */
    public OnSuccessListener successListener;

    // 键盘高度变化时的回调
    public interface OnShownListener {
        void onShown(int keyboardHeight);
    }

    /**
     * Receives every change of keyboard height, including 0 when the keyboard hides.
     */
    public OnShownListener shownListener;
}
