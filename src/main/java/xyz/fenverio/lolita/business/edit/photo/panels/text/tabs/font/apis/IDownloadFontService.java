/*
 * Declares the GET call that fetches one font file by relative path, with success judged by
 * FileLogicRecognize.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Deserializer;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.ParameterPath;
import com.android.kwai.foundation.network.core.annotation.method.Get;

import java.io.File;

public interface IDownloadFontService extends IRpcService {
    /**
     * The path is relative to the base URL the service is created with. FontDeserializer handles
     * the body, which reaches the callback as a File on the main thread. The returned handle can
     * cancel the request.
     */
    @Deserializer(FontDeserializer.class)
    @LogicRecognize(FileLogicRecognize.class)
    @Get
    ICancelFeature downloadFont(
            @ParameterPath String path,
            @CallThreadType(ThreadType.Main) Callback<File> callback);
}
