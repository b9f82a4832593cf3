/*
 * Declares an RPC service with one GET call on an empty path. Its Callback parameter is tagged
 * with the Main thread type, and the call returns an ICancelFeature handle.
 */
package com.kwai.android.foundation.crop.api;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Get;

public interface IEditServer extends IRpcService {
    @Get
    @Path("")
    ICancelFeature fetchEditOptions(@CallThreadType(ThreadType.Main) Callback callback);
}
