/*
 * Collects the options for loading one image through the Fresco pipeline. Display settings go
 * straight into a shared GenericDraweeHierarchyBuilder or PipelineDraweeControllerBuilder. Request
 * settings (cache type, resize, priority, cache choice, postprocessor, request level, thumbnail
 * previews, progressive rendering, request listener) are kept in fields, and ImageExecutor.into
 * reads them when it builds an ImageRequest. Every setter returns this, so calls can be chained.
 * Each load, fetch and prefetch call hands this config to a new LoadEngine. The builders live as
 * long as the config, so a config reused for several views carries its drawee settings to each of
 * them.
 */
package com.kwai.android.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.image.interfaces.IExecutor;
import com.kwai.android.image.interfaces.ImageLoadProgressListener;

import java.io.File;

class ImageConfig implements IConfig{

    /**
     * Holds the drawable settings: placeholder, failure image, overlay, scale type, rounding,
     * progress bar and fade. ImageExecutor.into builds a new hierarchy from it for each view.
     */
    private GenericDraweeHierarchyBuilder mHierarchyBuilder;
    /**
     * Holds tap-to-retry, autoplay and the controller listener. ImageExecutor.into also sets the
     * old controller and the image request on this same builder before it builds.
     */
    private PipelineDraweeControllerBuilder mControllerBuilder;
    /**
     * Holds the application context when the config comes from ConfigFactory. Both the hierarchy
     * builder's Resources and the overlay lookup come from it.
     */
    private Context mContext;

    /**
     * FULL_CACHE leaves both caches on. ImageExecutor maps the other values to disabling the
     * memory cache, the disk cache or both.
     */
    private CacheType mCacheType = CacheType.FULL_CACHE;
    /**
     * Null unless set, and passed to ImageRequestBuilder as is.
     */
    private ResizeOptions mResizeOptions;
    private Priority mPriority = Priority.MEDIUM;
    //cacheChoice defaults to {@link ImageRequest.CacheChoice#DEFAULT}.
    private ImageRequest.CacheChoice mCacheChoice = ImageRequest.CacheChoice.DEFAULT;
    /**
     * Null unless set; ImageExecutor passes it through even when null.
     */
    private Postprocessor mPostprocessor;
    //requestLevel defaults to {@link ImageRequest.RequestLevel#FULL_FETCH}.
    private ImageRequest.RequestLevel mRequestLevel = ImageRequest.RequestLevel.FULL_FETCH;
    //defaults to false.
    private boolean mLocalThumbnailPreviewsEnabled = false;
    /**
     * Defaults to true, unlike thumbnail previews, and is applied to every request ImageExecutor
     * builds.
     */
    private boolean mProgressiveRenderingEnabled = true;
    /**
     * Goes onto the image request. It is separate from the controller listener, which goes onto
     * the controller builder.
     */
    private RequestListener mRequestListener;


    /**
     * Creates both builders up front so that every setter can write into them. Fresco's controller
     * builder needs Fresco initialised, which KwaiImg.with checks before it reaches ConfigFactory.
     */
    ImageConfig(Context context) {
        this.mContext = context;
        mHierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(mContext.getResources());
        mControllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
    }

    @Override
    public IConfig setCacheType(CacheType cacheType){
        this.mCacheType = cacheType;
        return this;
    }


    @Override
    public IConfig setPlaceHolderImage(int placeHolderImage) {
        // Resolves the resource id into a Drawable right away, using the Resources the hierarchy
        // builder was created with.
        mHierarchyBuilder.setPlaceholderImage(mHierarchyBuilder.getResources().getDrawable(placeHolderImage));
        return this;
    }

    @Override
    public IConfig setPlaceHolderImage(Drawable placeHolderImage) {
        mHierarchyBuilder.setPlaceholderImage(placeHolderImage);
        return this;
    }

    @Override
    public IConfig setErrorImage(int errorImage) {
        // Resolved the same way as the placeholder; this drawable is shown when the load fails.
        mHierarchyBuilder.setFailureImage(mHierarchyBuilder.getResources().getDrawable(errorImage));
        return this;
    }

    @Override
    public IConfig setErrorImage(Drawable errorImage) {
        mHierarchyBuilder.setFailureImage(errorImage);
        return this;
    }

    @Override
    public IConfig setRetryEnable(boolean retryEnable) {
        // Stored on the controller builder, so it applies to every controller built from it
        // afterwards.
        mControllerBuilder.setTapToRetryEnabled(retryEnable);
        return this;
    }

    @Override
    public IConfig setPriority(Priority priority) {
        this.mPriority = priority;
        return this;
    }

    @Override
    public IConfig setOverlayImage(int overlayDrawableId) {
        // Uses the context's Resources rather than the hierarchy builder's. Both come from
        // mContext, so the lookup is the same.
        Drawable drawable = mContext.getResources().getDrawable(overlayDrawableId);
        mHierarchyBuilder.setOverlay(drawable);
        return this;
    }

    @Override
    public IConfig setOverlayImage(Drawable overlayDrawable) {
        mHierarchyBuilder.setOverlay(overlayDrawable);
        return this;
    }

    @Override
    public IConfig setResizeOptions(ResizeOptions resizeOptions) {
        this.mResizeOptions = resizeOptions;
        return this;
    }

    @Override
    public IConfig setScaleType(ScalingUtils.ScaleType scaleType) {
        mHierarchyBuilder.setActualImageScaleType(scaleType);
        return this;
    }

    @Override
    public IConfig setRoundParams(RoundingParams roundingParams) {
        mHierarchyBuilder.setRoundingParams(roundingParams);
        return this;
    }

    @Override
    public IConfig setCacheChoice(ImageRequest.CacheChoice cacheChoice) {
        this.mCacheChoice = cacheChoice;
        return this;
    }

    @Override
    public IConfig setRequestListener(RequestListener resourceReadyListener) {
        this.mRequestListener = resourceReadyListener;
        return this;
    }

    @Override
    public IConfig setPostProcessor(Postprocessor postProcessor) {
        this.mPostprocessor = postProcessor;
        return this;
    }

    @Override
    public IConfig setRequestLevel(ImageRequest.RequestLevel requestLevel) {
        this.mRequestLevel = requestLevel;
        return this;
    }

    @Override
    public IConfig setAutoPlayAnimations(boolean autoPlayAnimations) {
        // A controller-level setting, so it sits on the builder rather than in a request field.
        mControllerBuilder.setAutoPlayAnimations(autoPlayAnimations);
        return this;
    }

    @Override
    public IConfig setLocalThumbnailPreviewsEnabled(boolean previewsEnabled) {
        this.mLocalThumbnailPreviewsEnabled = previewsEnabled;
        return this;
    }

    @Override
    public IConfig setProgressiveRenderingEnabled(boolean enabled) {
        this.mProgressiveRenderingEnabled = enabled;
        return this;
    }

    @Override
    public IConfig setImageLoadProgressListener(final ImageLoadProgressListener listener) {
        // A null listener clears any progress bar image, including one set through the Drawable
        // overload.
        if (listener == null) {
            mHierarchyBuilder.setProgressBarImage((Drawable) null);
            return this;
        }
        // An invisible drawable that only forwards level changes. The hierarchy reports progress
        // by setting the level of its progress bar drawable on the usual 0 to 10000 scale, so a
        // half-loaded image gives the listener 5000.
        Drawable transform = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            protected boolean onLevelChange(int level) {
                listener.onProgressChanged(level);
                return true;
            }

            @Override
            public int getOpacity() {
                // Translucent keeps the view from treating this empty drawable as opaque.
                return android.graphics.PixelFormat.TRANSLUCENT;
            }

        };
        mHierarchyBuilder.setProgressBarImage(transform);
        return this;
    }

    @Override
    public IConfig setImageLoadProgressListener(Drawable progressBarImage) {
        // Fills the same progress bar slot as the listener overload, so whichever of the two is
        // called last wins.
        mHierarchyBuilder.setProgressBarImage(progressBarImage);
        return this;
    }

    @Override
    public IConfig setFadeDuration(int durationMs) {
        mHierarchyBuilder.setFadeDuration(durationMs);
        return this;
    }

    @Override
    public IConfig setControllerListener(
            com.facebook.drawee.controller.ControllerListener controllerListener) {
        // Stored on the shared controller builder, so every view loaded with this config later
        // gets the same listener.
        mControllerBuilder.setControllerListener(controllerListener);
        return this;
    }

    @Override
    public IExecutor load(int resId) {
        // Each load overload hands this config to a new LoadEngine and returns that engine's
        // executor.
        return new LoadEngine(this).load(resId);
    }

    @Override
    public IExecutor load(File file) {
        return new LoadEngine(this).load(file);
    }

    @Override
    public IExecutor load(String uri) {
        return new LoadEngine(this).load(uri);
    }

    @Override
    public IExecutor load(Uri uri) {
        return new LoadEngine(this).load(uri);
    }

    @Override
    public com.facebook.datasource.DataSource<CloseableReference<CloseableImage>> fetchImage(Uri uri, RequestListener requestListener) {
        // Takes its own request listener argument, apart from the one stored by
        // setRequestListener.
        return new LoadEngine(this).fetchImage(uri,requestListener);
    }

    /**
     * 预加载图片到硬盘
     */
    @Override
    public com.facebook.datasource.DataSource<Void> prefetchToDisk(Uri uri) {
        return new LoadEngine(this).prefetchToDisk(uri);
    }

    /**
     * 预加载图片到硬盘
     */
    @Override
    public com.facebook.datasource.DataSource<Void> prefetchToDisk(String url) {
        return new LoadEngine(this).prefetchToDisk(url);
    }

    /**
     * 预加载图片到内存
     */
    @Override
    public com.facebook.datasource.DataSource<Void> prefetchToMemory(Uri uri) {
        return new LoadEngine(this).prefetchToMemory(uri);
    }

    /**
     * 预加载图片到内存
     */
    @Override
    public com.facebook.datasource.DataSource<Void> prefetchToMemory(String url) {
        return new LoadEngine(this).prefetchToMemory(url);
    }

    /**
     * 注意使用完还必须执行
     * CloseableReference.closeSafely(imageReference);
     */
    @Override
    public com.facebook.datasource.DataSource<CloseableReference<PooledByteBuffer>> prefetchToByteBuffer(String uri) {
        return new LoadEngine(this).prefetchToByteBuffer(uri);
    }

    @Override
    public com.facebook.datasource.DataSource<CloseableReference<PooledByteBuffer>> prefetchToByteBuffer(Uri uri) {
        // Uri form of the byte-buffer prefetch; the same rule of closing the returned reference
        // after use applies.
        return new LoadEngine(this).prefetchToByteBuffer(uri);
    }

    /**
     * Returns the live builder that ImageExecutor builds a hierarchy from, not a copy.
     */
    public GenericDraweeHierarchyBuilder getHierarchyBuilder() {
        return mHierarchyBuilder;
    }

    /**
     * Returns the live builder, which ImageExecutor changes in place with the old controller and
     * the image request.
     */
    public PipelineDraweeControllerBuilder getControllerBuilder() {
        return mControllerBuilder;
    }

    public CacheType getCacheType() {
        return mCacheType;
    }

    public ResizeOptions getResizeOptions() {
        return mResizeOptions;
    }

    @Override
    public Context getContext() {
        // Returns the context passed to the constructor, the application context when
        // ConfigFactory created it.
        return mContext;
    }


    public ImageRequest.CacheChoice getCacheChoice() {
        return mCacheChoice;
    }

    public RequestListener getRequestListener() {
        return mRequestListener;
    }

    public ImageRequest.RequestLevel getRequestLevel() {
        return mRequestLevel;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public boolean isLocalThumbnailPreviewsEnabled() {
        return mLocalThumbnailPreviewsEnabled;
    }

    public boolean isProgressiveRenderingEnabled() {
        return mProgressiveRenderingEnabled;
    }

    public Postprocessor getPostprocessor() {
        return mPostprocessor;
    }
}
