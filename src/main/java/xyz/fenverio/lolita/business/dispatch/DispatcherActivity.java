/*
 * Routes a launch of the app (a custom-scheme link, a push click, an app link or a share) to its
 * target screens. parseBundle picks the target URI and keeps the extras. initObjects reads both of
 * those fields, so it relies on parseBundle having run first. It turns the URI into a chain that
 * starts with a home processor and, when the target is recognized, links a second processor
 * through next, then runs the chain against this activity. Without a usable URI it hands off to
 * SplashActivity, and an "EVENT_DISPATCHER_END_EVENT" event finishes the activity.
 */
package xyz.fenverio.lolita.business.dispatch;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.AppLinks;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.push.PushManager;
import com.android.kwai.foundation.push.statistic.PushStatisticManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.dispatch.processor.EditorRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.processor.HomeRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.processor.NoticeRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.processor.SingleChatRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.processor.WebRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.processor.WorkRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.processor.base.AbsUiRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.processor.factory.UiRouteProcessorFactory;
import xyz.fenverio.lolita.business.splash.SplashActivity;
import xyz.fenverio.lolita.framework.base.LolitaActivity;

public class DispatcherActivity extends LolitaActivity implements IEventListener {
    private static final String TAG = "DispatcherActivity";
    /**
     * Extras kept from parseBundle; null when the launch carried none, in which case goOn forwards
     * no push flag.
     */
    private Bundle bundle;
    /**
     * Head of the processor chain; null when no URI could be routed, and cancelled in onDestroy.
     */
    private AbsUiRouteProcessor routerProcessor;
    private String uri;

    @Override
    public int getContentLayoutResId() {
        // A layout id of 0 together with the empty inflateContentView gives this activity no
        // content of its own.
        return 0;
    }

    @Override
    public void parseBundle(Bundle args) {
        L.d(TAG, "parseBundle() called with: bundle = [" + args + "]");
        try {
            super.parseBundle(args);
            // a lol:// or lolita:// link of the manifest's VIEW filter; push, app link and share set their own below
            uri = getIntent().getDataString();
            if (args == null) {
                L.w(TAG, "parseBundle: bundle is null!");
                return;
            }
            this.bundle = args;
            // a push click counts only from the app's own notification, whose sender the app made
            PendingIntent sender = args.getParcelable("push_sender");
            if (sender == null || !getPackageName().equals(sender.getCreatorPackage())) {
                args.remove("is_from_push");
            }
            // Example: is_from_push is true but push_sender was created by another package, so the
            // flag was removed above, getBoolean returns false and the app-link and share checks
            // run instead.
            if (args.getBoolean("is_from_push")) {
                // The push extra replaces the intent data; if it is missing, uri becomes null and
                // initObjects falls through to the splash screen.
                uri = args.getString("uri");
                statisticPushClicked(args);
            } else {
                if (args.containsKey("al_applink_data")) {
                    // When no target can be read, uri keeps the intent data string; the return
                    // below runs either way, so the SEND check is skipped for app links.
                    Uri targetUri = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
                    if (targetUri != null) {
                        L.i(TAG, "AppLinks uri:" + targetUri.toString());
                        uri = targetUri.toString();
                        // The resolved link is also saved to the "app_link_info" preferences under
                        // "app_link_data".
                        SharedStorage.getApplyPrefs("app_link_info").putString2("app_link_data", uri);
                    }
                    return;
                } else if ("android.intent.action.SEND".equals(getIntent().getAction())) {
                    uri = new Uri.Builder().scheme("lol").authority("edit").build().toString();
                }
            }
        } catch (Exception e) {
            // Any failure while reading the launch finishes the activity without routing.
            finish();
        }
    }

    /**
     * Reports a push click for the message in args. It returns without reporting when message_id
     * is empty, and it sends a null or empty provider or server_key as "".
     */
    private void statisticPushClicked(Bundle args) {
        L.d(TAG, "statisticPushClicked() called with: bundle = [" + args + "]");
        ((PushManager.SingletonHolder) null).getInstance();
        L.d("KwaiPush", "onNotificationClicked() called with: bundle = [" + args + "]");
        PushStatisticManager statisticManager = PushStatisticManager.InstanceHolder.getInstance();
        L.d("PushStatisticManager", "logMessageClicked() called with: bundle = [" + args + "]");
        if (args == null) {
            L.e("PushStatisticManager", "logMessageClicked: message is null");
            return;
        }
        // The service must be ready before pushService is used below.
        statisticManager.ensureServiceReady();
        String provider = args.getString("provider");
        String messageId = args.getString("message_id");
        String serverKey = args.getString("server_key");
        if (TextUtils.isEmpty(messageId)) {
            L.e("PushStatisticManager", "logMessageClicked: messageId is null!");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("provider", TextUtils.isEmpty(provider) ? "" : provider);
        map.put("message_id", messageId);
        map.put("server_key", TextUtils.isEmpty(serverKey) ? "" : serverKey);
        map.put("startup_source", "");
        // The ack callback is handed the same manager instance.
        statisticManager.pushService.clickEventStatistic(map,
                new PushStatisticManager.StatisticAckCallback(statisticManager));
    }

    @Override
    public void inflateContentView() {
    }

    @Override
    public void initObjects() {
        L.d(TAG, "initRouterProcessor() called");
        UiRouteProcessorFactory factory = new UiRouteProcessorFactory();
        String targetUri = uri;
        Bundle args = bundle;
        L.d("UiRouteProcessorFactory", "createProcessor() called with: uri = [" + targetUri + "]");
        AbsUiRouteProcessor processor = null;
        // An empty URI leaves processor null, which leads to goOn below.
        if (TextUtils.isEmpty(targetUri)) {
            L.e("UiRouteProcessorFactory", "createProcessor: uri is empty!");
        } else {
            factory.bundle = args;
            Uri parsedUri = Uri.parse(targetUri);
            // A URI with no scheme or no host also leaves processor null.
            if (TextUtils.isEmpty(parsedUri.getScheme())) {
                L.e("UiRouteProcessorFactory", "createProcessor: scheme is empty!");
            } else if (TextUtils.isEmpty(parsedUri.getHost())) {
                L.e("UiRouteProcessorFactory", "createProcessor: host is empty!");
            } else {
                List<String> pathSegments = parsedUri.getPathSegments();
                // Home comes first, the target page is processed after it
                processor = new HomeRouteProcessor(factory.bundle);
                // Any scheme other than lol or lolita, such as an https link, sends the full
                // string to WebRouteProcessor after home.
                if (!"lol".equals(parsedUri.getScheme()) && !"lolita".equals(parsedUri.getScheme())) {
                    processor.next = new WebRouteProcessor(parsedUri.toString(), factory.bundle);
                } else {
                    String host = parsedUri.getHost();
                    L.d("UiRouteProcessorFactory",
                            "createProcessorWithTargetPage() called with: page = [" + host + "], params = ["
                            + pathSegments + "]");
                    switch (host) {
                        case "work":
                            processor.next = new WorkRouteProcessor(pathSegments, factory.bundle);
                            break;
                        case "notifications":
                            processor.next = new NoticeRouteProcessor(factory.bundle);
                            break;
                        case "singlechat":
                            processor.next = new SingleChatRouteProcessor(pathSegments, factory.bundle);
                            break;
                        case "edit":
                            processor.next = new EditorRouteProcessor(factory.bundle);
                            break;
                        case "home":
                        default:
                            break;
                    }
                }
            }
        }
        routerProcessor = processor;
        if (routerProcessor == null) {
            L.d(TAG, "initRouterProcessor: routerProcessor is null!");
            goOn();
            return;
        }
        routerProcessor.process(this);
    }

    @Override
    public void initData() {
        // Registers for the end event that onEvent answers; it is unregistered in onDestroy.
        EventPublish.register("EVENT_DISPATCHER_END_EVENT", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_DISPATCHER_END_EVENT", this);
        if (routerProcessor != null) {
            // Cancels the chain in case it is still working when the activity goes away.
            routerProcessor.onCancel();
        }
    }

    @Override
    public void finish() {
        try {
            super.finish();
            // Turns off the transition animation; errors from finishing are swallowed.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
        }
    }

    private void goOn() {
        L.d(TAG, "goOn() called");
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is added to the intent that starts SplashActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            // Passes the push flag only after the package check in parseBundle, so a flag that was
            // removed there arrives as false.
            intent.putExtra("is_from_push", bundle.getBoolean("is_from_push"));
        }
        startActivity(intent);
        // This activity only dispatches, so it closes once the splash screen is started.
        finish();
    }

    @Override
    public boolean onEvent(String type, Object object) {
        // Only the end event is registered, so any call ends this activity; returning true reports
        // the event as handled.
        finish();
        return true;
    }
}
