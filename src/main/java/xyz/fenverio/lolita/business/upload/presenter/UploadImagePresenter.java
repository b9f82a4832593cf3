/*
 * Shows the chosen cover in the preview with rounded corners and shows the cover-selection control
 * only for videos. When a result with request code 1001 carries a new cover path and offset, it
 * reloads the preview and updates mCoverPath and mOffsetX. The commit presenter reads mCoverPath
 * when it starts the upload.
 */
package xyz.fenverio.lolita.business.upload.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import java.io.File;

import xyz.fenverio.lolita.business.upload.UploadActivity;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadImageViewProxy;

public class UploadImagePresenter extends BasePresenter<UploadImageViewProxy>
{
    /**
     * Float.MIN_VALUE means no offset has been returned yet; the result check below uses the same
     * value to spot a missing extra.
     */
    public float mOffsetX = Float.MIN_VALUE;
    public String mCoverPath;
    public UploadActivity mUploadActivity;
    private boolean isPhoto;

    public UploadImagePresenter(UploadActivity uploadActivity,
            UploadImageViewProxy imageViewProxy,
            boolean isPhoto,
            String coverPath)
    {
        super(imageViewProxy);
        this.isPhoto = isPhoto;
        mUploadActivity = uploadActivity;
        mCoverPath = coverPath;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Uri uri = Uri.fromFile(new File(mCoverPath));
        // Evicting the cached entry for this file URI makes the preview show the file's current
        // contents when a cover is written again at the same path.
        Fresco.getImagePipeline().evictFromCache(uri);
        if (!isPhoto)
        {
            mView.setSelectCoverVisible(true);
        }
        else
        {
            mView.setSelectCoverVisible(false);
        }

        loadCover(mCoverPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (1001 == requestCode)
        {
            if (Activity.RESULT_OK == resultCode)
            {
                String coverPath = data.getStringExtra("EXTRA_COVER_PATH");
                float oX = data.getFloatExtra("EXTRA_OFFSET_X", Float.MIN_VALUE);
                // A result is used only if both the path and the offset are present; one without
                // the other leaves the cover and offset unchanged.
                if (null != coverPath && oX != Float.MIN_VALUE)
                {
                    loadCover(coverPath);
                    mCoverPath = coverPath;
                    mOffsetX = oX;
                }
            }
        }
    }

    private void loadCover(String path)
    {
        RoundingParams round = new RoundingParams();
        // A 2dp corner radius is converted to pixels for the current screen density.
        round.setCornersRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getContext().getResources().getDisplayMetrics()));

        // Loaded with no cache, so a cover rewritten at the same path is read again from disk.
        KwaiImg.with(mView.mKwaiImageView)
                .setRoundParams(round)
                .setCacheType(IConfig.CacheType.NOCACHE)
                .setRetryEnable(true)
                .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .load(new File(path))
                .into(mView.mKwaiImageView);
    }
}
