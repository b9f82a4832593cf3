/*
 * Applies an ImageConfig to a KwaiImageView for one URL string. into builds a fresh drawee
 * hierarchy, passes the view's current controller to the builder as the old one, turns the
 * config's request fields into an ImageRequest and sets the built controller on the view. A null
 * URL skips every step. Either way the result is a NoCancel.
 */
package com.kwai.android.image;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kwai.android.image.interfaces.ICancel;
import com.kwai.android.image.interfaces.IExecutor;

public class ImageExecutor implements IExecutor {

    private ImageConfig mImageConfig;
    private String mUrl;

    public ImageExecutor(ImageConfig mImageConfig,String url) {
        this.mImageConfig = mImageConfig;
        mUrl = url;
    }

    @Override
    public ICancel into(KwaiImageView kwaiImageView) {
        // With a null URL the view keeps its current hierarchy and controller untouched.
        if(mUrl == null){
            return new NoCancel();
        }

        kwaiImageView.setHierarchy(mImageConfig.getHierarchyBuilder().build());
        DraweeController controller = kwaiImageView.getController();
        PipelineDraweeControllerBuilder controllerBuilder = mImageConfig.getControllerBuilder();
        // Handing over the existing controller lets the builder reuse it instead of starting from
        // nothing.
        if(controller!=null){
            controllerBuilder.setOldController(controller);
        }
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mUrl));
        // NOCACHE disables both caches, while FULL_CACHE leaves the builder's defaults in place.
        switch (mImageConfig.getCacheType()){
            case FULL_CACHE:
                break;
            case NO_MEMORY_CACHE:
                imageRequestBuilder.disableMemoryCache();
                break;
            case NO_DISK_CACHE:
                imageRequestBuilder.disableDiskCache();
                break;
            case NOCACHE:
                imageRequestBuilder.disableDiskCache();
                imageRequestBuilder.disableMemoryCache();
                break;
        }
        // Every request field is copied even when unset, so nulls such as a missing postprocessor
        // or resize options pass straight through.
        imageRequestBuilder.setPostprocessor(mImageConfig.getPostprocessor());
        imageRequestBuilder.setResizeOptions(mImageConfig.getResizeOptions());
        imageRequestBuilder.setCacheChoice(mImageConfig.getCacheChoice());
        // Sets the lowest level the request may be served from. The default FULL_FETCH lets it go
        // all the way to the network.
        imageRequestBuilder.setLowestPermittedRequestLevel(mImageConfig.getRequestLevel());
        imageRequestBuilder.setRequestPriority(mImageConfig.getPriority());
        imageRequestBuilder.setLocalThumbnailPreviewsEnabled(mImageConfig.isLocalThumbnailPreviewsEnabled());
        imageRequestBuilder.setRequestListener(mImageConfig.getRequestListener());
        imageRequestBuilder.setProgressiveRenderingEnabled(mImageConfig.isProgressiveRenderingEnabled());
        controllerBuilder.setImageRequest(imageRequestBuilder.build());
        kwaiImageView.setController(controllerBuilder.build());
        return new NoCancel();
    }
}
