package com.kwai.android.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kwai.android.image.interfaces.IExecutor;
import com.kwai.android.image.interfaces.ILoadEngine;

import java.io.File;

/**
 * Load engine that builds image executors and pipeline requests from an image config.
 */
public class LoadEngine implements ILoadEngine {
    /**
     * The only state the engine keeps. Every executor built here gets this same config, and the
     * fetch methods read its getters each time they run, not when the engine is built.
     */
    private ImageConfig mImageConfig;

    /**
     * Creates the load engine.
     *
     * @param imageConfig the image configure
     */
    public LoadEngine(ImageConfig imageConfig) {
        this.mImageConfig = imageConfig;
    }

    /**
     * Load from a local resources.
     *
     * @param id The identifier for the resource
     * @return The load execution subject for further changes
     */
    @Override
    public IExecutor load(int id) {
        return new ResImageExecutor(mImageConfig, id);
    }

    /**
     * Load from a file object.
     *
     * @param imageFile The image file
     * @return The load execution subject for further changes
     */
    @Override
    public IExecutor load(File imageFile) {
        return new FileImageExecutor(mImageConfig, imageFile);
    }

    /**
     * Load from a URL object.
     *
     * @param imageUri The image uri
     * @return The load execution subject for further changes
     */
    @Override
    public IExecutor load(String imageUri) {
        return new ImageExecutor(mImageConfig, imageUri);
    }

    /**
     * Load from a URL object.
     *
     * @param imageUri The image uri
     * @return The load execution subject for further changes
     */
    @Override
    public IExecutor load(Uri imageUri) {
        // A null Uri becomes a null url here instead of throwing, so handling a missing image is
        // left to the executor.
        String imageUrl = imageUri != null ? imageUri.toString() : null;
        return new ImageExecutor(mImageConfig, imageUrl);
    }

    /**
     * Fetch image from a URL.
     *
     * @param imageUri         The image uri
     * @param loadBitmapResult The request listener, passed to the pipeline as caller context
     * @return The datasource with result, or null if the uri is null
     */
    @Override
    public DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> fetchImage(Uri imageUri, RequestListener loadBitmapResult) {
        // A null uri gives null instead of a data source, so callers must check for null before
        // subscribing.
        if (imageUri == null) {
            return null;
        }
        ImagePipeline imagePipeline = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri);

        // These five settings are copied from the config in the same way in every fetch and
        // prefetch method. A new request option has to be added to each copy, or the request types
        // will build differently.
        requestBuilder.setCacheChoice(mImageConfig.getCacheChoice());
        requestBuilder.setResizeOptions(mImageConfig.getResizeOptions());
        requestBuilder.setRequestPriority(mImageConfig.getPriority());
        requestBuilder.setRequestListener(mImageConfig.getRequestListener());
        requestBuilder.setLowestPermittedRequestLevel(mImageConfig.getRequestLevel());

        // loadBitmapResult is the caller context for this request. It is not a listener that gets
        // callbacks.
        return imagePipeline
                .fetchDecodedImage(requestBuilder.build(), loadBitmapResult);
    }

    /**
     * Prefetch image to disk.
     *
     * @param imageUri The image uri
     * @return The datasource with result, or null if the uri is null
     */
    @Override
    public DataSource<Void> prefetchToDisk(Uri imageUri) {
        if (imageUri == null) {
            return null;
        }
        ImagePipeline imagePipeline = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri);

        requestBuilder.setCacheChoice(mImageConfig.getCacheChoice());
        requestBuilder.setResizeOptions(mImageConfig.getResizeOptions());
        requestBuilder.setRequestPriority(mImageConfig.getPriority());
        requestBuilder.setRequestListener(mImageConfig.getRequestListener());
        requestBuilder.setLowestPermittedRequestLevel(mImageConfig.getRequestLevel());

        // The config's context is the caller context for both prefetch kinds. The encoded-bytes
        // fetch passes null instead.
        return imagePipeline.prefetchToDiskCache(requestBuilder.build(), getContext());
    }

    /**
     * Prefetch image to disk.
     *
     * @param imageUri The image uri
     * @return The datasource with result, or null if the uri is null
     */
    @Override
    public DataSource<Void> prefetchToDisk(String imageUri) {
        if (imageUri == null) {
            return null;
        }

        // Uri.parse does not reject malformed text. A bad string only fails once the pipeline runs
        // the request, and it is not turned into null here.
        Uri fetchUri = Uri.parse(imageUri);
        return prefetchToDisk(fetchUri);
    }

    /**
     * Prefetch image to memory.
     *
     * @param imageUri The image uri
     * @return The datasource with result, or null if the uri is null
     */
    @Override
    public DataSource<Void> prefetchToMemory(Uri imageUri) {
        if (imageUri == null) {
            return null;
        }
        ImagePipeline imagePipeline = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri);
        requestBuilder.setCacheChoice(mImageConfig.getCacheChoice());
        requestBuilder.setResizeOptions(mImageConfig.getResizeOptions());
        requestBuilder.setRequestPriority(mImageConfig.getPriority());
        requestBuilder.setRequestListener(mImageConfig.getRequestListener());
        requestBuilder.setLowestPermittedRequestLevel(mImageConfig.getRequestLevel());

        return imagePipeline.prefetchToBitmapCache(requestBuilder.build(), getContext());
    }

    /**
     * Prefetch image to memory.
     *
     * @param imageUri The image uri
     * @return The datasource with result, or null if the uri is null
     */
    @Override
    public DataSource<Void> prefetchToMemory(String imageUri) {
        if (imageUri == null) {
            return null;
        }

        Uri fetchUri = Uri.parse(imageUri);
        return prefetchToMemory(fetchUri);
    }

    /**
     * Fetch the encoded image bytes.
     *
     * @param imageUri The image uri
     * @return The datasource with result, or null if the uri is null
     */
    @Override
    public DataSource<CloseableReference<PooledByteBuffer>> prefetchToByteBuffer(Uri imageUri) {
        if (imageUri == null) {
            return null;
        }
        // Unlike the other fetches, this one does not need a pipeline until the request is built.
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri);
        requestBuilder.setCacheChoice(mImageConfig.getCacheChoice());
        requestBuilder.setResizeOptions(mImageConfig.getResizeOptions());
        requestBuilder.setRequestPriority(mImageConfig.getPriority());
        requestBuilder.setRequestListener(mImageConfig.getRequestListener());
        requestBuilder.setLowestPermittedRequestLevel(mImageConfig.getRequestLevel());
        ImageRequest imageRequest = requestBuilder.build();

        // Each CloseableReference this data source delivers belongs to the consumer, who must
        // close it to return the pooled buffer.
        return com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchEncodedImage(imageRequest, null);
    }

    /**
     * Fetch the encoded image bytes.
     *
     * @param imageUri The image uri
     * @return The datasource with result, or null if the uri is null
     */
    @Override
    public DataSource<CloseableReference<PooledByteBuffer>> prefetchToByteBuffer(String imageUri) {
        if (imageUri == null) {
            return null;
        }

        Uri fetchUri = Uri.parse(imageUri);
        return prefetchToByteBuffer(fetchUri);
    }


    /**
     * Return the context of the image config.
     *
     * @return context
     */
    @Override
    public Context getContext() {
        return mImageConfig.getContext();
    }


}
