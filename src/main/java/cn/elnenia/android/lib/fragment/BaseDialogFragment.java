/*
 * DialogFragment base that inflates a layout into the dialog and runs the template steps once the
 * view exists. The root view is kept for findViewById. The window helpers all go through
 * getDialog, so they do nothing while the fragment has no dialog or is not shown as one. One extra
 * dismiss listener is called after DialogFragment's own dismiss handling.
 */
package cn.elnenia.android.lib.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog fragment base: inflates getLayoutRes, then runs parseBundle (the arguments), findViews,
 * initObjects, initData and setListener. The window's gravity, background and size are set from
 * onResume through the setDialog* helpers.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onCreateView; null before then.
     */
    private View mRoot;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public abstract int getLayoutRes();

    public void parseBundle(Bundle bundle) {
    }

    public void findViews() {
    }

    public void initObjects() {
    }

    public void initData() {
    }

    public void setListener() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null checks cover a fragment that is not shown as a dialog. The feature must be
        // requested before the dialog's content is set, which DialogFragment does only after this
        // view is made.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // attachToRoot is false: the view is returned and the framework places it.
        mRoot = inflater.inflate(getLayoutRes(), container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is null when no arguments were set.
        parseBundle(getArguments());
        findViews();
        initObjects();
        initData();
        setListener();
    }

    public View getRoot() {
        return mRoot;
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewById(int id) {
        // Searches only the inflated root and returns null before onCreateView. The cast is
        // unchecked, so a wrong T fails where the result is assigned.
        return mRoot == null ? null : (T) mRoot.findViewById(id);
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Holds a single listener: a later call replaces it, and null clears it.
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    public void setDialogGravity(int gravity) {
        Window window = window();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    public void setDialogBgColor(int colorRes) {
        Window window = window();
        if (window != null) {
            window.setBackgroundDrawableResource(colorRes);
        }
    }

    public void setDialogSizeExactly(int width, int height) {
        Window window = window();
        if (window != null) {
            // Takes pixels or a LayoutParams constant such as MATCH_PARENT or WRAP_CONTENT.
            window.setLayout(width, height);
        }
    }

    /** Width as a share of the screen's width, height wrapping the content. */
    public void setDialogSizePercent(float widthPercent) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the screen width from the resources, not the parent window. Example: a
        // 1080-pixel-wide screen with 0.8 gives 864 pixels; the cast drops any fraction.
        setDialogSizeExactly((int) (metrics.widthPixels * widthPercent), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private Window window() {
        return getDialog() == null ? null : getDialog().getWindow();
    }
}
