/*
 * Parses a photo-list response as a WorkListBean, then copies the list-level llsid and type into
 * the pass-back of each feed that has one. A response with no photos yields null, the same result
 * as a failed parse.
 */
package xyz.fenverio.lolita.business.detail.apis;

import com.android.kwai.foundation.network.core.deserializers.BeanDeserializer;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import xyz.fenverio.lolita.business.detail.apis.bean.WorkListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

public class WorkDeserializer extends BeanDeserializer {
  @Override
  public Object deserialize(Response response, Class beanType) throws IOException {
    WorkListBean work = (WorkListBean) super.deserialize(response, beanType);
    if (work == null) {
      return null;
    }
    String llsid = work.getLlsid();
    int type = work.getType();
    List<Feed> photos = work.getFeeds();
    // Feeds without a pass-back are left unchanged.
    for (Feed photo : photos) {
      if (photo.hasPassBack()) {
        photo.getPassBack().llsid = llsid;
        photo.getPassBack().type = type;
      }
    }
    // An empty list becomes null, so the caller receives null instead of a bean with no photos.
    if (photos.isEmpty()) {
      return null;
    } else {
      return work;
    }
  }

}
