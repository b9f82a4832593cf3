/*
 * Supplies the configuration objects that a middleware library requests: a network config that
 * wraps a builder given a parameter provider, and an anonymous config that answers with the
 * application, device id, channel, a string resource and fields of the stored login. The network
 * config is the test variant when ScreenSize.isTestMode() is true and the release variant
 * otherwise. Each token-related getter re-reads and re-parses the stored login JSON on every call,
 * so the values follow the latest saved login without any cached state.
 */
package xyz.fenverio.lolita.memes.azeroth

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage
import com.google.gson.Gson
import com.kwai.middleware.azeroth.b.b as ArrayUtils
import com.kwai.video.clipkit.b.f as HardwareUtils
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean
import xyz.fenverio.lolita.framework.data.device.ScreenSize
import xyz.fenverio.lolita.memes.R

/**
 * The constructor accepts any Context, but m() casts it to Application, so it must receive the
 * Application itself or m() throws a ClassCastException.
 */
class AzerothConfigFactory constructor(private val applicationContext: Context) : com.kwai.middleware.azeroth.configs.e {

  override fun c(): com.kwai.middleware.azeroth.network.e {
    val builder = com.kwai.middleware.azeroth.network.d()
    builder.a(
        AzerothParamsProvider())

    // Both variants return the same builder from d(); only TestNetworkConfig also overrides b() to
    // return false and a() to return a one-element host list.
    return if (ScreenSize.isTestMode()) TestNetworkConfig(builder) else ReleaseNetworkConfig(
        builder)
  }

  override fun a(): com.kwai.middleware.azeroth.configs.d {
    return object : com.kwai.middleware.azeroth.configs.b() {

      override fun m(): Application {
        return applicationContext as Application
      }

      override fun o(): String {
        return ScreenSize.getDeviceId()
      }

      /**
       * Falls back to an empty string when no login is stored, the JSON fails to parse, or
       * infraToken or the field is null; r(), u() and s() follow the same pattern.
       */
      override fun t(): String {
        val loginBean = loadLoginBean()
        return loginBean?.infraToken?.serviceToken ?: ""
      }

      override fun r(): String {
        val loginBean = loadLoginBean()
        return loginBean?.infraToken?.userId ?: ""
      }

      override fun q(): String {
        return ScreenSize.getChannel()
      }

      override fun u(): String {
        val loginBean = loadLoginBean()
        return loginBean?.infraToken?.serviceSecurity ?: ""
      }

      override fun s(): String {
        val loginBean = loadLoginBean()
        return loginBean?.infraToken?.serviceId ?: ""
      }

      override fun p(): String {
        return ""
      }

      override fun n(): String {
        return applicationContext.getString(R.string.kpn)
      }
    }
  }

  internal class ReleaseNetworkConfig(networkBuilder: com.kwai.middleware.azeroth.network.d) : com.kwai.middleware.azeroth.network.e {

    private val networkBuilder: com.kwai.middleware.azeroth.network.d

    init {
      this.networkBuilder = networkBuilder
    }

    override fun d(): com.kwai.middleware.azeroth.network.d? {
      return networkBuilder
    }
  }

  internal class TestNetworkConfig(networkBuilder: com.kwai.middleware.azeroth.network.d) : com.kwai.middleware.azeroth.network.e {

    private val networkBuilder: com.kwai.middleware.azeroth.network.d

    init {
      this.networkBuilder = networkBuilder
    }

    override fun b(): Boolean {
      return false
    }

    override fun a(): List<String>? {
      return ArrayUtils.a("dev-backend.example")
    }

    override fun d(): com.kwai.middleware.azeroth.network.d? {
      return networkBuilder
    }
  }

  private class AzerothParamsProvider : com.kwai.middleware.azeroth.network.b {

    override fun a(): Map<String, String>? {
      return HardwareUtils.a()
    }
  }

  companion object {

    /**
     * A missing key reads as the empty default and skips parsing; malformed JSON is printed as a
     * stack trace and yields null instead of propagating.
     */
    fun loadLoginBean(): LoginBean? {
      val storage = SharedStorage.getInstance()
      val s = storage.getStringOrDefault("LOGIN_INFO_CACHE_KEY", "")
      if (!TextUtils.isEmpty(s)) {
        try {
          val gson = Gson()
          return gson.fromJson(s, LoginBean::class.java)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      return null
    }
  }
}
