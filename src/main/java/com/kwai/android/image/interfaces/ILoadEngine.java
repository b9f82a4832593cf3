package com.kwai.android.image.interfaces;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.listener.RequestListener;

import java.io.File;

/**
 * The Load engine interface
 */
public interface ILoadEngine {
    /**
     * Get the Load image's executor from local res id
     *
     * @param id The identifier for the resource
     * @return The load execution subject for further changes
     */
    IExecutor load(int id);

    /**
     * Get the Load image's executor from a file object.
     *
     * @param imageFile The image file
     * @return The load execution subject for further changes
     */
    IExecutor load(File imageFile);

    /**
     * Get the Load image's executor from a network URL object.
     *
     * @param imageUri The image uri
     * @return The load execution subject for further changes
     */
    IExecutor load(String imageUri);

    /**
     * Get the Load image's executor from a network URL object.
     *
     * @param imageUri The image uri
     * @return The load execution subject for further changes
     */
    IExecutor load(Uri imageUri);

    /**
     * Fetch image data source from network URL object.
     *
     * @param imageUri          The image uri
     * @param loadBitmapResults The request listener
     * @return The data source with the decoded image
     */
    DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> fetchImage(Uri imageUri, RequestListener loadBitmapResults);

    /**
     * Prefetch image to the disk from network URL object.
     * it will fetch image to disk before show image
     *
     * @param imageUri The image uri
     * @return The data source of the prefetch
     */
    DataSource<Void> prefetchToDisk(Uri imageUri);

    /**
     * Prefetch image to the disk from a URL object.
     * it will fetch image to disk before show image
     *
     * @param imageUri The image uri
     * @return The data source of the prefetch
     */
    DataSource<Void> prefetchToDisk(String imageUri);

    /**
     * Prefetch image to the Memory from a network URL object.
     * it will fetch image to memory before show image
     *
     * @param imageUri The image uri
     * @return The data source of the prefetch
     */
    DataSource<Void> prefetchToMemory(Uri imageUri);

    /**
     * Prefetch image to the Memory from a URL object.
     * it will fetch image to memory before show image
     *
     * @param imageUri The image uri
     * @return The data source of the prefetch
     */
    DataSource<Void> prefetchToMemory(String imageUri);

    /**
     * Fetch the encoded image bytes from a network URL object.
     *
     * @param imageUri The image uri
     * @return The data source with the encoded bytes
     */
    DataSource<CloseableReference<PooledByteBuffer>> prefetchToByteBuffer(Uri imageUri);

    /**
     * Fetch the encoded image bytes from a URL object.
     *
     * @param imageUri The image uri
     * @return The data source with the encoded bytes
     */
    DataSource<CloseableReference<PooledByteBuffer>> prefetchToByteBuffer(String imageUri);

    /**
     * Return the context
     *
     * @return context
     */
    Context getContext();
}
