package com.kwai.android.image.interfaces;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * The image configuration interface
 */
public interface IConfig<Return extends IConfig> extends ILoadEngine {

    /**
     * Sets the cache choice, returns this config
     *
     * @param cacheChoice the cache choice {@see ImageRequest.CacheChoice}
     * @return this config
     */
    Return setCacheChoice(ImageRequest.CacheChoice cacheChoice);

    /**
     * Sets the resize options, returns this config
     *
     * @param resizeOptions the resize options {@see ResizeOptions}
     * @return this config
     */
    Return setResizeOptions(ResizeOptions resizeOptions);

    /**
     * Sets the priority, returns this config
     *
     * @param priority the priority {@see Priority}
     * @return this config
     */
    Return setPriority(Priority priority);

    /**
     * Sets the post processor, returns this config
     *
     * @param postProcessor the post processor
     * @return this config
     */
    Return setPostProcessor(com.facebook.imagepipeline.request.Postprocessor postProcessor);


    /**
     * Sets the request listener, returns this config
     *
     * @param requestListener the listener
     * @return this config
     */
    Return setRequestListener(RequestListener requestListener);


    /**
     * Sets the cache type, returns this config
     *
     * @param cacheType the cacheType {@see CacheType}
     * @return this config
     */
    Return setCacheType(CacheType cacheType);

    /**
     * Sets the request level, returns this config
     *
     * @param requestLevel the request level {@see ImageRequest.RequestLevel}
     * @return this config
     */
    Return setRequestLevel(ImageRequest.RequestLevel requestLevel);


    /**
     * Sets the placeholder image, returns this config
     *
     * @param defResId the def res id
     * @return this config
     */
    Return setPlaceHolderImage(int defResId);

    /**
     * Sets the placeholder image, returns this config
     *
     * @param drawable the drawable
     * @return this config
     */
    Return setPlaceHolderImage(Drawable drawable);

    /**
     * Sets the scale type, returns this config
     *
     * @param scaleType the scale type {@see ScalingUtils.ScaleType}
     * @return this config
     */
    Return setScaleType(ScalingUtils.ScaleType scaleType);

    /**
     * Sets whether retry is enabled, returns this config
     *
     * @param retryEnable the retry option
     * @return this config
     */
    Return setRetryEnable(boolean retryEnable);

    /**
     * Sets whether local thumbnail previews are enabled, returns this config
     *
     * @param localThumbnailPreviewsEnabled the local thumbnail previews enabled option
     * @return this config
     */
    Return setLocalThumbnailPreviewsEnabled(boolean localThumbnailPreviewsEnabled);


    /**
     * Sets the overlay image, returns this config
     *
     * @param overlayResId the overlay res id
     * @return this config
     */
    Return setOverlayImage(int overlayResId);

    /**
     * Sets the overlay image, returns this config
     *
     * @param drawable the drawable
     * @return this config
     */
    Return setOverlayImage(Drawable drawable);


    /**
     * Sets the error image, returns this config
     *
     * @param errorResId the error res id
     * @return this config
     */
    Return setErrorImage(int errorResId);

    /**
     * Sets the error image, returns this config
     *
     * @param drawable the drawable
     * @return this config
     */
    Return setErrorImage(Drawable drawable);

    /**
     * Sets the fade duration, returns this config
     *
     * @param fadeDuration the fade duration
     * @return this config
     */
    Return setFadeDuration(int fadeDuration);

    /**
     * Sets the rounding params, returns this config
     *
     * @param roundParams the round params {@see RoundingParams}
     * @return this config
     */
    Return setRoundParams(RoundingParams roundParams);

    /**
     * Sets whether progressive rendering is enabled, returns this config
     *
     * @param progressiveRender the progressive render
     * @return this config
     */
    Return setProgressiveRenderingEnabled(boolean progressiveRender);

    /**
     * Sets the image load progress listener, returns this config
     *
     * @param loadImageProgressListener the load image progress listener
     *                                  {@see ImageLoadProgressListener}
     * @return this config
     */
    Return setImageLoadProgressListener(ImageLoadProgressListener loadImageProgressListener);

    /**
     * Sets the image load progress drawable, returns this config
     *
     * @param imageLoadProgressBackground the image load progress background
     * @return this config
     */
    Return setImageLoadProgressListener(Drawable imageLoadProgressBackground);

    /**
     * Sets whether animations play automatically, returns this config
     *
     * @param autoPlayAnimations the auto play animations
     * @return this config
     */
    Return setAutoPlayAnimations(boolean autoPlayAnimations);

    /**
     * Sets the controller listener, returns this config
     *
     * @param controllerListener the controller listener {@see com.facebook.drawee.controller.b}
     * @param <T>                the listener's info type
     * @return this config
     */
    <T> Return setControllerListener(ControllerListener<T> controllerListener);

    /**
     * Cache type
     */
    enum CacheType {
        /**
         * These are chosen through setCacheType, separately from setCacheChoice. Their order sets
         * ordinal(), so reordering them changes any ordinal that is stored or compared.
         */
        FULL_CACHE,
        NO_MEMORY_CACHE,
        NO_DISK_CACHE,
        /**
         * This is spelled without an underscore, unlike the others, so valueOf lookups must use
         * this exact name.
         */
        NOCACHE
    }
}
