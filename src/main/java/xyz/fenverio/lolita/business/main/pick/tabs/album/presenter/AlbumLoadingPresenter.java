/*
 * Scans the device's JPEG and PNG images on a pool thread, groups them by parent folder and
 * publishes an album navigation together with an "all photos" list. loadAlbumPhotos fills a
 * folder-to-photos map and in every case hands it to buildNavigation. buildNavigation gives id 0
 * to the all-photos bucket and 1, 2, and so on to the folders, caches the navigation data and
 * publishes both load-done events. mItemBeanSparseArray is shared between that worker thread and
 * the nav-selection listener, which republishes the chosen album's list for AlbumRecyclerPresenter
 * to show.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.album.presenter;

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
import xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy.AlbumLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.LocalPhoto;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotosBean;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;

public class AlbumLoadingPresenter extends BasePresenter<AlbumLoadingViewProxy> {

    /**
     * Maps a navigation id to its photo list, with id 0 holding every photo. buildNavigation
     * rebuilds it on the pool thread.
     */
    private volatile SparseArray<List<PickPhotoItemBean>> mItemBeanSparseArray = new SparseArray<>();

    private UnConsumedEventListener<PickNavItemBean> mOnNavSelectItemListener =
            new UnConsumedEventListener<PickNavItemBean>() {
                @Override
                public void onUnconsumedEvent(String eventName, PickNavItemBean data) {
                    // The listener reads a clone of the array, not the field. An id with no entry
                    // publishes nothing.
                    SparseArray<List<PickPhotoItemBean>> mSparseArray = mItemBeanSparseArray.clone();
                    int id = data.getId();
                    List<PickPhotoItemBean> itemBeanList = mSparseArray.get(id);
                    if (itemBeanList != null) {
                        EventPublish.publish("EVENT_ALBUM_PHOTOS_LOAD_DONE",
                                itemBeanList);
                    }
                }
            };

    public AlbumLoadingPresenter(AlbumLoadingViewProxy view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED",
                mOnNavSelectItemListener);

        // The scan runs on a cached pool thread, so onCreate returns before any query runs and
        // results arrive only through the published events.
        ThreadPools.submitToCached(this::loadAlbumPhotos);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED",
                mOnNavSelectItemListener);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);

        // While hidden the presenter stops answering nav selections, and it starts again once
        // shown.
        if (isHidden) {
            EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED",
                    mOnNavSelectItemListener);
        } else {
            EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED",
                    mOnNavSelectItemListener);
        }
    }

    private void loadAlbumPhotos() {
        HashMap<String, List<LocalPhoto>> albumPhotoMap = new HashMap<>();
        Cursor mCursor = null;

        try {
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String mProjection[] = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DISPLAY_NAME
            };

            // Only jpeg and png rows come back, newest DATE_MODIFIED first, so each folder's list
            // keeps that order.
            mCursor = getContext().getContentResolver().query(mImageUri,
                    mProjection,
                    MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[] {"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");

            if (mCursor != null) {
                try {
                    while (mCursor.moveToNext()) {
                        String mImagePath = mCursor
                                .getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        int size = mCursor.getInt(mCursor
                                .getColumnIndex(MediaStore.Images.Media.SIZE));

                        String mImageName = mCursor.getString(
                                mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        int width = mCursor.getInt(mCursor
                                .getColumnIndex(MediaStore.Images.Media.WIDTH));
                        int height = mCursor.getInt(mCursor
                                .getColumnIndex(MediaStore.Images.Media.HEIGHT));
                        long modifyMills = mCursor.getLong(
                                mCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

                        File mFile = new File(mImagePath);
                        String fileParent = mFile.getParentFile().getAbsolutePath();

                        // Rows with zero width, height or size, or whose file no longer exists,
                        // are skipped. The adapter's aspect-ratio check divides by the height.
                        if (width == 0 || height == 0 || size == 0 || !mFile.exists()) {
                            continue;
                        }

                        // Photos are grouped by the absolute path of their parent folder, and a
                        // new list is created the first time a folder appears.
                        if (albumPhotoMap.containsKey(fileParent)) {
                            albumPhotoMap.get(fileParent)
                                    .add(new LocalPhoto(mImagePath, size, mImageName, width, height,
                                            modifyMills));
                            continue;
                        }

                        List<LocalPhoto> localPhotos = new ArrayList<>();
                        localPhotos.add(new LocalPhoto(mImagePath, size, mImageName, width, height,
                                modifyMills));

                        albumPhotoMap.put(fileParent, localPhotos);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    mCursor.close();
                }
            }
        } finally {
            // This runs even if the query throws, so a navigation and a possibly empty all-photos
            // bucket are still published. Such an exception still propagates afterwards.
            buildNavigation(albumPhotoMap);
        }
    }

    private void buildNavigation(HashMap<String, List<LocalPhoto>> albumPhotoMap) {
        // The array is cleared first so that entries from an earlier scan do not survive.
        mItemBeanSparseArray.clear();
        Set<String> albumPathSet = albumPhotoMap.keySet();

        PickPhotosBean bean = new PickPhotosBean();
        bean.setId(0);
        bean.setName(getString(R.string.album_top_bar_all_title));
        // The all-photos bucket gets id 0 and a "no_more" page cursor. Its list goes into the
        // sparse array now and is filled as folders are processed.
        bean.setPcursor("no_more");

        List<PickNavItemBean> mPickNavItemBeanList = new ArrayList<>();
        List<PickPhotoItemBean> defaultMedias = new ArrayList<>();

        bean.setList(defaultMedias);
        mItemBeanSparseArray.put(bean.getId(), defaultMedias);

        // Folder ids start at 1 and follow HashMap iteration order, which is unordered, so a
        // folder's id and position can differ between scans.
        int sparseArrayId = 1;

        for (String albumPath : albumPathSet) {
            List<LocalPhoto> localPhotos = albumPhotoMap.get(albumPath);
            if (localPhotos.isEmpty()) {
                continue;
            }

            String navName = new File(albumPath).getName();
            // Because of the query's sort order, the first photo is the folder's newest, and it
            // serves as the preview.
            String previewPath = localPhotos.get(0).path;

            PickNavItemBean itemBean = PickNavItemBean.parse(navName,
                    sparseArrayId++, localPhotos.size(), previewPath);
            mPickNavItemBeanList.add(itemBean);

            List<PickPhotoItemBean> itemList = new ArrayList<>();

            for (LocalPhoto item : localPhotos) {
                itemList.add(PickPhotoItemBean.parse(item));
            }

            // The same bean objects go into both the folder list and the all list, so a state
            // change made through one list shows in the other.
            defaultMedias.addAll(itemList);
            mItemBeanSparseArray.put(itemBean.getId(), itemList);
        }

        // Merging folders breaks the overall order, so the all list is sorted again, newest first.
        Collections.sort(defaultMedias,
                (first, second) -> compareByModifyTime(first, second));

        PickNavBean data = new PickNavBean();
        data.setList(mPickNavItemBeanList);
        data.setDefaultPhotos(bean);

        // The all-photos nav item is inserted after the folder items are built, so it sits first.
        mPickNavItemBeanList.add(0, PickNavItemBean.parse(bean));

        NavLoadDoneEvent event = new NavLoadDoneEvent(data, PickBottomBarViewProxy.PickBottomTab.ALBUM);

        // The navigation is cached before the events go out, so a listener that reads the cache
        // finds the new data.
        MemoryStorage.getInstance()
                .put("CACHE_PICK_ALBUM_NAVIGATION_DATA", data);

        EventPublish.publish("EVENT_PICK_NAV_LOAD_DONE", event);
        // The all-photos list is published as the first photo set for the recycler.
        EventPublish.publish("EVENT_ALBUM_PHOTOS_LOAD_DONE", defaultMedias);
    }

    private static int compareByModifyTime(PickPhotoItemBean first, PickPhotoItemBean second) {
        // The order is descending, computed as second's time minus first's. With first at 100 and
        // second at 200 the result is 100, which is positive, so first is placed after second.
        return (int) (second.getModifyMills() - first.getModifyMills());
    }
}
