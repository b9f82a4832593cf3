/*
 * Declares two POST calls under the rest/n/ prefix. One lists stickers for a tab, and the other
 * searches stickers by text with a limit and an offset. Both send their body parameters as JSON,
 * parse the response with StickerDeserializer into a GiphyList, and check the result with
 * BizNetLogicRecognize. Both deliver their callback on the main thread. Each returns an
 * ICancelFeature so the caller can cancel the request.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Deserializer;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.Serializer;
import com.android.kwai.foundation.network.core.annotation.method.Post;
import com.android.kwai.foundation.network.core.serializers.JsonSerializer;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.GiphyList;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.StickerDeserializer;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n/")
public interface StickerService extends IRpcService {

  /**
   * Joined with the interface prefix, the path is rest/n/sticker/list. The tab id is sent in the
   * body as "tabId".
   */
  @Path("sticker/list")
  @Serializer(JsonSerializer.class)
  @Deserializer(StickerDeserializer.class)
  @LogicRecognize(BizNetLogicRecognize.class)
  @Post
  ICancelFeature fetchStickerList(@BodyParameter("tabId") int tabId,
      @CallThreadType(ThreadType.Main) Callback<GiphyList> callback);

  /**
   * The full path is rest/n/sticker/search. The query text is sent as "q", with "limit" and
   * "offset" beside it.
   */
  @Path("sticker/search")
  @Serializer(JsonSerializer.class)
  @Deserializer(StickerDeserializer.class)
  @LogicRecognize(BizNetLogicRecognize.class)
  @Post
  ICancelFeature searchStickerList(@BodyParameter("q") String query,
      @BodyParameter("limit") int limit, @BodyParameter("offset") int offset,
      @CallThreadType(ThreadType.Main) Callback<GiphyList> callback);
}
