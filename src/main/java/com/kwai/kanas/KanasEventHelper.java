/*
 * Builds the shared header of each ClientLog.ReportEvent: identity, app, device, network,
 * location, experiments, SDK and safety fields, service params, time zone and session id. Values
 * come from three places: the global Azeroth config, the KanasConfig held by the ClientInfo, and
 * the state of Kanas.Holder.INSTANCE. Package info is cached statically across instances. The ISP
 * name and time zone label are cached per instance on the first buildReportEvent call, so later
 * builds reuse them. The static helpers build element and URL packages and map platform codes to
 * names, and need no instance.
 */
package com.kwai.kanas;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.kuaishou.protobuf.log.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.nano.ClientBase;
import com.kuaishou.protobuf.log.nano.ClientCommon;
import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kwai.kanas.model.ClientInfo;
import com.kwai.kanas.model.CommonParams;
import com.kwai.kanas.model.KanasConfig;
import com.kwai.kanas.model.ValueProvider;
import com.kwai.kanas.page.PageRecord;
import com.kwai.kanas.stats.ReportSummary;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.AzerothConfig;
import com.kwai.middleware.azeroth.utils.NetworkUtils;
import com.kwai.middleware.azeroth.utils.StringUtils2;
import com.kwai.middleware.azeroth.utils.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Builds {@link ClientLog} related model and provide some building util
 * functions.
 */
public final class KanasEventHelper {
  private static final Random random = new Random();
  /**
   * Shared by every helper instance and filled by getPackageInfo on the first successful lookup.
   * It stays null after a failed lookup, so the next call tries again.
   */
  private static PackageInfo cachedPackageInfo = null;
  private static final Pattern HEX_ID_PATTERN = Pattern.compile("^[0-9a-fA-F]{16}$");

  private Context context;
  private ClientInfo clientInfo;
  private KanasConfig config;
  /**
   * Once set it always contains a space, so it is never empty again. It is therefore computed once
   * per instance, and a later change of the device time zone does not show up in events.
   */
  private String timeZoneName;
  private LifecycleCallbacks lifecycleCallbacks;
  /**
   * Looked up on the first build. If the lookup returns null, it is tried again on the next build.
   */
  private String ispName;

  /**
   * Creates the helper with the client info.
   */
  KanasEventHelper(Context context, ClientInfo clientInfo, LifecycleCallbacks lifecycleCallbacks) {
    this.context = context;
    this.clientInfo = clientInfo;
    // Supplies location and AB test data. It is distinct from the Azeroth config that
    // buildReportEvent reads into a local variable of the same name.
    this.config = clientInfo.getConfig();
    this.lifecycleCallbacks = lifecycleCallbacks;
    context.getSharedPreferences(
        "KanasSharedPreference",
        Context.MODE_PRIVATE);
  }

  /**
   * Build {@link ClientLog.ReportEvent} with common params, but without
   * anything else.
   */
  public ClientLog.ReportEvent buildReportEvent(CommonParams commonParams) {
    ClientLog.ReportEvent reportEvent = new ClientLog.ReportEvent();

    ClientCommon.CommonPackage commonPackage = new ClientCommon.CommonPackage();
    ClientBase.IdentityPackage identityPackage = new ClientBase.IdentityPackage();
    // This local config shadows the field, so the KanasConfig is reached later through
    // this.config.
    AzerothConfig config = Azeroth.Holder.getInstance().getConfig();

    // User and global ids become "" when null, while device id and iuId are copied from ClientInfo
    // as they are.
    identityPackage.userId = StringUtils2.emptyIfNull(config.getUserId());
    identityPackage.deviceId = clientInfo.getDeviceId();
    identityPackage.iuId = clientInfo.getIuId();

    identityPackage.globalId = StringUtils2.emptyIfNull(config.getGlobalId());

    commonPackage.identityPackage = identityPackage;

    ClientCommon.AppPackage appPackage = new ClientCommon.AppPackage();

    PackageInfo packageInfo = getPackageInfo(context);
    // When the package lookup failed, the event still carries versionName "" and versionCode 0
    // rather than being dropped.
    appPackage.versionName = (packageInfo != null) ? StringUtils2.emptyIfNull(packageInfo.versionName) : "";
    appPackage.versionCode = (packageInfo != null) ? packageInfo.versionCode : 0;

    AzerothConfig appConfig = Azeroth.Holder.getInstance().getConfig();

    appPackage.channel = StringUtils2.emptyIfNull(appConfig.getChannel());
    appPackage.language = Locale.getDefault().getLanguage();
    appPackage.platform = clientInfo.getPlatform();

    // productName() must be non-null here, because a switch on a String throws
    // NullPointerException for null. Known names map to codes 1 to 17, and any other name maps to
    // 0, e.g. "NEBULA" gives 13 and "FOO" gives 0.
    switch (appConfig.productName()) {
      case "KUAISHOU":
        appPackage.product = 1;
        break;
      case "KUAISHOU_GAME_EXTENSION":
        appPackage.product = 2;
        break;
      case "KUAISHOU_LIVE_MATE":
        appPackage.product = 3;
        break;
      case "KUAISHOU_VIDEO_EDITOR":
        appPackage.product = 4;
        break;
      case "COSMICVIDEO":
        appPackage.product = 5;
        break;
      case "GETKWAI":
        appPackage.product = 6;
        break;
      case "DOUTIAN":
        appPackage.product = 7;
        break;
      case "WEB_GAME":
        appPackage.product = 8;
        break;
      case "ACFUN_APP":
        appPackage.product = 9;
        break;
      case "ACFUN_WEB":
        appPackage.product = 10;
        break;
      case "GAME_DOUDIZHU":
        appPackage.product = 11;
        break;
      case "WECHAT_SMALL_APP":
        appPackage.product = 12;
        break;
      case "NEBULA":
        appPackage.product = 13;
        break;
      case "KWAI_GAME_LIVE_PLUGIN":
        appPackage.product = 14;
        break;
      case "ACFUN_GAME_CENTER":
        appPackage.product = 15;
        break;
      case "GAME_DIANDIANXIAO":
        appPackage.product = 16;
        break;
      case "THANOS":
        appPackage.product = 17;
        break;
      default:
        appPackage.product = 0;
    }
    // The raw name is sent as well, so an unknown product (code 0) can still be told apart.
    appPackage.productName = StringUtils2.emptyIfNull(appConfig.productName());
    appPackage.packageName = context.getPackageName();
    commonPackage.appPackage = appPackage;

    ClientBase.DevicePackage devicePackage = new ClientBase.DevicePackage();
    // This is the API level as text, e.g. "29", not the release name.
    devicePackage.osVersion = String.valueOf(Build.VERSION.SDK_INT);
    // Built as MANUFACTURER(MODEL); e.g. manufacturer "abc" and model "x1" give "abc(x1)".
    devicePackage.model = Build.MANUFACTURER + "(" + Build.MODEL + ")";
    commonPackage.devicePackage = devicePackage;

    ClientBase.NetworkPackage networkPackage = new ClientBase.NetworkPackage();
    // The IP is always sent empty.
    networkPackage.ip = "";
    // Network type codes: 1 offline, 0 no active network, 2 wifi,
    // 5/4/3 for 2g/3g/4g, 6 other mobile.
    if (NetworkUtils.isNetworkConnected(context)) {
      // Being connected without an active NetworkInfo gives code 0, which differs from code 1 for
      // being offline.
      if (NetworkUtils.getActiveNetworkInfo(context) == null) {
        networkPackage.type = 0;
      } else {
        if (NetworkUtils.isWifiConnected(context)) {
          networkPackage.type = 2;
        } else {
          // The codes run backwards against the generation. For example,
          // TelephonyManager.NETWORK_TYPE_LTE gives "4g" and so 3, while a type missing from the
          // table gives "" and so 6.
          switch (mobileNetworkGeneration(NetworkUtils.getMobileNetworkType(context))) {
            case "2g":
              networkPackage.type = 5;
              break;
            case "3g":
              networkPackage.type = 4;
              break;
            case "4g":
              networkPackage.type = 3;
              break;
            default:
              networkPackage.type = 6;
          }
        }
      }
    } else {
      networkPackage.type = 1;
    }
    if (ispName == null) {
      ispName = NetworkUtils.getIspName(context);
    }
    networkPackage.isp = StringUtils2.emptyIfNull(ispName);
    commonPackage.networkPackage = networkPackage;

    // The location package is attached even when the config has no location; its fields then keep
    // their default values.
    ClientBase.LocationPackage locationPackage = new ClientBase.LocationPackage();
    ReportSummary location = this.config.location();
    if (location != null) {
      locationPackage.country = StringUtils2.emptyIfNull(location.country);
      locationPackage.province = StringUtils2.emptyIfNull(location.province);
      locationPackage.city = StringUtils2.emptyIfNull(location.city);
      locationPackage.county = StringUtils2.emptyIfNull(location.county);
      locationPackage.street = StringUtils2.emptyIfNull(location.street);
      locationPackage.latitude = location.latitude;
      locationPackage.longitude = location.longitude;
    }
    commonPackage.locationPackage = locationPackage;

    // This is never null; with no AB config it is an empty array.
    commonPackage.experiment = buildExperiments();

    commonPackage.sdkVersion = "2.7.7.1";
    // Falls back to an empty safety id.
    commonPackage.safetyId = ValueUtils.withDefault(Kanas.Holder.INSTANCE.state.getSafetyId(),
        (ValueProvider<String>) () -> "").get();
    commonPackage.styleType = Kanas.Holder.INSTANCE.state.getStyleType().get();

    reportEvent.commonPackage = commonPackage;

    // With null commonParams, the service name, sub-biz and needEncrypt keep their default values.
    if (commonParams != null) {
      reportEvent.commonPackage.serviceName = StringUtils2.emptyIfNull(commonParams.getServiceName());
      reportEvent.commonPackage.subBiz = StringUtils2.emptyIfNull(commonParams.getSubBiz());
      reportEvent.commonPackage.needEncrypt = commonParams.isNeedEncrypt();
    }

    // Example: a short name "CST" with ID "Asia/Shanghai" gives "CST Asia/Shanghai". If the
    // display name throws, tzName stays "" and the label becomes " Asia/Shanghai".
    if (StringUtils2.isEmpty((CharSequence) timeZoneName)) {
      TimeZone timeZone = TimeZone.getDefault();
      String tzName = "";
      try {
        tzName = timeZone.getDisplayName(false, TimeZone.SHORT);
      } catch (AssertionError | Exception ex) {
        Log.e("KanasEventHelper", "TimeZone displayName get failed", ex);
        Kanas.Holder.INSTANCE.state.reportError();
      }
      timeZoneName = tzName + " " + timeZone.getID();
    }

    reportEvent.timeZone = timeZoneName;
    // Read on each build, so events pick up the session that lifecycleCallbacks holds at that
    // moment.
    reportEvent.sessionId = lifecycleCallbacks.sessionId;

    return reportEvent;
  }

  /**
   * Build a {@link ClientEvent.ElementPackage}.
   */
  public static ClientEvent.ElementPackage buildElementPackage(String name,
      String params) {
    // The action name is stored as given, even if null; only params is defaulted to "".
    ClientEvent.ElementPackage elementPackage = new ClientEvent.ElementPackage();
    elementPackage.action = name;
    elementPackage.params = StringUtils2.emptyIfNull(params);
    return elementPackage;
  }

  /**
   * Build a {@link ClientEvent.UrlPackage} from a page record.
   */
  public static ClientEvent.UrlPackage buildUrlPackage(PageRecord pageRecord) {
    // A null record yields a null package, so callers must accept null.
    if (pageRecord == null) {
      return null;
    }
    ClientEvent.UrlPackage urlPackage = new ClientEvent.UrlPackage();
    urlPackage.page = pageRecord.name;
    // The page identity is the record's UUID as a string. pageRecord.uuid must be non-null, or
    // toString throws.
    urlPackage.identity = pageRecord.uuid.toString();
    urlPackage.params = StringUtils2.emptyIfNull(pageRecord.getParams());
    urlPackage.pageType = pageRecord.getPageType();
    return urlPackage;
  }

  /**
   * "2g", "3g" or "4g" for a TelephonyManager network type, "" for any other.
   */
  private static String mobileNetworkGeneration(int networkType) {
    switch (networkType) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return "2g";
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return "3g";
      // Only LTE counts as 4g. Any newer type falls to "", which buildReportEvent reports as code
      // 6.
      case TelephonyManager.NETWORK_TYPE_LTE:
        return "4g";
      default:
        return "";
    }
  }

  /**
   * Return the cached package info, loading it on first use.
   */
  private static PackageInfo getPackageInfo(Context context) {
    try {
      // On NameNotFoundException the stack trace is printed and null is returned, which makes the
      // caller fall back to empty version fields.
      if (cachedPackageInfo == null) {
        cachedPackageInfo = context.getPackageManager()
            .getPackageInfo(context.getPackageName(), 0);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return cachedPackageInfo;
  }

  /**
   * Build experiments from the AB test config.
   */
  private ClientBase.Experiment[] buildExperiments() {
    List<ClientBase.Experiment> experimentList = new ArrayList<>();
    // Experiments keep the iteration order of the returned map, one entry per key, with the value
    // copied unchanged.
    Map<String, String> configs = config.abTestConfig();
    if (configs != null) {
      for (Map.Entry<String, String> entry : configs.entrySet()) {
        ClientBase.Experiment experiment = new ClientBase.Experiment();
        experiment.name = entry.getKey();
        experiment.value = entry.getValue();
        experimentList.add(experiment);
      }
    }
    return experimentList.toArray(new ClientBase.Experiment[0]);
  }



  /**
   * Build a platform name accordingly.
   *
   * @param platform platform of KanasEvent
   * @return the name of KanasEvent Platform
   */
  public static String platformName(int platform) {
    switch (platform) {
      case 0:
        return "UNKNOWN_PLATFORM";
      case 1:
        return "ANDROID_PHONE";
      case 2:
        return "ANDROID_PAD";
      case 3:
        return "IPHONE";
      case 4:
        return "IPAD";
      case 5:
        return "WINDOWS_PC";
      case 6:
        return "ANDROID_PHONE_H5";
      case 7:
        return "IPHONE_H5";
      case 8:
        return "OUTSIDE_ANDROID_H5";
      case 9:
        return "OUTSIDE_IOS_H5";
      case 10:
        return "PC_WEB";
      // Codes outside 0 to 10 give an empty string, e.g. 11 gives "".
      default:
        return "";
    }
  }

}
