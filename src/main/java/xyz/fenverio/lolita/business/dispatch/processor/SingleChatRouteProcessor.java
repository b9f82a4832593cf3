/*
 * Opens a single chat with the sender of a pushed IM message, but only when the link targets the
 * logged-in user. The first path segment must equal both the current user id and the second
 * underscore-separated part of the message_id extra. The sender id comes from
 * ImPushMessageHelper.parseMessageId. The partner's name and avatar come from a JSON profile in
 * the second path segment when present. Otherwise they come from a profile request shown behind a
 * progress dialog, whose onComplete hands over to the next processor.
 */
package xyz.fenverio.lolita.business.dispatch.processor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.dispatch.processor.base.AbsUiRouteProcessor;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.im.connect.ImPushMessageHelper;
import xyz.fenverio.lolita.business.main.profile.apis.IProfileService;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public final class SingleChatRouteProcessor extends AbsUiRouteProcessor {
    private static final String TAG = "SingleChatUiRouteProcessor";
    /**
     * Progress dialog shown while the profile is fetched; back presses and outside touches cannot
     * dismiss it.
     */
    ProgressDialogFragment mProgressDialog = new ProgressDialogFragment();

    public SingleChatRouteProcessor(List<String> params, Bundle bundle) {
        super(params, bundle);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Handle of the profile request, kept so onCancel can cancel it.
     */
    private ICancelFeature mCancelFeature;

    @Override
    public void onProcess(Context context) {
        L.d(TAG, "onProcess() called with: context = [" + context + "]");
        if (params == null) {
            L.e(TAG, "onProcess: params is null!");
            return;
        }
        // The message id comes from the launch extras, not from the link.
        String messageId = params.getString("message_id", null);
        if (TextUtils.isEmpty(messageId)) {
            L.e(TAG, "onProcess: messageId is null!");
            return;
        }
        boolean isCurrentUserId = false;
        // isCurrentUserId becomes true only if every check below passes.
        if (routes == null || routes.isEmpty()) {
            L.e(TAG, "onProcess: routes is null or empty!");
        } else {
            // The first path segment must be the logged-in user's id.
            String workId = routes.get(0);
            if (TextUtils.isEmpty(workId)) {
                L.e(TAG, "onProcess: workId is null!");
            } else if (!LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
                L.e(TAG, "onProcess: hasn't login!");
            } else if (!workId.equals(LoginManager.SingletonHolder.getInstance().getUserId2())) {
                L.e(TAG, "not current user!");
            } else {
                // the receiving user id is the second "_" separated part of the message id
                String[] parts = messageId.split("_");
                String toUserId;
                // Example: "a_42_x" gives 42, which must then match the first segment. "a_" splits
                // to just ["a"] and gives null. "a__b" has an empty second part and also gives
                // null.
                if (parts.length < 2) {
                    L.e("ImPushMessageHelper", "messageId error!");
                    toUserId = null;
                } else if (TextUtils.isEmpty(parts[1])) {
                    L.e("ImPushMessageHelper", "messageId not contains current userId!");
                    toUserId = null;
                } else {
                    toUserId = parts[1];
                }
                if (!workId.equals(toUserId)) {
                    L.e(TAG, "not current user!");
                } else {
                    isCurrentUserId = true;
                }
            }
        }
        if (!isCurrentUserId) {
            L.e(TAG, "onProcess: fromUserId no found!");
            return;
        }
        // Sender id used as the chat target; an empty result ends processing.
        String fromUserId = ImPushMessageHelper.parseMessageId(messageId);
        if (TextUtils.isEmpty(fromUserId)) {
            L.e(TAG, "onProcess: fromUserId no found!");
            return;
        }
        ProfileBean.ProfileInfo profileInfo = null;
        // A second path segment, when given, carries the profile as JSON and spares the network
        // request.
        if (routes == null || routes.size() <= 1) {
            L.e(TAG, "onProcess: routes is null or empty!");
        } else {
            String jsonStr = routes.get(1);
            if (TextUtils.isEmpty(jsonStr)) {
                L.e(TAG, "onProcess: ProfileInfo param is null or empty!");
            } else {
                profileInfo = new Gson().fromJson(jsonStr, ProfileBean.ProfileInfo.class);
            }
        }
        if (profileInfo != null) {
            // Opens on the current top activity with no dialog; this path returns without setting
            // finished or calling dispatchNext.
            openChat(ActivityStack.takeInstance(), fromUserId, profileInfo.getName(), ImageUrls.getUrl(profileInfo.getHead()));
            return;
        }
        // The top activity is cast to BaseActivity for its fragment manager; when there is none,
        // the dialog is skipped.
        BaseActivity activity = (BaseActivity) ActivityStack.takeInstance();
        if (activity != null) {
            mProgressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");
        }
        IProfileService profileService
                = RpcServiceHelper.createService(activity, IProfileService.class);
        // Only onComplete dismisses the dialog and calls dispatchNext, whatever isSuccess is.
        mCancelFeature = profileService.fetchProfileUserInfo(fromUserId,
                new IRpcService.Callback<ProfileBean>() {
                    @Override
                    public void onFailure(Exception e, ProfileBean profileBean) {
                    }

                    @Override
                    public void onSuccess(ProfileBean profileBean) {
                        ProfileBean.ProfileInfo info = profileBean.getProfileInfo();
                        // A profile without info opens no chat.
                        if (info == null) {
                            L.e(TAG, "info null!");
                            return;
                        }
                        openChat(activity, fromUserId, info.getName(), ImageUrls.getUrl(info.getHead()));
                    }

                    @Override
                    public void onComplete(boolean isSuccess) {
                        L.d(TAG, "onComplete() called with: isSuccess = [" + isSuccess + "]");
                        // dismissAllowingStateLoss avoids an exception if the activity's state is
                        // already saved.
                        mProgressDialog.dismissAllowingStateLoss();
                        dispatchNext(context);
                    }
                });
        // Marked finished while the request is still in flight; the handover comes later from
        // onComplete.
        finished = true;
    }

    /**
     * Opens the Flutter chat_single route with the target's id, name and avatar. A null context,
     * as when no top activity was taken, falls back to ContextProvider's context.
     */
    static void openChat(Context context, String targetId, String targetUserName, String targetUserAvatar) {
        if (context == null) {
            context = ContextProvider.getContext();
        }
        Map<String, String> map = new HashMap<>();
        map.put("targetId", targetId);
        map.put("targetUserName", targetUserName);
        map.put("targetUserAvatar", targetUserAvatar);
        KwaiFlutterActivity.openRoute(context, "chat_single", map);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Null when processing stopped before the request was made.
        if (mCancelFeature != null) {
            mCancelFeature.cancel();
        }
    }
}
