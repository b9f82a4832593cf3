/*
 * Parses a response with the base bean deserializer into a GiphyList. It then removes, in place,
 * every sticker whose id or url is null or empty before returning the same object.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean;

import android.text.TextUtils;

import com.android.kwai.foundation.network.core.deserializers.BeanDeserializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

public class StickerDeserializer extends BeanDeserializer {

  @Override
  public Object deserialize(final ResponseBody body, final Class clazz) throws IOException {
    GiphyList stickerList = (GiphyList) super.deserialize(body, clazz);
    // A null parse result is returned as it is.
    if (stickerList != null) {
      // drop stickers without an id or url
      List<Giphy> glist = stickerList.getStickerLists();
      // Removing through the iterator lets the list shrink during the loop without a
      // ConcurrentModificationException.
      for (Iterator<Giphy> iter = glist.iterator(); iter.hasNext(); ) {
        Giphy giphy = iter.next();
        if (TextUtils.isEmpty(giphy.getId()) || TextUtils.isEmpty(giphy.getUrl())) {
          iter.remove();
        }
      }
    }
    return stickerList;
  }
}
