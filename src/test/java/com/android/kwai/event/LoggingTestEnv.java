/*
 * Builds a process-wide logging setup once and resets its per-test state on every init(). The
 * first init starts a MockWebServer that decodes each request body as a ClientLog.BatchReportEvent
 * into kanasUploads, initializes Azeroth with AzerothInit and that server's URL, and then
 * initializes KwaiEvent with TestConfig. TestConfig reads the static flags on every call and hands
 * out filters and a quality sender that write into the static lists, so tests steer and observe
 * the logging paths through these fields. Tests call init() in @Before and tearDown() in @After to
 * put the TestScheduler on and take it off again.
 */
package com.android.kwai.event;

import android.app.Application;
import android.net.Uri;

import cn.elnenia.android.lib.BaseApplication;

import com.android.kwai.event.impl.quality.IQualitySender;
import com.android.kwai.event.impl.quality.net.NetCostInfo;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kwai.kanas.stats.ReportSummary;
import com.kwai.kanas.upload.UploadManager;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.d;
import com.kwai.middleware.azeroth.configs.e;
import com.velbeno.gifshow.log.LogFilter;
import com.velbeno.gifshow.log.realshow.UploadFilter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.RuntimeEnvironment;

/**
 * One KwaiEvent per process, as in the app: the first test that calls init() initializes Azeroth
 * and KwaiEvent with {@link TestConfig}, whose senders record what they get and answer with the
 * accept* flags. The Kanas log host is a local MockWebServer that answers 200 "{}".
 */
public final class LoggingTestEnv {

    /** The app's Application is a BaseApplication; BizApplication does not compile yet. */
    public static class App extends BaseApplication {
    }

    /**
     * Each LogFilter call adds its batch here; init() clears the list.
     */
    public static final List<LogProto.LogBatch> legacyBatches = Collections.synchronizedList(new ArrayList<>());
    /**
     * What the log filter and real-show filter return; volatile, so a value the test sets is seen
     * on whichever thread the filters run.
     */
    public static volatile boolean acceptLegacy = true;
    public static final List<String> realShowBodies = Collections.synchronizedList(new ArrayList<>());
    public static volatile boolean acceptRealShow = true;
    public static final List<List<NetCostInfo>> qualityBatches = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read by TestConfig's enable methods on each call, so a test may change them between events.
     */
    public static volatile boolean appsFlyerTrack;
    public static volatile boolean firebaseTrack;
    public static volatile boolean kanasTrack;
    /** Kanas report events the log server got so far. */
    public static final List<ClientLog.ReportEvent> kanasUploads = Collections.synchronizedList(new ArrayList<>());

    /**
     * Listed by getQualityBlackList; QualityManagerTest shows that adding a query string to it
     * does not stop the match.
     */
    public static final String BLACKLISTED_URL = "http://127.0.0.1/rest/n/log/performance";
    /**
     * Returned by getQualityPostCountLimit; QualityManagerTest expects the stored records to be
     * sent once this many exist.
     */
    public static final int QUALITY_LIMIT = 3;

    /**
     * Set on the first init() and used as the sign that the one-time setup has already run.
     */
    public static Application app;
    public static MockWebServer server;
    /**
     * Replaced on every init(), so each test's virtual clock starts at zero.
     */
    public static TestScheduler rxTime;

    private LoggingTestEnv() {
    }

    /**
     * Initializes once; every call resets the recorders and flags and puts Rx's computation
     * scheduler (Kanas's upload timer) on a TestScheduler until {@link #tearDown()}.
     */
    public static synchronized void init() throws IOException {
        // Clears the recorders and flags before the early return, so every test starts clean even
        // after the one-time setup; kanasUploads is left as it is.
        legacyBatches.clear();
        realShowBodies.clear();
        qualityBatches.clear();
        acceptLegacy = true;
        acceptRealShow = true;
        appsFlyerTrack = firebaseTrack = kanasTrack = false;
        rxTime = new TestScheduler();
        // Rx's computation scheduler is routed to rxTime, so timed work on it waits until a test
        // advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> rxTime);
        if (app != null) {
            return;
        }
        server = new MockWebServer();
        // Decodes each request body as one BatchReportEvent and keeps its events; a body that
        // fails to parse gets 400, and every other request gets 200 with the body {}.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    kanasUploads.addAll(java.util.Arrays.asList(
                            MessageNano.mergeFrom(new ClientLog.BatchReportEvent(), request.getBody().readByteArray()).event));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(400);
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        // app must be set before Azeroth.get().init, because AzerothInit.m() returns it.
        app = RuntimeEnvironment.getApplication();
        Azeroth.get().init(new e() {
            @Override
            public d a() {
                return new AzerothInit();
            }

            @Override
            public com.kwai.middleware.azeroth.network.e c() {
                return new com.kwai.middleware.azeroth.network.e() {
                    @Override
                    public com.kwai.middleware.azeroth.network.d d() {
                        return new com.kwai.middleware.azeroth.network.d();
                    }

                    @Override
                    public List<String> a() {
                        // Gives the MockWebServer's root URL as the single entry of this list.
                        return Collections.singletonList(server.url("/").toString());
                    }
                };
            }
        });
        // TestConfig is created once here, but its methods read the static fields each time, so
        // per-test changes still reach it.
        KwaiEvent.getIns().initialize((BaseApplication) app, false, new TestConfig());
    }

    public static void tearDown() {
        // Removes the handler, so Rx's computation scheduler no longer hands back rxTime.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /**
     * Lets Kanas's pending upload timers fire: waits for the upload thread to have subscribed
     * them, then moves the test clock past their 10 s.
     */
    public static void fireKanasUploadTimers() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        // If the latch is not counted down within 5 s, the method goes on anyway and still
        // advances the clock.
        UploadManager.getInstance().scheduler.scheduleDirect(drained::countDown);
        drained.await(5, TimeUnit.SECONDS);
        rxTime.advanceTimeBy(10, TimeUnit.SECONDS);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 5 s and returns quietly on timeout, so callers check the
        // condition again with asserts afterwards.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * Gives fixed values to Azeroth's init; m() returns the shared app.
     */
    static final class AzerothInit implements d {
        @Override
        public Application m() {
            return app;
        }

        @Override
        public String n() {
            return "LOLITA";
        }

        @Override
        public String o() {
            return "did-1";
        }

        @Override
        public String p() {
            return "gid-1";
        }

        @Override
        public String q() {
            return "test";
        }

        @Override
        public String r() {
            return "42";
        }

        @Override
        public String s() {
            return "";
        }

        @Override
        public String t() {
            return "";
        }

        @Override
        public String u() {
            return "";
        }
    }

    /** The app's config as EventConfig gives it, with recording senders. */
    public static final class TestConfig implements KwaiEvent.Config {
        @Override
        public boolean enableAppsFlyerTrack() {
            return appsFlyerTrack;
        }

        @Override
        public boolean enableFirebaseTrack() {
            return firebaseTrack;
        }

        @Override
        public boolean enableKanasTrack() {
            return kanasTrack;
        }

        @Override
        public String getAppName() {
            return "lolita";
        }

        @Override
        public int getEnvironment() {
            return 0;
        }

        @Override
        public String getChannel() {
            return "test";
        }

        @Override
        public int getProductCode() {
            return 21;
        }

        @Override
        public int getPlatformCode() {
            return 1;
        }

        @Override
        public Map<String, String> getEventParams() {
            // Builds a new map on each call; abTestConfig returns the same exp=a entry through
            // this method.
            Map<String, String> params = new HashMap<>();
            params.put("exp", "a");
            return params;
        }

        @Override
        public LogFilter createLogFilter() {
            // Records every batch, then lets it through or stops it according to acceptLegacy at
            // that moment.
            return batch -> {
                legacyBatches.add(batch);
                return acceptLegacy;
            };
        }

        /** One minute, so only LogSender's first run (10 s after it starts) uploads in a test. */
        @Override
        public long getLogSendIntervalMillis() {
            return TimeUnit.MINUTES.toMillis(1);
        }

        @Override
        public long getSessionTimeoutMillis() {
            return TimeUnit.HOURS.toMillis(2);
        }

        @Override
        public int getMaxUploadCount() {
            return 20;
        }

        @Override
        public Long getMaxCacheCount() {
            return 100L;
        }

        @Override
        public UploadFilter createRealShowFilter() {
            // Records each real-show body and answers with the current acceptRealShow.
            return body -> {
                realShowBodies.add(body);
                return acceptRealShow;
            };
        }

        @Override
        public String getVersionName() {
            return "1.0";
        }

        @Override
        public int getVersionCode() {
            return 1;
        }

        @Override
        public Long getUserId() {
            return 42L;
        }

        @Override
        public String getDeviceId() {
            return "did-1";
        }

        @Override
        public ReportSummary location() {
            return null;
        }

        @Override
        public Map<String, String> abTestConfig() {
            return getEventParams();
        }

        @Override
        public List<Uri> getQualityBlackList() {
            return Collections.singletonList(Uri.parse(BLACKLISTED_URL));
        }

        @Override
        public int getQualityPostCountLimit() {
            return QUALITY_LIMIT;
        }

        @Override
        public IQualitySender createQualitySender() {
            // Copies logs into a new list, so the recorded batch does not change if the caller
            // later changes its list, and always reports the send as successful.
            return logs -> {
                qualityBatches.add(new ArrayList<>(logs));
                return true;
            };
        }
    }
}
