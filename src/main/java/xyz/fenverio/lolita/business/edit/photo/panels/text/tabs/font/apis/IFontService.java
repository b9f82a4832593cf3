/*
 * Declares the two POST calls to the font config endpoint: one for the first page of the font list
 * and one for each later page. Both are judged by BizNetLogicRecognize and call back on the main
 * thread.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontListBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

public interface IFontService extends IRpcService {
    /**
     * First page: the body carries only page_size and no cursor.
     */
    @Path("/rest/n/config/font")
    @LogicRecognize(BizNetLogicRecognize.class)
    @Post
    ICancelFeature fetchFontList(
            @BodyParameter("page_size") int pageSize,
            @CallThreadType(ThreadType.Main) Callback<FontListBean> callback);

    /**
     * Next page: same endpoint, plus pcursor, which is the cursor returned with the previous page
     * and kept in EditTextFontLoadDataPresenter.mPcursor.
     */
    @Path("/rest/n/config/font")
    @LogicRecognize(BizNetLogicRecognize.class)
    @Post
    ICancelFeature fetchFontListMore(
            @BodyParameter("page_size") int pageSize,
            @BodyParameter("pcursor") String pcursor,
            @CallThreadType(ThreadType.Main) Callback<FontListBean> callback);
}
