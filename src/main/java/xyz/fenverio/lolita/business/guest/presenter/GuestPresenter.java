/*
 * Logs page show events for one user id across the presenter lifecycle. onCreate, onResume and
 * onPause each send a show event on url page 4 whose content package holds only that id, with
 * actions 1, 3 and 2 respectively. onCreate also puts -9999 into in-memory storage under
 * CACHE_CURRENT_TAB_ID.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.UserPackage;

import xyz.fenverio.lolita.business.guest.GuestProfileActivity;

/**
 * 详情页的逻辑层
 */
public class GuestPresenter extends BasePresenter<GuestProfileActivity> {
    /**
     * Set in the constructor and read by each lifecycle callback; a null id is logged as it is.
     */
    private String mUserId;

    @Override
    public void onCreate() {
        super.onCreate();
        final String userId = mUserId;
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.userPackage = new UserPackage();
        contentPackage.userPackage.id = userId;
        KwaiEvent.getIns().legacy().showEvent().urlPackagePage(4).action(1).contentPackage(contentPackage).log();
        // -9999 is also the tab id that GuestEventLogger writes and the tab value that
        // GuestRecyclerPresenter.onActivityResult requires before it updates the list.
        MemoryStorage.getInstance().put("CACHE_CURRENT_TAB_ID", -9999);
    }

    public GuestPresenter(GuestProfileActivity view, String userId) {
        super(view);
        mUserId = userId;
    }

    @Override
    public void onResume() {
        super.onResume();
        final String userId = mUserId;
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.userPackage = new UserPackage();
        contentPackage.userPackage.id = userId;
        KwaiEvent.getIns().legacy().showEvent().urlPackagePage(4).action(3).contentPackage(contentPackage).log();
    }

    @Override
    public void onPause() {
        super.onPause();
        final String userId = mUserId;
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.userPackage = new UserPackage();
        contentPackage.userPackage.id = userId;
        KwaiEvent.getIns().legacy().showEvent().urlPackagePage(4).action(2).contentPackage(contentPackage).log();
    }

}
