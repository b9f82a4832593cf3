/*
 * Refreshes the A/B config either by a server request through IABRpcService or from a JSON array
 * passed in by the interceptor. Both paths end in effect(), which puts experiments with effective
 * type "now" into the shared reader map. effect() also saves the whole bean as JSON together with
 * an update time, and updateFlag then records the fetch time and the outcome. Experiments of any
 * other type are only saved, and they reach the map when KwaiAB.prepareReader next reloads the
 * stored JSON.
 */
package com.android.kwai.foundation.ab;

import android.content.Context;
import android.util.Log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.kwai.foundation.R;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

class ABFetcher {
    private Context mContext;
    private IABRpcService mRpcService;
    /**
     * The same map object as KwaiAB.cacheReader, handed in by KwaiAB.init, so entries put here are
     * what KwaiAB.read returns.
     */
    private Map<String, ABReader> mCache;

    protected ABFetcher(Context context, Map<String, ABReader> cache) {
        mContext = context;
        mCache = cache;
    }

    public void updateConfig(Runnable afterSuccess) {
        Log.i(KwaiAB.TAG, "updating config...");
        // The service is created on the first update and reused for later ones; the host is the
        // app's backend (the lolita.base.url setting, else the configured host).
        if (mRpcService == null) {
            mRpcService = IRpcService.Factory.newFactory(mContext)
                    .<IABRpcService>newRpcService(IABRpcService.class,
                            System.getProperty("lolita.base.url", mContext.getString(R.string.ab_test_host_url)));
        }
        // The did and user id are read at call time. On success, effect runs before afterSuccess,
        // so the runnable sees the new cache, and onComplete passes its status to updateFlag.
        mRpcService.updateConfig(KwaiAB.getDid(), KwaiAB.getUserId(),
                new IRpcService.CallbackAdapter<ABBean>() {
                    @Override
                    public void onSuccess(@Nullable ABBean bean) {
                        Log.i(KwaiAB.TAG, "ab test config was update success");
                        effect(bean);
                        if (afterSuccess != null) {
                            afterSuccess.run();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Exception e, @Nullable ABBean bean) {
                        Log.e(KwaiAB.TAG, "ab test config was update failure:" + e.getMessage());
                    }

                    @Override
                    public void onComplete(boolean status) {
                        updateFlag(status);
                    }
                });
    }

    private void effect(ABBean bean) {
        // 更新cache
        for (ABExperiment experiment : bean.getExperiments()) {
            // 维护这个cache
            switch (experiment.getEffectiveType()) {
                case "now":
                    if (mCache != null) {
                        // The old reader for this name is dropped and replaced by one wrapping the
                        // new experiment, so later reads see its group and params at once.
                        mCache.remove(experiment.getName());
                        mCache.put(experiment.getName(), new ABReader(experiment));
                    }
                    break;
                default:
                    // 其他配置下次生效
                    break;
            }
        }
        // 更新到本地文件
        SharedStorage.getApplyPrefs(IABConstants.FILE_NAME)
                .putString(IABConstants.AB_TEST_JSON_DATA, new Gson().toJson(bean));
        SharedStorage.getApplyPrefs(IABConstants.FILE_NAME)
                .putLong(IABConstants.AB_TEST_LAST_UPDATE_MILLS, System.currentTimeMillis());
    }

    private void updateFlag(boolean flag) {
        SharedStorage.getApplyPrefs(IABConstants.FILE_NAME)
                .putLong(IABConstants.AB_TEST_LAST_FETCH_MILLS, System.currentTimeMillis());
        SharedStorage.getApplyPrefs(IABConstants.FILE_NAME)
                .putBoolean(IABConstants.AB_TEST_LAST_UPDATE_SUCCESS, flag);
    }

    /**
     * Expects a JSON array of experiments, as found under the experiments key of another response.
     * It is wrapped in a bean with result 1 so it is stored in the same shape as a server reply.
     * Any exception from parsing or effect is caught and recorded as a failed update.
     */
    protected void updateConfig(JsonElement json) {
        try {
            final Type type = new TypeToken<List<ABExperiment>>() {
            }.getType();
            List<ABExperiment> experiments = new Gson().fromJson(json, type);
            ABBean abBean = new ABBean();
            abBean.setResult(1);
            abBean.setErrorMsg("");
            abBean.setExperiments(experiments);
            effect(abBean);
            updateFlag(true);
        } catch (Exception e) {
            e.printStackTrace();
            updateFlag(false);
        }
    }
}
