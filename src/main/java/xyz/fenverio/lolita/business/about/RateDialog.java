/*
 * Shows a centered rating dialog with a rate bar, a submit button and a close control, and reports
 * back through two public callbacks that callers may leave null. Picking a star count stores it in
 * rating and enables submit. Submit calls submitListener and then dismisses. Close dismisses and
 * then routes through onCancel, so cancelListener fires.
 */
package xyz.fenverio.lolita.business.about;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import cn.elnenia.android.lib.fragment.BaseDialogFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.widge.rate.AnimateRateBar;

public final class RateDialog extends BaseDialogFragment {

    // 提交按钮
    private View submitBtn;
    // 评分控件
    private AnimateRateBar rateBar;
    // 关闭弹窗
    private View closeView;
    // 评分等级
    public int rating = 0;

    // 回调接口
    public View.OnClickListener submitListener;
    /**
     * Called from onCancel, both for a system cancel and for the close control.
     */
    public DialogInterface.OnCancelListener cancelListener;

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.about_rate_dialog_layout;
    }

    @Override
    public void findViews() {
        submitBtn = findViewById(R.id.rate_dialog_submit_btn);
        rateBar = (AnimateRateBar) findViewById(R.id.rate_dialog_rateview);
        closeView = findViewById(R.id.rate_dialog_close);
    }

    @Override
    public void setListener() {
        submitBtn.setOnClickListener(view -> this.onSubmitClicked(view));

        closeView.setOnClickListener(view -> this.onCloseClicked(view));

        rateBar.setRateChangedListener(i -> this.onRateChanged(i));
    }

    private void onSubmitClicked(View view) {
        if (submitListener != null) {
            submitListener.onClick(view);
        }
        // The state-loss variant lets the dismissal go through even after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }

    private void onCloseClicked(View view) {
        dismissAllowingStateLoss();
        // Dismissing does not call onCancel by itself, so it is called by hand to make the close
        // control notify cancelListener like a cancel.
        onCancel(getDialog());
    }

    private void onRateChanged(int rating) {
        RateDialog.this.rating = rating;
        // The submit button is enabled here on every rating change.
        submitBtn.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gravity, background and a size of 0.8 are applied again on every resume.
        setDialogGravity(Gravity.CENTER);
        setDialogBgColor(android.R.color.transparent);
        setDialogSizePercent(0.8f);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
