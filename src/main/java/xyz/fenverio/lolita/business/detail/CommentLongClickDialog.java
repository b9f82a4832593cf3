/*
 * A bottom sheet of comment long-press actions: copy, reply, report and delete. Each tap goes to
 * listener with a fixed position; the dialog itself performs no action. Delete and report
 * visibility come from flags that callers may set before the views exist. initData applies those
 * flags once the views are bound, and the setters apply them right away when the views already
 * exist.
 */
package xyz.fenverio.lolita.business.detail;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseDialogFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.color.DrawableTint;

/**
 * 评论长按操作对话框
 */
public final class CommentLongClickDialog extends BaseDialogFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.detail_comment_long_click_dialog_layout;
    }

    /**
     * Positions are fixed: copy 0, reply 1, report 2, delete 3; the listener tells the actions
     * apart by them.
     */
    public interface OnItemClickListener {

        void onItemClick(View itemView, int itemPosition);
    }

    private TextView copyButton;
    private TextView replyButton;
    private TextView reportButton;
    private TextView deleteButton;

    public OnItemClickListener listener;

    /**
     * Both default to false, so delete and report stay hidden unless a caller enables them.
     */
    private boolean deleteVisible;
    private boolean reportVisible;

    @Override
    public void findViews() {
        copyButton = (TextView) findViewById(R.id.more_dialog_item_copy);
        replyButton = (TextView) findViewById(R.id.more_dialog_item_reply);
        reportButton = (TextView) findViewById(R.id.more_dialog_item_report);
        deleteButton = (TextView) findViewById(R.id.more_dialog_item_delete);
    }

    @Override
    public void initData() {
        // Applies flags set through the setters before findViews had bound the buttons.
        updateDeleteVisibility();
        updateReportVisibility();
    }

    @Override
    public void initObjects() {
        DrawableTint.tintBackground(copyButton);
        DrawableTint.tintBackground(replyButton);
        DrawableTint.tintBackground(reportButton);
        DrawableTint.tintBackground(deleteButton);
    }

    private void updateDeleteVisibility() {
        // The button is null before findViews runs; the flag is kept and applied later in
        // initData.
        if (deleteButton == null) {
            return;
        }

        if (deleteVisible) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void updateReportVisibility() {
        if (reportButton == null) {
            return;
        }

        if (reportVisible) {
            reportButton.setVisibility(View.VISIBLE);
        } else {
            reportButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog sits at the bottom of the screen with full width and content height.
        setDialogGravity(Gravity.BOTTOM);
        setDialogBgColor(android.R.color.transparent);
        setDialogSizeExactly(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setListener() {
        copyButton.setOnClickListener(this::onCopyClick);
        replyButton.setOnClickListener(this::onReplyClick);
        reportButton.setOnClickListener(this::onReportClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    private void onCopyClick(View btn) {
        if (listener != null) {
            listener.onItemClick(copyButton, 0);
        }
    }

    private void onReplyClick(View btn) {
        if (listener != null) {
            listener.onItemClick(replyButton, 1);
        }
    }

    private void onReportClick(View btn) {
        if (listener != null) {
            listener.onItemClick(reportButton, 2);
        }
    }

    private void onDeleteClick(View btn) {
        if (listener != null) {
            listener.onItemClick(deleteButton, 3);
        }
    }

    /**
     * Safe to call before the dialog is shown; the value is stored and applied once the view
     * exists.
     */
    public void setDeleteVisible(boolean visible) {
        deleteVisible = visible;
        updateDeleteVisibility();
    }

    public void setReportVisible(boolean visible) {
        reportVisible = visible;
        updateReportVisibility();
    }
}
