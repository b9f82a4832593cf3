/*
 * Sets up each app process. attachBaseContext runs first: it gives ContextProvider and
 * SharedStorage a context, wraps the base context in the app language, installs MultiDex and
 * initialises DefenseCrash. initOnMainProcess then configures several things in a fixed order:
 * network interceptors, web routes, event tracking, crash reporting, the Fresco image pipeline,
 * login, push, Flutter, A/B, the IM SDK and ClipKit. initOnOtherProcess brings up only Azeroth and
 * the IM SDK, and only inside the ":messagesdk" process. State is shared through static holders
 * such as SharedStorage, ScreenSize and LoginManager, so SharedStorage must have its context
 * before any preference is read.
 */
package xyz.fenverio.lolita.memes;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.elnenia.android.lib.BaseApplication;
import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.clientfactory.AbsKwaiOkHttpClientFactory;
import com.android.kwai.foundation.push.PushManager;
import com.android.kwai.foundation.push.PushManager.PushConfig;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.android.kwai.foundation.push.router.PushRouter;
import com.android.tony.defenselib.DefenseCrash;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Preconditions;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.widget.support.webview.router.KwaiWebRouter;
import com.kwai.android.widget.support.webview.view.KwaiWebView;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.imsdk.KwaiIMConfig;
import com.kwai.imsdk.KwaiIMManager;
import com.kwai.imsdk.internal.SdkConfig;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.utils.SystemUtils;
import com.kwai.video.clipkit.ClipKit;
import com.kwai.video.clipkit.ClipKitLogger;
import com.kwai.video.clipkit.benchmark.BenchmarkManager;
import com.kwai.video.clipkit.common.utils.ClipKitUtils;
import com.kwai.video.clipkit.core.ClipKitManager;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.view.FlutterMain;

import java.util.HashSet;

import okhttp3.EventListener;

import xyz.fenverio.lolita.business.crop.CropActivity;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.dispatch.DispatcherActivity;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.im.connect.ImConnectHelper;
import xyz.fenverio.lolita.business.main.im.connect.ImPushMessageHelper;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.image.config.ImageCacheParamsSupplier;
import xyz.fenverio.lolita.framework.image.config.OkHttpClientProvider;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetCommonParamInterceptor;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetLogIterceptor;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.net.monitor.NetCostEventListener;
import xyz.fenverio.lolita.framework.trace.EventConfig;
import xyz.fenverio.lolita.framework.locale.LanguageHelper;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.network.SpeedDetector;
import xyz.fenverio.lolita.memes.azeroth.AzerothConfigFactory;

public class BizApplication extends BaseApplication {

  /**
   * Runs before onCreate, so ContextProvider and SharedStorage are prepared first. The context
   * passed to the superclass is the one LanguageHelper returns for the current language type, so
   * resources resolve in that language.
   */
  public void attachBaseContext(Context base) {
    initContextProvider(base);
    SharedStorage storage = SharedStorage.getInstance();
    // Only the first caller sets the context and the "lolita_data" prefs name; a storage that
    // already holds a context keeps its settings.
    if (storage.context == null) {
      storage.context = base;
      storage.prefsName = "lolita_data";
    }
    super.attachBaseContext(LanguageHelper.applyLanguage(base, LanguageHelper.getLanguageType(base)));
    MultiDex.install(base);
    DefenseCrash.initialize(base);
  }

  /**
   * Order matters here. Azeroth is set up before the services that follow, and the cached login is
   * loaded before push and KwaiAB read login state and the user id.
   */
  public void initOnMainProcess() {
    // Debug logging and web contents debugging are turned on for debug or test builds; any failure
    // here is printed and startup continues.
    try {
      L.isDebug = ScreenSize.isDebug() || ScreenSize.isTestBuild();
      KwaiWebView.setWebContentsDebuggingEnabled(ScreenSize.isDebug() || ScreenSize.isTestBuild());
    } catch (Throwable ex) {
      ex.printStackTrace();
    }

    initAzeroth();
    long defaultTimeOut = SpeedDetector.getInstance().speed;

    BizNetLogIterceptor okHttpLogInterceptor = new BizNetLogIterceptor();
    // Both global interceptors are added in this order, common params then logging; Stetho's
    // interceptor is added as a network interceptor instead.
    AbsKwaiOkHttpClientFactory.addGlobalInterceptor(new BizNetCommonParamInterceptor());
    AbsKwaiOkHttpClientFactory.addGlobalInterceptor(okHttpLogInterceptor);
    AbsKwaiOkHttpClientFactory.addNetworkInterceptor(new StethoInterceptor());

    KwaiWebRouter.regist("lol://feed/detail", DetailActivity.class);
    KwaiWebRouter.regist("lol://login/toLoginPage", LoginActivity.class);
    KwaiWebRouter.regist("lol://image/select.crop", CropActivity.class);
    KwaiWebRouter.regist("lol://profile/guest", GuestProfileActivity.class);

    Stetho.initializeWithDefaults(this);
    KwaiEvent.getIns().initialize(this, ScreenSize.isDebug(), new EventConfig(this));

    // Set to true on every main-process start.
    SharedStorage.getInstance().putBoolean("cold_start_flag", true);
    // Debug builds report under the debug app id with debug mode on; all other builds use the
    // release id.
    String baglyAppId = ScreenSize.isDebug() ? getString(R.string.bugly_app_id_debug)
        : getString(R.string.bugly_app_id);
    CrashReport.initCrashReport(getApplicationContext(), baglyAppId, ScreenSize.isDebug());
    CrashReport.setAppChannel(ContextProvider.getContext(), ScreenSize.getChannel());
    CrashReport.putUserData(ContextProvider.getContext(), "did", ScreenSize.getDeviceId());
    // CrashExceptionHandler decides which caught exceptions are rethrown and which are only
    // reported.
    DefenseCrash.install(new CrashExceptionHandler());

    // Before Android N the language is also applied to the application itself, not only to the
    // context attached in attachBaseContext.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      refreshLocale();
    }

    HashSet<RequestListener> requestListeners = new HashSet<>();
    NoOpMemoryTrimmableRegistry memoryTrimRegistryInstance = NoOpMemoryTrimmableRegistry.getInstance();
    MemoryTrimmable memoryTrimmable = BizApplication::clearImageMemoryCaches;

    SimpleProgressiveJpegConfig imageDecoder = new SimpleProgressiveJpegConfig();
    // Pool sizes come from the PoolConfig defaults.
    PoolFactory mAshmemBitmapFactory =
        new PoolFactory(PoolConfig.newBuilder().build());

    OkHttpClientProvider okHttpClientProvider = new OkHttpClientProvider(this);
    // Both the main and the small-image disk caches use a default DiskCacheConfig for this
    // context. Memory cache limits come from ImageCacheParamsSupplier, and network fetches go
    // through the client from OkHttpClientProvider.
    ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this);
    builder.setNetworkFetcher(new OkHttpNetworkFetcher(okHttpClientProvider.getClient()));
    builder.setRequestListeners(requestListeners);
    builder.setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this).build());
    builder.setBitmapMemoryCacheParamsSupplier(Preconditions.checkNotNull(new ImageCacheParamsSupplier(this)));
    builder.setIsPrefetchEnabledSupplier(BizApplication::alwaysTrue);
    builder.setMemoryTrimmableRegistry(memoryTrimRegistryInstance);
    // Downsampling lets decoding shrink images toward the requested size rather than only resizing
    // them afterwards.
    builder.setDownsampleEnabled(true);
    builder.setPoolFactory(mAshmemBitmapFactory);
    builder.setProgressiveJpegConfig(imageDecoder);
    builder.setSmallImageDiskCacheConfig(DiskCacheConfig.newBuilder(this).build());
    KwaiImg.initialize(this, builder.build());

    // The cached login is loaded before the token refresh and before the push and KwaiAB setup
    // below read login state.
    LoginManager.SingletonHolder.getInstance().loadLoginCache();
    LoginManager.SingletonHolder.getInstance().refreshToken2();

    // Each PushConfig getter reads SharedStorage or LoginManager on every call, so a changed
    // preference is seen on the next call.
    PushManager.SingletonHolder.getInstance().initialize(this, new PushConfig() {
      @Override
      public EventListener.Factory getOkHttpBuilder() {
        return NetCostEventListener.FACTORY;
      }

      @Override
      public boolean isPushEnabled() {
        return SharedStorage.getInstance().getBoolean("push_is_enable");
      }

      @Override
      public boolean isPullEnabled() {
        // Pulling messages needs both the preference and a logged-in user.
        return SharedStorage.getInstance().getBoolean("push_is_message_enable")
            && LoginManager.SingletonHolder.getInstance().isLoggedIn();
      }

      @Override
      public boolean isContentPushEnabled() {
        return SharedStorage.getInstance().getBoolean("push_is_content_enable");
      }

      @Override
      public String getAppKey() {
        return RpcServiceHelper.getBaseUrl();
      }

      @Override
      public String getAppId() {
        return ScreenSize.getDeviceId();
      }

      @Override
      public String getChannel() {
        // For example, Android release "13" gives "COMICS_ANDROID_13".
        return "COMICS_ANDROID_" + Build.VERSION.RELEASE;
      }

      @Override
      public Class<?> getMainActivityClass() {
        return HomeActivity.class;
      }
    }, new PushRouter() {
      @Override
      public Intent buildIntent(String messageId) {
        Intent intent = new Intent(BizApplication.this, DispatcherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_from_push", true);
        // The attached PendingIntent is created by this app, so a receiver can read its creator
        // package.
        intent.putExtra("push_sender", PendingIntent.getActivity(
            BizApplication.this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        // The message id is sent as the "uri" extra only when it is not empty.
        if (!TextUtils.isEmpty(messageId)) {
          intent.putExtra("uri", messageId);
        }
        return intent;
      }

      @Override
      public int resolveNotificationId(int notificationId, PushMessage pushMessage) {
        if (TextUtils.isEmpty(pushMessage.getId()) || !pushMessage.getId().startsWith("prm")) {
          return notificationId;
        } else {
          if (TextUtils.isEmpty(pushMessage.getId())) {
            return 0;
          } else {
            String id = ImPushMessageHelper.parseMessageId(pushMessage.getId());
            if (TextUtils.isEmpty(id)) {
              return 0;
            } else {
              return ImPushMessageHelper.notificationId(id);
            }
          }
        }
      }
    });

    FlutterMain.startInitialization(this);

    // The device id and user id are set before init runs.
    KwaiAB.setDid(ScreenSize.getDeviceId());
    KwaiAB.setUserId(LoginManager.SingletonHolder.getInstance().getUserId2());
    KwaiAB.init(this);

    initImSdk();

    // Each ClipKit log call is forwarded to L at the matching level.
    ClipKit.setLogger(new ClipKitLogger() {
      @Override
      public void e(String tag, String msg, Throwable tr) {
        L.e(tag, msg, tr);
      }

      @Override
      public void v(String tag, String msg) {
        L.v(tag, msg);
      }

      @Override
      public void d(String tag, String msg) {
        L.d(tag, msg);
      }

      @Override
      public void i(String tag, String msg) {
        L.i(tag, msg);
      }
    });
    // ClipKitUtils.ensureInitialized runs before the manager's init and before the benchmark flag
    // is set. initialized becomes true only after the benchmark manager has its context.
    ClipKitManager clipKitManager = ClipKitManager.Holder.getInstance();
    ClipKitUtils.ensureInitialized();
    clipKitManager.init();
    BenchmarkManager benchmarkManager = BenchmarkManager.Holder.getInstance();
    benchmarkManager.context = getApplicationContext().getApplicationContext();
    ClipKitUtils.ensureInitialized();
    benchmarkManager.initialized.set(true);
  }

  public void initOnOtherProcess(String processName, int pid) {
    L.d("initOnOtherProcess", "initOnOtherProcess::" + processName);
    // Only a name of the form package name plus ":messagesdk" matches, e.g. "a.b:messagesdk" for
    // package "a.b"; any other secondary process gets no setup beyond the log line.
    if ((ScreenSize.getPackageName() + ":messagesdk").equals(processName)) {
      initAzeroth();
      initImSdk();
    }
  }

  /**
   * The supported message types are the listed mst values. Client log level is 11 in debug builds
   * and 0 otherwise, and MQTT log level is always 0.
   */
  private void initImSdk() {
    KwaiIMConfig.Builder builder = KwaiIMConfig.builder().supportMst(0, 10, 11, 12, 1, 2, 3, 4, 5, 6, 13,
        200);
    builder.instanceId = ScreenSize.getChannel();
    builder.appName = getString(R.string.kpn);
    builder.logDir = CacheDirs.getLogDir().getAbsolutePath();
    builder.cacheDir = CacheDirs.getFileDir().getAbsolutePath();
    builder.clientLogLevel = ScreenSize.isDebug() ? 11 : 0;
    builder.mqttLogLevel = 0;
    // The user agent is computed when the SDK calls the supplier, not when the config is built.
    builder.userAgentSupplier = () -> BizApplication.this.getUserAgent();
    KwaiIMConfig imConfig = builder.build();

    KwaiIMManager.getDefault().init(this, imConfig);

    // Release builds set the default backup host, backup IP, ports and image domain from
    // resources; debug builds leave them unchanged.
    if (!ScreenSize.isDebug()) {
      KwaiLinkDefaultServerInfo serverInfo = new KwaiLinkDefaultServerInfo();
      serverInfo.setDefaultBackupHost(getString(R.string.im_link_default_backup_host));
      serverInfo.addDefaultBackupIp(getString(R.string.im_link_default_backup_ip));
      serverInfo.setPortArray(getResources().getIntArray(R.array.im_link_ports));
      KwaiIMManager.getDefault().updateDefaultServerInfo(serverInfo);
      SdkConfig.picDomain = getString(R.string.im_pic_default_host);
    }
    ImConnectHelper.SingletonHolder.getInstance().registerConnectListener();
  }

  private String getUserAgent() {
    return SystemUtils.getUserAgent(getApplicationContext());
  }

  private void initAzeroth() {
    Azeroth.Holder.getInstance().init(new AzerothConfigFactory(BizApplication.this));
  }

  /**
   * Clears the pipeline's memory caches only for trims near the heap limit or for system low
   * memory, whether the app is in the foreground or background; other trim types do nothing.
   */
  private static void clearImageMemoryCaches(MemoryTrimType trimType) {
    if (MemoryTrimType.OnCloseToDalvikHeapLimit.equals(trimType)
        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.equals(trimType)
        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.equals(trimType)) {
      Fresco.getImagePipeline().clearMemoryCaches();
    }
  }

  /**
   * Boxed result for setIsPrefetchEnabledSupplier, which takes a Supplier of Boolean, so
   * prefetching is always enabled.
   */
  private static Boolean alwaysTrue() {
    return true;
  }

  /**
   * Each configuration change, such as a system locale switch, reapplies the language type from
   * LanguageHelper to the application.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    refreshLocale();
  }

  private void refreshLocale() {
    LanguageHelper.applyLanguage(BizApplication.this, LanguageHelper.getLanguageType(BizApplication.this));
  }

  /**
   * Stores the application and its start time in ScreenSize's static fields. elapsedRealtime
   * counts from boot, including sleep, so later time differences are not affected by wall-clock
   * changes.
   */
  @Override
  public void initAlways() {
    ScreenSize.application = this;
    ScreenSize.startTime = SystemClock.elapsedRealtime();
  }
}
