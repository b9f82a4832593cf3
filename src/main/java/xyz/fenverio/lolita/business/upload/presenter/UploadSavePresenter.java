/*
 * Binds the save-to-album switch to the shared "upload_save_to_album" preference, which the commit
 * presenter also reads. onCreate sets the switch from the stored value and shows it for photos
 * only. The static setSaveToAlbum always stores the new value and logs a click event only when
 * that value changes.
 */
package xyz.fenverio.lolita.business.upload.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import xyz.fenverio.lolita.business.upload.viewproxy.UploadSaveViewProxy;

public class UploadSavePresenter extends BasePresenter<UploadSaveViewProxy>
{
    private boolean isPhoto;

    public UploadSavePresenter(UploadSaveViewProxy viewProxy, boolean isPhoto)
    {
        super(viewProxy);
        this.isPhoto = isPhoto;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        boolean saveToAlbum = SharedStorage.get().getBoolean("upload_save_to_album");
        mView.mKwaiSwitchCompat.setChecked(saveToAlbum);

        if (!isPhoto)
        {
            mView.setSaveVisible(false);
        }
        else
        {
            mView.setSaveVisible(true);
        }
    }

    public static void setSaveToAlbum(boolean save)
    {
        boolean currentSetting = SharedStorage.get().getBooleanOrDefault("upload_save_to_album", false);

        // Setting the same value again stores it but sends no click event.
        if (currentSetting != save)
        {
            ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().type(1)
                    .urlPackagePage(30229)
                    .elementPackageType(1)
                    .urlPackageParams(String.valueOf(save))
                    .elementPackageAction2("SAVE_LOCAL"))
                    .log();
        }
        SharedStorage.get().putBoolean("upload_save_to_album", save);
    }
}
