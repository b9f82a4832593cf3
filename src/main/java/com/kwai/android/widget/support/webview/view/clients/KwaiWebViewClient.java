/*
 * Customizes WebView behaviour for a KwaiWebView: requests to a reserved local-image host are
 * answered from device files, navigation outside the view's white list is blocked, and some SSL
 * errors are let through only for certificates whose SHA-256 digest is in a pinned list. The
 * WebView drives the callbacks: onPageStarted records the page URI, the intercept and override
 * methods look at each request URI, and onReceivedSslError delegates to isSSLCertOk. isSSLCertOk
 * reads hex hashes installed by setTrustCertSha256List or appendTrustCertSha256List, so hashes
 * must be set before such a page loads or that load is cancelled.
 */
package com.kwai.android.widget.support.webview.view.clients;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.utils.L;

import com.kwai.android.widget.R;
import com.kwai.android.widget.support.dialog.KwaiDialog;
import com.kwai.android.widget.support.webview.view.KwaiWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Webview通用WebViewClient
 * <ul>
 * 功能
 * <li>统一白名单控制新开webview</li>
 * <li>统一ssl错误处理</li>
 * </ul>
 */
public class KwaiWebViewClient extends WebViewClient {
    /**
     * Requests whose URI authority equals this string exactly are served from a local file; the
     * authority includes any port, so the host with a port will not match.
     */
    public static final String H5_IMG_LOAD_LOCAL_HOST = "kwai.localimgfile.com";

    // webview所在activity
    private BaseActivity mWebViewActivity;
    // webview本身
    private KwaiWebView mKwaiWebView;
    // 当前页面的uri
    private Uri mCurrentpageUri;
    // 保存信任证书的摘要
    private List<String> mTrustCertSha256List = new ArrayList<>();

    /**
     * Both references are kept for the client's lifetime; the web view supplies the white-list
     * check used by both URL override methods.
     */
    public KwaiWebViewClient(BaseActivity activity, KwaiWebView webView) {
        mWebViewActivity = activity;
        mKwaiWebView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Null until the first page starts, so getCurrentPageUri returns null before then.
        mCurrentpageUri = Uri.parse(url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            Uri requestUrl = request.getUrl();
            // The URI path is taken as an absolute file path on the device, for example an
            // authority of kwai.localimgfile.com and a path of /sdcard/a.png reads /sdcard/a.png.
            String host = requestUrl.getAuthority();
            if (H5_IMG_LOAD_LOCAL_HOST.equals(host)) {
                String path = requestUrl.getPath();
                if (!TextUtils.isEmpty(path)) {
                    try {
                        // Canonicalizing resolves any dot segments and symbolic links before the
                        // file is checked; an IOException here falls to the outer catch.
                        File file = new File(path).getCanonicalFile();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Decodes only the header, so the MIME check costs no pixel allocation; a
                        // non-image or missing file leaves outMimeType null and no response is
                        // built.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getPath(), opts);
                        if (opts.outMimeType != null && opts.outMimeType.startsWith("image/")) {
                            FileInputStream fis = new FileInputStream(file);
                            // Every accepted image is labelled image/jpg whatever its real type;
                            // the WebView owns and closes the stream.
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
                        }
                    } catch (FileNotFoundException ex) {
                        L.e("Webview_intercept", "图片资源请求错误:" + path);
                    }
                }
            }
        } catch (Exception ex) {
            L.e("Webview_intercept", "图片资源请求错误");
        }
        // Any non-matching host, empty path or failure falls back to the default WebView handling.
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * 拦截webview的url
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL, so only URLs the web view's white
        // list accepts are loaded here.
        return !mKwaiWebView.inTheWhiteList(Uri.parse(url));
    }

    /**
     * 拦截webview的url
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Same rule as the String overload, used on Lollipop and later where the WebView passes a
        // request object.
        return !mKwaiWebView.inTheWhiteList(request.getUrl());
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        if (error.getPrimaryError() == SslError.SSL_INVALID || error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
            // 证书无效或不受信任时，只有信任证书才继续，否则取消加载
            SslCertificate cert = error.getCertificate();
            // With an empty pinned list this is always false, so the load is cancelled.
            boolean isCertOk = isSSLCertOk(cert);
            if (isCertOk) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        } else {
            // Other primary errors, such as an expired or not-yet-valid certificate or a host
            // mismatch, are cancelled without checking the pinned list.
            handler.cancel();
        }
    }

    /**
     * ssl错误弹框提示用户
     */
    private void showDialog(final SslErrorHandler handler) {
        try {
            new KwaiDialog.Builder(mWebViewActivity)
                    .content(mWebViewActivity.getString(R.string.dialog_ssl_error_content))
                    .negativeButton(mWebViewActivity.getString(R.string.dialog_cancel_text_btn), new KwaiDialog.onNegativeListener() {
                        @Override
                        public void onNegative(Dialog dialog) {
                            handler.cancel();
                            dialog.dismiss();
                        }
                    })
                    .positiveButton(mWebViewActivity.getString(R.string.dialog_continue_btn_text), new KwaiDialog.onPositiveListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            handler.proceed();
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 校验证书是否可信
     */
    public boolean isSSLCertOk(SslCertificate cert) {
        // Iterates over a copy, so appends or a replaced list during the loop do not affect it.
        List<String> trustCertHashList = new ArrayList<>(mTrustCertSha256List);

        for (String trustCertHash : trustCertHashList) {
            // A blank hash gives null, and Arrays.equals with null is false, so blank entries
            // never match.
            byte[] targetDigest = hexToBytes(trustCertHash);
            Bundle bundle = SslCertificate.saveState(cert);
            if (bundle != null) {
                byte[] bytes = bundle.getByteArray("x509-certificate");
                if (bytes != null) {
                    try {
                        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                        Certificate caCert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                        // The digest covers the whole encoded certificate, so each pinned hash
                        // must be 64 hex characters of that SHA-256 value.
                        byte[] digest = sha256.digest(caCert.getEncoded()); //sha256digest
                        if (Arrays.equals(digest, targetDigest)) {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    /**
     * HexString ---> bytes
     */
    public byte[] hexToBytes(String strBytes) {
        if (null == strBytes || strBytes.trim().length() == 0) {
            return null;
        }
        // Each two characters become one byte, and an odd trailing character is ignored; for
        // example "0aff" gives two bytes, 10 and (byte)255, which is -1.
        byte[] bytes = new byte[strBytes.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            String subStr = strBytes.substring(2 * i, 2 * i + 2);
            // Upper and lower case hex both parse; a non-hex pair throws NumberFormatException to
            // the caller.
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    /**
     * 获取当前加载页的地址
     */
    public Uri getCurrentPageUri() {
        return mCurrentpageUri;
    }

    public List<String> getTrustCertSha256List() {
        // Returns the live list, so changes made by the caller change the trusted set directly.
        return mTrustCertSha256List;
    }

    /**
     * 用于设置需要信任的证书hash列表
     */
    public void setTrustCertSha256List(List<String> trustCertHashList) {
        // A null argument leaves the current list in place; a null element inside the list throws.
        if (trustCertHashList == null) {
            return;
        }

        List<String> certHashList = new ArrayList<>();

        for (String certHash : trustCertHashList) {
            // Whitespace is removed so formatted hashes compare correctly, for example " AB CD\n"
            // becomes "ABCD"; case is kept.
            certHash = certHash.replaceAll("\\n", "");
            certHash = certHash.replaceAll("\\r", "");
            certHash = certHash.replaceAll("\\t", "");
            certHash = certHash.replaceAll(" ", "");
            certHash = certHash.trim();
            certHashList.add(certHash);
        }

        // The reference is replaced rather than changed in place, so lists obtained earlier from
        // the getter no longer affect checks.
        mTrustCertSha256List = certHashList;
    }

    /**
     * 增加信任证书Hash
     */
    public void appendTrustCertSha256List(String trustCertHash) {
        // Cleaned the same way as in the setter; a null argument throws, and duplicates are added
        // again.
        trustCertHash = trustCertHash.replaceAll("\\n", "");
        trustCertHash = trustCertHash.replaceAll("\\r", "");
        trustCertHash = trustCertHash.replaceAll("\\t", "");
        trustCertHash = trustCertHash.replaceAll(" ", "");
        trustCertHash = trustCertHash.trim();
        mTrustCertSha256List.add(trustCertHash);
    }
}
