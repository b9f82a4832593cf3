/*
 * Sets up the FileDownloader library at app start so it opens connections through OkHttp. The
 * client has a 10000 ms connect timeout, a read timeout of 0 (OkHttp treats that as no timeout)
 * and a pool keeping up to 6 idle connections for 60000 ms. It also retries on connection failure
 * and adds a ConvertToIOExceptionInterceptor.
 */
package com.kwai.imsdk.modules;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.kwai.imsdk.internal.e.ConnectionHolder;
import com.kwai.imsdk.internal.e.OkHttpDownloadConnection.OkHttpConnectionFactory;
import com.kwai.imsdk.internal.util.ConvertToIOExceptionInterceptor;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public final class DownloadLoaderImpl implements DownloadLoader {
  /**
   * These fields are static, so each new instance replaces the listener and connection map shared
   * by all instances.
   */
  private static FileDownloadSampleListener downloader;
  private static SparseArray<ConnectionHolder.ConnectionBase> connections;

  public DownloadLoaderImpl() {
    downloader = new DownloaderImpl();
    connections = new SparseArray<ConnectionHolder.ConnectionBase>();
  }

  public void init(Context context) {
    // The context is cast to Application, so init must get the application object; any other
    // Context subclass throws ClassCastException.
    com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker builder =
        FileDownloader.setupOnApplicationOnCreate((Application)context);
    OkHttpClient.Builder okHttpBuilder = (new OkHttpClient.Builder()).connectTimeout(10000L, TimeUnit.MILLISECONDS).addInterceptor(new ConvertToIOExceptionInterceptor()).readTimeout(0L, TimeUnit.MILLISECONDS);
    okHttpBuilder.connectionPool(new ConnectionPool(6, 60000L, TimeUnit.MILLISECONDS));
    okHttpBuilder.retryOnConnectionFailure(true);
    builder.connectionCreator(new OkHttpConnectionFactory(okHttpBuilder));
  }

  static final class DownloaderImpl extends FileDownloadSampleListener {
    private static final ConnectionHolder.ConnectionBase EMPTY_CONNECTION = new ConnectionHolder.ConnectionBase() {
    };

    private DownloaderImpl() {
    }
  }

}
