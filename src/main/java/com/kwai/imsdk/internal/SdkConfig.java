/*
 * Holds the SDK's URL settings. Static helpers derive scheme and host from the base URL and
 * classify local or uploadable uris. An instance holds the current ResourceConfig and the list of
 * download hosts. applyResourceConfig replaces both under the instance lock, and the resolve
 * methods read the config under the same lock and fill a rule's URL template through fill. Until a
 * config is applied, ruleFor finds nothing, so resolveUrl returns null and resolveUrls returns an
 * empty list.
 */
package com.kwai.imsdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.config.HardCodeResourceRule;
import com.kwai.imsdk.internal.config.ResourceConfig;
import com.kwai.imsdk.internal.config.ResourceRule;
import com.kwai.imsdk.internal.uri.KsUri;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's HTTP settings and resource (download URL) rules. The base URL of the app's backend
 * comes from the system property "lolita.base.url"; uploads go to the same host. A resource uri
 * "ks://{resourceId}/{type}" resolves through the rule of its type: the URL template's
 * {RESOURCE_ID} is the id and {w}/{h} the wanted size.
 */
public final class SdkConfig {
    /**
     * Used whenever no base URL property is set, or when the base URL yields no scheme or host.
     */
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1";
    private static final String KEY_RESOURCE_CONFIG = "key_im_resource_config";

    /**
     * Host of the app's pictures; the app sets it from its resources.
     */
    public static String picDomain;

    public final Context context;
    public final SharedPreferences preferences;
    /**
     * Parses the resource config JSON; a Gson instance can be shared between threads.
     */
    public final Gson jsonParser = new Gson();
    /**
     * Download hosts, the defaults first.
     */
    public final List<String> resourceServers = new ArrayList<>();
    /**
     * Version of the resource config held, sent when asking the server for a newer one.
     */
    public int resourceConfigVersion;
    /**
     * Whether the server is asked for the resource config.
     */
    public boolean fetchRemoteResourceConfig;
    /**
     * Current config, read and replaced only inside synchronized methods; null until the first
     * apply.
     */
    private ResourceConfig resourceConfig;

    public SdkConfig(Context context, int resourceConfigVersion, boolean fetchRemoteResourceConfig) {
        this.context = context;
        // applyResourceConfig stores the config text in this file under KEY_RESOURCE_CONFIG.
        this.preferences = context.getSharedPreferences("IMSDK_CONFIG", Context.MODE_PRIVATE);
        this.resourceConfigVersion = resourceConfigVersion;
        this.fetchRemoteResourceConfig = fetchRemoteResourceConfig;
    }

    /**
     * Without a trailing slash, as the SDK appends paths with their own.
     */
    public static String getBaseUrl() {
        String url = System.getProperty("lolita.base.url", DEFAULT_BASE_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getDefaultScheme() {
        return Uri.parse(DEFAULT_BASE_URL).getScheme();
    }

    public static String getDefaultHost() {
        return Uri.parse(DEFAULT_BASE_URL).getHost();
    }

    public static String getUploadScheme() {
        String scheme = Uri.parse(getBaseUrl()).getScheme();
        // Falls back to the default scheme when the base URL has none, e.g. when it is a bare host
        // name.
        return scheme != null ? scheme : getDefaultScheme();
    }

    /**
     * The upload host with its port, when the base URL names one.
     */
    public static String getUploadHost() {
        Uri uri = Uri.parse(getBaseUrl());
        if (uri.getHost() == null) {
            return getDefaultHost();
        }
        return uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
    }

    /**
     * A file path or file: uri.
     */
    public static boolean isLocalFile(String uri) {
        return !TextUtils.isEmpty(uri) && (uri.startsWith("/") || uri.startsWith("file:"));
    }

    /**
     * A uri whose content is on the device (file: or content:), or a plain path.
     */
    public static boolean isLocalUri(String uri) {
        return isLocalFile(uri) || (!TextUtils.isEmpty(uri) && uri.startsWith("content:"));
    }

    /**
     * An upload uri that is not yet a ks:// resource still has to be uploaded.
     */
    public static boolean needsUpload(String uploadUri) {
        return !KsUri.isKsUri(uploadUri);
    }

    /**
     * Applies a config in JSON (also when given as a JSON string holding the JSON) and keeps it for
     * the next start. Malformed JSON is ignored.
     */
    public void applyResourceConfig(String json) {
        try {
            String text = json;
            // A JSON document sent as a quoted string is unwrapped first, so the text that is
            // stored and parsed is always the inner JSON.
            if (text != null && text.trim().startsWith("\"")) {
                text = JsonParser.parseString(text).getAsString();
            }
            ResourceConfig config = jsonParser.fromJson(text, ResourceConfig.class);
            if (config != null) {
                // The text is saved before the config is applied, and only once it has parsed into
                // a non-null config; a null input parses to null and changes nothing.
                preferences.edit().putString(KEY_RESOURCE_CONFIG, text).apply();
                applyResourceConfig(config);
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            MyLog.e("SdkConfig", e);
        }
    }

    public synchronized void applyResourceConfig(ResourceConfig config) {
        resourceConfig = config;
        // The list is rebuilt from scratch each time: defaults first, then each rule's URL host
        // not already listed. A null config leaves only the defaults.
        resourceServers.clear();
        resourceServers.addAll(getDefaultServers());
        if (config != null && config.rules != null) {
            for (ResourceRule rule : config.rules) {
                // Null rules, rules without a URL and URLs without a host are skipped.
                String host = rule == null || rule.mUrl == null ? null : Uri.parse(rule.mUrl).getHost();
                if (host != null && !resourceServers.contains(host)) {
                    resourceServers.add(host);
                }
            }
        }
    }

    /**
     * The backend host, and the app's picture host when it set one.
     */
    public List<String> getDefaultServers() {
        List<String> servers = new ArrayList<>();
        servers.add(getUploadHost());
        // The picture host is added only when it is set and differs from the upload host.
        if (!TextUtils.isEmpty(picDomain) && !servers.contains(picDomain)) {
            servers.add(picDomain);
        }
        return servers;
    }

    /**
     * The URL of the resource by the rule of its type (or the default rule), scaled when a size is
     * given; null when no rule applies.
     */
    public synchronized String resolveUrl(KsUri uri, Point size) {
        return fill(ruleFor(uri), uri, size);
    }

    /**
     * The URLs of the resource by the backup rules of its type.
     */
    public synchronized List<String> resolveUrls(KsUri uri, Point size) {
        List<String> urls = new ArrayList<>();
        for (ResourceRule rule : backupRules(uri)) {
            String url = fill(rule, uri, size);
            if (url != null) {
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * The URL of the resource on the app's backend itself.
     */
    public String resolveFallbackUrl(KsUri uri, Point size) {
        return fill(new HardCodeResourceRule(), uri, size);
    }

    /**
     * Every unscaled URL of the resource: its rule's, then the backup rules', then the backend's.
     */
    public synchronized List<String> resolveServers(KsUri uri) {
        List<String> urls = new ArrayList<>();
        // These URLs are unscaled because size is null. A missing rule adds nothing here, and the
        // backup URLs and then the backend URL follow in that order.
        String main = fill(ruleFor(uri), uri, null);
        if (main != null) {
            urls.add(main);
        }
        urls.addAll(resolveUrls(uri, null));
        urls.add(resolveFallbackUrl(uri, null));
        return urls;
    }

    private ResourceRule ruleFor(KsUri uri) {
        if (resourceConfig == null) {
            return null;
        }
        if (resourceConfig.rules != null) {
            for (ResourceRule rule : resourceConfig.rules) {
                // A rule matches when its mType equals uri.targetId, and the first match wins;
                // otherwise defaultRule is used, which may itself be null.
                if (rule != null && rule.mType == uri.targetId) {
                    return rule;
                }
            }
        }
        return resourceConfig.defaultRule;
    }

    private List<ResourceRule> backupRules(KsUri uri) {
        if (resourceConfig == null || resourceConfig.backupRules == null) {
            return new ArrayList<>();
        }
        // Backup rules are keyed by targetId as a string, e.g. 3 looks up "3"; a missing key gives
        // an empty list.
        List<ResourceRule> rules = resourceConfig.backupRules.get(String.valueOf(uri.targetId));
        return rules != null ? rules : new ArrayList<>();
    }

    private static String fill(ResourceRule rule, KsUri uri, Point size) {
        if (rule == null || rule.mUrl == null) {
            return null;
        }
        // Scaling needs both a size and a scale part on the rule; otherwise {w} and {h} are left
        // untouched.
        boolean scale = size != null && rule.mScalePart != null;
        String template = rule.selectUrl(false, scale);
        // For target "abc" and targetId 1, {RESOURCE_ID} becomes "abc/1"; a size of 200 by 100
        // then fills {w} with 200 and {h} with 100.
        String url = template.replace("{RESOURCE_ID}", uri.target + "/" + uri.targetId);
        if (scale) {
            url = url.replace("{w}", String.valueOf(size.x)).replace("{h}", String.valueOf(size.y));
        }
        return url;
    }
}
