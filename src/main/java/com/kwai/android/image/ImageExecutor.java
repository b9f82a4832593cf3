package com.kwai.android.image;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kwai.android.image.interfaces.ICancel;
import com.kwai.android.image.interfaces.IExecutor;

/**
 * Applies an ImageConfig to a KwaiImageView: it sets the hierarchy, reuses the view's controller
 * and builds a request from the stored settings.
 */
public class ImageExecutor implements IExecutor {

    private ImageConfig mImageConfig;
    private String mUrl;

    public ImageExecutor(ImageConfig mImageConfig,String url) {
        this.mImageConfig = mImageConfig;
        mUrl = url;
    }

    @Override
    public ICancel into(KwaiImageView kwaiImageView) {
        // A null URL loads nothing and leaves the view untouched.
        if(mUrl == null){
            return new NoCancel();
        }

        // The hierarchy is replaced from the config's builder on every call.
        kwaiImageView.setHierarchy(mImageConfig.getHierarchyBuilder().a());
        DraweeController controller = kwaiImageView.getController();
        PipelineDraweeControllerBuilder controllerBuilder = mImageConfig.getControllerBuilder();
        // The view's current controller is handed over only when one exists.
        if(controller!=null){
            controllerBuilder.a(controller);
        }
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.a(Uri.parse(mUrl));
        switch (mImageConfig.getCacheType()){
            case FULL_CACHE:
                break;
            case NO_MEMORY_CACHE:
                imageRequestBuilder.l = false;
                break;
            case NO_DISK_CACHE:
                imageRequestBuilder.k = false;
                break;
            // NOCACHE combines the flags set singly by the two cases above.
            case NOCACHE:
                imageRequestBuilder.k = false;
                imageRequestBuilder.l = false;
                break;
        }
        // Every field is copied even when null, so unset options go through as null.
        imageRequestBuilder.j = mImageConfig.getPostprocessor();
        imageRequestBuilder.c = mImageConfig.getResizeOptions();
        imageRequestBuilder.f = mImageConfig.getCacheChoice();
        imageRequestBuilder.b_3 = mImageConfig.getRequestLevel();
        imageRequestBuilder.i = mImageConfig.getPriority();
        imageRequestBuilder.h = mImageConfig.isLocalThumbnailPreviewsEnabled();
        imageRequestBuilder.m = mImageConfig.getRequestListener();
        imageRequestBuilder.g_3 = mImageConfig.isProgressiveRenderingEnabled();
        controllerBuilder.b(imageRequestBuilder.a());
        kwaiImageView.setController(controllerBuilder.b());
        // Both paths return a NoCancel.
        return new NoCancel();
    }
}
