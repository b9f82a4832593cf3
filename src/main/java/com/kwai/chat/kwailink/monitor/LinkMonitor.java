/*
 * Buffers link monitoring records in a local store and uploads them as JSON over HTTP. All store
 * access and posting run as tasks on one serialized handler thread, so lastUploadInMillis only
 * changes there. onMonitor stores the record and uploads up to 500 stored records once five
 * minutes have passed since the last successful post. onMonitorImmediately stores and posts just
 * that record. Records are only taken while userId is positive, so init must supply a user and
 * logoff stops collection; packet and send-failure callbacks do nothing.
 */
package com.kwai.chat.kwailink.monitor;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.chat.components.clogic.async.AsyncSerializedTask;
import com.kwai.chat.components.clogic.async.AsyncSerializedTaskHandlerThread;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;
import com.kwai.chat.kwailink.session.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LinkMonitor implements IMonitor {

    private static final String ACTION_URL = "http://im.monitor.example/report/monitor";

    private static final String TAG = "LinkMonitor";

    /**
     * Content type for every upload body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A single client is reused for all uploads.
     */
    private OkHttpClient okHttpClient;

    private int appId;

    private String channel;

    private String deviceId;

    private long userId;

    private String appVersion;

    private String systemVersion;

    private String linkVersion;

    private String phoneModel;

    private String monitorUrl;

    /**
     * All monitor tasks are queued here in order, so they never run concurrently with each other.
     */
    private AsyncSerializedTaskHandlerThread handlerThread;

    /**
     * 默认上传时间间隔
     */
    private static final int DEFAULT_UPLOAD_INTERVAL = 60 * 1000 * 5;

    /**
     * Holds the elapsedRealtime of the last successful post, starting at 0. The interval is 60 *
     * 1000 * 5 = 300000 ms. For example, when now is 400000, 400000 - 0 ≥ 300000, so the first
     * interval record uploads.
     */
    private long lastUploadInMillis;

    /**
     * Device fields are read once here and reused in every record and upload.
     */
    public LinkMonitor() {
        okHttpClient = new OkHttpClient();
        handlerThread = new AsyncSerializedTaskHandlerThread("link.monitor", false);

        systemVersion = String.valueOf(Build.VERSION.SDK_INT);
        linkVersion = String.valueOf(KwaiLinkGlobal.getKwaiLinkVersion());
        phoneModel = Build.MODEL;
    }

    @Override
    public void init(int appId, String channel, String deviceId, long userId, String appVersion,
            String monitorUrl) {
        this.appId = appId;
        this.channel = channel;
        this.deviceId = deviceId;
        this.userId = userId;
        this.appVersion = appVersion;
        // An empty monitorUrl makes getMonitorUrl use the built-in default address.
        this.monitorUrl = monitorUrl;
    }

    @Override
    public void logoff() {
        // Every posting path checks userId > 0, so this stops new records; already stored ones
        // remain.
        userId = 0;
    }

    @Override
    public void onMonitor(String clientIp, String serverIp, int serverPort, String command,
                          int errorCode, int cost, long seqId, int apnType, String apnName) {
        onMonitorAtInterval(clientIp, serverIp, serverPort, command, errorCode, cost, seqId,
                apnType, apnName, DEFAULT_UPLOAD_INTERVAL);
    }

    @Override
    public void onMonitorImmediately(String clientIp, String serverIp, int serverPort,
            String command, int errorCode, int cost, long seqId, int apnType, String apnName) {
        // The user check runs on the caller thread; the arguments are captured by the task and
        // read later on the handler thread.
        if (userId > 0) {
            handlerThread.post(new AsyncSerializedTask() {
                @Override
                public void run() {
                    LinkMonitorDataObj linkMonitorData = getLinkMonitorDataObj(clientIp,
                            serverIp, serverPort, command, errorCode, cost, seqId, apnType,
                            apnName);

                    monitorImmediately(linkMonitorData);
                }
            });
        }
    }

    @Override
    public void deleteAllData() {
        // Unlike the record paths, this is queued regardless of userId.
        handlerThread.post(new AsyncSerializedTask() {
            @Override
            public void run() {
                LinkMonitorBiz.deleteAllMonitorData();
            }
        });
    }

    @Override
    public void onPacketData(PacketData packetData, Request requestMessage, int byteSize,
            boolean from) {

    }

    @Override
    public void onSendFailed(Request requestMessage, int errorCode) {

    }

    private void uploadAllImmediately() {
        if (userId > 0) {
            handlerThread.post(new AsyncSerializedTask() {
                @Override
                public void run() {
                    postAllImmediately();
                }
            });
        }
    }

    private void onMonitorAtInterval(String clientIp, String serverIp, int serverPort,
            String command, int errorCode, int cost, long seqId, int apnType, String apnName,
            int intervalInMillis) {
        if (userId > 0) {
            handlerThread.post(new AsyncSerializedTask() {
                @Override
                public void run() {
                    LinkMonitorDataObj linkMonitorData = getLinkMonitorDataObj(clientIp,
                            serverIp, serverPort, command, errorCode, cost, seqId, apnType,
                            apnName);
                    monitorAtInterval(linkMonitorData, intervalInMillis);
                }
            });
        }
    }

    /**
     * Runs on the handler thread, so userId is read at execution time rather than at call time;
     * the timestamp is wall-clock time.
     */
    private LinkMonitorDataObj getLinkMonitorDataObj(String clientIp, String serverIp,
            int serverPort, String command, int errorCode, int cost, long seqId, int apnType,
            String apnName) {
        LinkMonitorDataObj linkMonitorData = new LinkMonitorDataObj();
        linkMonitorData.setUserId(userId);
        linkMonitorData.setAppVersion(appVersion);
        linkMonitorData.setSysVersion(systemVersion);
        linkMonitorData.setLinkVersion(linkVersion);
        linkMonitorData.setClientIp(clientIp);
        linkMonitorData.setServerIp(serverIp);
        linkMonitorData.setServerPort(serverPort);
        linkMonitorData.setCommand(command);
        linkMonitorData.setErrorCode(errorCode);
        linkMonitorData.setCost(cost);
        linkMonitorData.setSeqId(seqId);
        linkMonitorData.setApnType(apnType);
        linkMonitorData.setApnName(apnName);
        linkMonitorData.setTimeStamp(System.currentTimeMillis());

        return linkMonitorData;
    }

    /**
     * Device-level fields appear once in the envelope, and each record becomes one object in
     * monitorInfos; a null list gives an empty array.
     */
    private String getUploadJsonString(List<LinkMonitorDataObj> list) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("imei", deviceId);
        jsonObject.put("appId", appId);
        jsonObject.put("clientType", 2);
        jsonObject.put("channel", channel);
        jsonObject.put("phoneModel", phoneModel);

        JSONArray monitorInfosArray = new JSONArray();
        if (list != null) {
            for (LinkMonitorDataObj r : list) {
                JSONObject eachObj = new JSONObject();
                eachObj.put("appVersion", r.getAppVersion());
                eachObj.put("systemVersion", r.getSysVersion());
                eachObj.put("uid", r.getUserId());
                eachObj.put("kwaiLinkVersion", r.getLinkVersion());
                eachObj.put("clientIp", r.getClientIp());
                eachObj.put("serverIp", r.getServerIp());
                eachObj.put("serverPort", r.getServerPort());
                eachObj.put("cmd", r.getCommand());
                eachObj.put("errorCode", r.getErrorCode());
                eachObj.put("cost", r.getCost());
                eachObj.put("seqId", r.getSeqId());
                eachObj.put("apnType", r.getApnType());
                eachObj.put("apnName", r.getApnName());
                eachObj.put("clientTimestamp", r.getTimeStamp());
                monitorInfosArray.put(eachObj);
            }
        }

        jsonObject.put("monitorInfos", monitorInfosArray);

        return jsonObject.toString();
    }

    private void monitorImmediately(LinkMonitorDataObj linkMonitorDataObj) {
        // The record is stored before posting, so it stays in the store for a later batch unless
        // JSON building fails.
        LinkMonitorBiz.insert(linkMonitorDataObj);
        ArrayList<LinkMonitorDataObj> list = new ArrayList<>(1);
        list.add(linkMonitorDataObj);
        try {
            String json = getUploadJsonString(list);
            post(json);
        } catch (JSONException e) {
            KwaiLinkLog.w(TAG, e.toString());
            // The list always holds the one record here, so a record that cannot be serialised is
            // removed.
            if (!list.isEmpty()) {
                LinkMonitorBiz.deleteMonitorData(linkMonitorDataObj);
            }
        } catch (Throwable t) {
            KwaiLinkLog.w(TAG, t.toString());
        }
    }

    private void monitorAtInterval(LinkMonitorDataObj linkMonitorDataObj, int intervalInMillis) {
        LinkMonitorBiz.insert(linkMonitorDataObj);

        long current = SystemClock.elapsedRealtime();
        // For example, a last upload at 100000 and now 250000 gives 150000 < 300000, so the record
        // just waits in the store.
        if (current - lastUploadInMillis < intervalInMillis) {
            return;
        }

        postAllImmediately();
    }

    private void postAllImmediately() {
        // Reads at most 500 stored records for one request.
        List<LinkMonitorDataObj> list = LinkMonitorBiz.getMonitorData(500);
        try {
            String json = getUploadJsonString(list);
            if (post(json)) {
                // Only a confirmed post moves the interval window forward, so a failed post lets
                // the next interval record try again.
                lastUploadInMillis = SystemClock.elapsedRealtime();
            }
            // The stored data is cleared after the attempt whenever a non-empty batch was read,
            // whatever post returned.
            if (list != null && !list.isEmpty()) {
                LinkMonitorBiz.deleteAllMonitorData();
            }
        } catch (JSONException e) {
            KwaiLinkLog.w(TAG, e.toString());
            if (list != null && !list.isEmpty()) {
                LinkMonitorBiz.deleteAllMonitorData();
            }
        } catch (Throwable t) {
            KwaiLinkLog.w(TAG, t.toString());
        }
    }

    private String getMonitorUrl() {
        if (!TextUtils.isEmpty(monitorUrl)) {
            return monitorUrl;
        }

        return ACTION_URL;
    }

    /**
     * Runs synchronously on the handler thread. It succeeds only for an HTTP success status whose
     * JSON body has code 1. Any exception gives false, and OutOfMemoryError triggers a garbage
     * collection request.
     */
    private boolean post(String json) {
        boolean synSuccess = false;
        RequestBody requestBody = RequestBody.create(JSON, json);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(getMonitorUrl())
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String bodyString = response.body().string();
                JSONObject jsonObject = new JSONObject(bodyString);
                int code = jsonObject.getInt("code");
                if (code == 1) {
                    synSuccess = true;
                    KwaiLinkLog.v(TAG, "monitor ok");
                }
            }
        } catch (IOException e) {
            KwaiLinkLog.w(TAG, e.toString());
        } catch (JSONException e) {
            KwaiLinkLog.w(TAG, e.toString());
        } catch (OutOfMemoryError e) {
            Runtime.getRuntime().gc();
        } catch (Throwable t) {
            KwaiLinkLog.w(TAG, t.toString());
        }

        return synSuccess;
    }
}
