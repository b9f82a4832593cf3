/*
 * Sizes the image view to the screen width while keeping the file's aspect ratio, then loads the
 * local file into it through the image library. Only the file's bounds are decoded first, so the
 * display size is known before any pixels are decoded.
 */
package xyz.fenverio.lolita.business.preview.presenter;

import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import java.io.File;

import xyz.fenverio.lolita.business.preview.viewproxy.ImageViewProxy;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public class ImagePresenter extends BasePresenter<ImageViewProxy> {

    private String mPreviewPhotoPath;

    public ImagePresenter(ImageViewProxy viewProxy, String previewPhotoPath) {
        super(viewProxy);
        this.mPreviewPhotoPath = previewPhotoPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ImageViewProxy viewProxy = mView;
        String path = this.mPreviewPhotoPath;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Scale factor from file width to screen width; for example, a 1080 px screen and a
        // 2160x1440 file give 0.5, so the view becomes 1080x720.
        double ratio = ScreenSize.getSize()[0] / (1F * options.outWidth);
        FrameLayout.LayoutParams paras = (FrameLayout.LayoutParams) viewProxy.mView.getLayoutParams();
        int imgWidth = (int) (options.outWidth * ratio);
        int imgHeight = (int) (options.outHeight * ratio);
        paras.height = imgHeight;
        viewProxy.mView.setLayoutParams(paras);
        // Passes height divided by width; the 1080x720 example gives about 0.667.
        viewProxy.mView.setAspectRatio(1 / (1F * imgWidth / imgHeight));

        // Decoding is requested at the computed display size rather than the file's full size, and
        // animated images start playing on their own.
        KwaiImg.with(viewProxy.mView)
                .setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setResizeOptions(ResizeOptions.forDimensions(imgWidth, imgHeight))
                .setAutoPlayAnimations(true)
                .setCacheType(IConfig.CacheType.NOCACHE)
                .setProgressiveRenderingEnabled(false)
                .load(new File(path))
                .into(viewProxy.mView);
    }
}
