/*
 * Scans the device's external video store on a background thread. It groups videos by parent
 * folder and builds navigation data: an "all" entry with id 0, and folder entries numbered from 1.
 * It caches that data and publishes it, along with the full video list. Afterwards, while the
 * fragment is visible, each navigator selection looks up the matching list by id and republishes
 * it. The sparse array that the worker thread fills is shared with the selection listener.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.UnConsumedEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.concurrent.ThreadPools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.bean.NavLoadDoneEvent;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.LocalPhoto;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotosBean;
import xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy.VideoLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;

public class VideoLoadingPresenter extends BasePresenter<VideoLoadingViewProxy> {

  /**
   * Maps a navigation id to its video list: 0 holds every video, 1 and up hold one folder each.
   */
  private volatile SparseArray<List<PickPhotoItemBean>> mItemBeanSparseArray = new SparseArray<>();

  private UnConsumedEventListener<PickNavItemBean> mOnNavSelectItemListener = new UnConsumedEventListener<PickNavItemBean>() {
    @Override
    public final void onUnconsumedEvent(String key, PickNavItemBean item) {
      // The lookup runs on a clone of the array. A selection id with no list publishes nothing.
      List<PickPhotoItemBean> list = mItemBeanSparseArray.clone().get(item.getId());
      if (list != null) {
        EventPublish.publish("EVENT_VIDEOS_LOAD_DONE", list);
      }
    }
  };

  public VideoLoadingPresenter(VideoLoadingViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The listener is registered before loading starts, so selections can arrive while the array
    // is still empty.
    EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
    // The scan runs on a cached pool thread, so the query and file checks stay off the calling
    // thread.
    ThreadPools.submitToCached(() -> {
      loadVideos();
    });


  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Selection events are only handled while the fragment is visible.
    if (hidden) {
      EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
    } else {
      EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
    }
  }

  private void loadVideos() {
    // Maps each folder's absolute path to the videos found in it, in cursor order.
    HashMap<String, List<LocalPhoto>> photoDirectoryMap = new HashMap<>();
    try {
      Context context = getContext();
      Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
      String[] projection = {
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.VideoColumns.HEIGHT,
        MediaStore.Video.VideoColumns.WIDTH,
        MediaStore.Video.Media.DATE_MODIFIED,
        MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.DURATION
      };
      StringBuffer whereBuffer = new StringBuffer();
      String[] whereArgs = new String[] {
        "video/mp4",
        "video/flv",
        "video/3gp",
        "video/aiv",
        "video/rmvb",
        "video/vob",
        "video/flv",
        "video/mkv",
        "video/mpg",
        "video/mov",
        "video/x-ms-asf",
        "video/x-msvideo",
        "video/avs-video",
        "video/x-m4v",
        "video/x-matroska",
        "video/quicktime",
        "video/mpeg",
        "video/x-ms-wmv"
      };

      // one placeholder per mime type
      whereBuffer.append(MediaStore.Video.Media.MIME_TYPE + "=?");
      // Adds one " or MIME_TYPE=?" for every argument after the first, so placeholders match the
      // argument count. For example, 18 args give 1 plus 17 clauses.
      for (int i = 0; i < whereArgs.length - 1; i++) {
        whereBuffer.append(" or " + MediaStore.Video.Media.MIME_TYPE
          + "=?");
      }

      // 按修改时间降序排列 每次发布新的视频都会排在前面
      Cursor cursor = context.getContentResolver().query(uri, projection, whereBuffer.toString(),
        whereArgs, MediaStore.Video.Media.DATE_MODIFIED + " desc");
      // A null cursor leaves the map empty, but navigation is still built in the outer finally.
      if (cursor != null) {
        try {
          while (cursor.moveToNext()) {
            String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
            int w = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH));
            int h = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
            long modifyTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
            int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

            File videoFile = new File(videoPath);
            File videoParentFile = videoFile.getParentFile();
            // Videos are grouped by the absolute path of their parent directory.
            String key = videoParentFile.getAbsolutePath();

            // 文件大于0, 并且文件存在的情况下可以建入map中.
            if (size != 0 && videoFile.exists()) {

              // The first video seen in a folder creates its list. Later ones append to it, so
              // each list keeps the newest-first order of the query.
              if (photoDirectoryMap.containsKey(key)) {
                photoDirectoryMap.get(key)
                  .add(new LocalPhoto(videoPath, size, name, w, h, modifyTime, duration));
              } else {

                List<LocalPhoto> photos = new ArrayList<>();
                photos.add(new LocalPhoto(videoPath, size, name, w, h, modifyTime, duration));
                photoDirectoryMap.put(key, photos);
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          cursor.close();
        }
      }
    } finally {
      // Runs even if the query throws, so listeners always get navigation data. Any exception
      // still propagates afterwards.
      buildNavigation(photoDirectoryMap);
    }

  }

  private void buildNavigation(HashMap<String, List<LocalPhoto>> photoDirectoryMap) {
    // Clearing first drops lists from any earlier load before ids are handed out again.
    mItemBeanSparseArray.clear();
    // 数据
    Set<String> keys = photoDirectoryMap.keySet();

    PickPhotosBean photosBean = new PickPhotosBean();
    photosBean.setId(0);
    photosBean.setName(getString(R.string.album_top_bar_all_title));
    photosBean.setPcursor("no_more");
    List<PickNavItemBean> pickVideoPhotoItemBeans = new ArrayList<>();
    List<PickPhotoItemBean> allVideoPhotoItemBeans = new ArrayList<>();
    photosBean.setList(allVideoPhotoItemBeans);
    mItemBeanSparseArray.put(photosBean.getId(), allVideoPhotoItemBeans);
    // Folder ids start at 1 and follow HashMap iteration order, so folder order and numbering are
    // unspecified.
    int tabIdIdx = 1;

    for (String key : keys) {
      List<LocalPhoto> localPhotos = photoDirectoryMap.get(key);
      if (!localPhotos.isEmpty()) {
        String localAlbumTitle = new File(key).getName();

        // The folder's cover is its first video, the most recently modified one there.
        PickNavItemBean localAlbum = PickNavItemBean.parse(localAlbumTitle, tabIdIdx++, localPhotos.size(), localPhotos.get(0).path);

        pickVideoPhotoItemBeans.add(localAlbum);

        List<PickPhotoItemBean> videoPhotoItemBeans = new ArrayList<>();
        for (LocalPhoto localPhoto : localPhotos) {
          PickPhotoItemBean localPhotoItemBean = PickPhotoItemBean.parse(localPhoto);
          videoPhotoItemBeans.add(localPhotoItemBean);
        }
        // The "all" list is the same list stored under id 0 and set on photosBean, so the sort
        // below updates all three.
        allVideoPhotoItemBeans.addAll(videoPhotoItemBeans);
        mItemBeanSparseArray.put(localAlbum.getId(), videoPhotoItemBeans);
      }
    }

    // 对所有视频按照时间降序排列.
    Collections.sort(allVideoPhotoItemBeans, (item1, item2) -> compareByModifyTime(item1, item2));

    PickNavBean pickPictureNavBean = new PickNavBean();
    pickPictureNavBean.setList(pickVideoPhotoItemBeans);
    pickPictureNavBean.setDefaultPhotos(photosBean);
    // The "all" entry goes in after the loop, at index 0, so it leads the navigation list.
    pickVideoPhotoItemBeans.add(0, PickNavItemBean.parse(photosBean));

    // 数据加载完了, 通知一下.
    NavLoadDoneEvent navLoadDoneEvent = new NavLoadDoneEvent(pickPictureNavBean, PickBottomBarViewProxy.PickBottomTab.VIDEO);

    // 把视频的导航数据放进缓存.
    MemoryStorage.getInstance();
    // Caches the navigation data under a fixed key.
    MemoryStorage.put("CACHE_PICK_VIDEO_NAVIGATION_DATA", pickPictureNavBean);

    // 初始化导航
    EventPublish.publish("EVENT_PICK_NAV_LOAD_DONE", navLoadDoneEvent);
    // 初始化全部视频的数据.
    EventPublish.publish("EVENT_VIDEOS_LOAD_DONE", allVideoPhotoItemBeans);
  }

  private static int compareByModifyTime(PickPhotoItemBean b1, PickPhotoItemBean b2) {
    // Arguments are reversed for descending order. For example, 200 against 100 gives a negative
    // result, so 200 sorts first.
    return Long.compare(b2.getModifyMills(), b1.getModifyMills());
  }
}
