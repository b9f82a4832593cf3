/*
 * Declares one GET download endpoint in two forms, which share the partial-file deserializer, the
 * file logic recognizer and the partial-content interceptor. The asynchronous form returns a
 * cancel handle and delivers progress and the result on the main thread. The synchronous form
 * returns a SyncResult holding the file. In both forms the request path comes from the path
 * argument.
 */
package xyz.fenverio.lolita.framework.image.download.api;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.SyncResult;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Deserializer;
import com.android.kwai.foundation.network.core.annotation.Interceptor;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.ParameterPath;
import com.android.kwai.foundation.network.core.annotation.Sync;
import com.android.kwai.foundation.network.core.annotation.method.Get;

import java.io.File;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.FileLogicRecognize;

public interface IDownloadService extends IRpcService {
    @Get
    @Deserializer(PartialFileDeserializer.class)
    @LogicRecognize(FileLogicRecognize.class)
    @Interceptor(PartialContentInterceptor.class)
    ICancelFeature download(@ParameterPath String path,
                            @CallThreadType(ThreadType.Main) ResponseProgressListener progressListener,
                            @CallThreadType(ThreadType.Main) Callback<File> callback);


    /**
     * Blocking form, so callers such as ImageDownloader invoke it from a background thread.
     */
    @Get
    @Sync(File.class)
    @Deserializer(PartialFileDeserializer.class)
    @LogicRecognize(FileLogicRecognize.class)
    @Interceptor(PartialContentInterceptor.class)
    SyncResult<File> download(@ParameterPath String path);
}
