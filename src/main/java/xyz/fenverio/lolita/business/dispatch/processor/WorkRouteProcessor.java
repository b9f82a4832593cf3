/*
 * Opens the detail page of a work whose id is the link's first path segment. It shows a progress
 * dialog on the top activity and fetches the work's photos. On success it opens the first feed
 * entry. On completion it dismisses the dialog and calls dispatchNext, and onCancel cancels the
 * fetch.
 */
package xyz.fenverio.lolita.business.dispatch.processor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;

import java.util.List;

import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.detail.apis.IWorkService;
import xyz.fenverio.lolita.business.detail.apis.bean.WorkListBean;
import xyz.fenverio.lolita.business.dispatch.processor.base.AbsUiRouteProcessor;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public final class WorkRouteProcessor extends AbsUiRouteProcessor {
    private static final String TAG = "DetailUiRouteProcessor";
    /**
     * Progress dialog that back presses and outside touches cannot dismiss, shown during the
     * fetch.
     */
    ProgressDialogFragment mProgressDialog = new ProgressDialogFragment();

    public WorkRouteProcessor(List<String> params, Bundle bundle) {
        super(params, bundle);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Request handle for onCancel; it stays null when onProcess returns before fetching.
     */
    private ICancelFeature mCancelFeature;

    @Override
    public void onProcess(Context context) {
        L.d(TAG, "onProcess() called with: context = [" + context + "]");
        // Without a work id, nothing is fetched and no dialog is shown.
        if (routes == null || routes.isEmpty()) {
            L.e(TAG, "onProcess: routes is null or empty!");
            return;
        }
        String workId = routes.get(0);
        if (TextUtils.isEmpty(workId)) {
            L.e(TAG, "onProcess: workId is null");
            return;
        }
        // The dialog needs a BaseActivity's fragment manager; with no top activity, the fetch runs
        // without it.
        BaseActivity activity = (BaseActivity) ActivityStack.takeInstance();
        if (activity != null) {
            mProgressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");
        }
        L.d(TAG, "onProcess: workId = " + workId);
        IWorkService workService
                = RpcServiceHelper.createService(context, IWorkService.class);
        // routes.get(0) is the workId checked above.
        mCancelFeature = workService.fetchPhotos(routes.get(0),
                new IRpcService.Callback<WorkListBean>() {
                    @Override
                    public void onFailure(Exception e, WorkListBean workListBean) {
                        L.e(TAG, "onFailure() called with: exception = [" + e + "], workListBean = [" + workListBean + "]");
                    }

                    @Override
                    public void onSuccess(WorkListBean workListBean) {
                        L.i(TAG, "onSuccess() called with: workListBean = [" + workListBean + "]");
                        L.d(TAG, "onProcess: jump to DetailActivity");
                        // Opens the detail page for the first feed entry, tagged with the source
                        // "push".
                        DetailActivity.startFromContext(context, -9997, workListBean.getFeeds().get(0), "push");
                    }

                    @Override
                    public void onComplete(boolean isSuccess) {
                        L.d(TAG, "onComplete() called with: isSuccess = [" + isSuccess + "]");
                        // Whatever isSuccess is, the dialog closes before the handover to the next
                        // processor.
                        mProgressDialog.dismissAllowingStateLoss();
                        dispatchNext(context);
                    }
                });
        // Set right after the request starts; the handover comes later from onComplete.
        finished = true;
    }

    @Override
    public void onCancel() {
        // Cancels the pending fetch if one was started.
        super.onCancel();
        if (mCancelFeature != null) {
            mCancelFeature.cancel();
        }
    }
}
