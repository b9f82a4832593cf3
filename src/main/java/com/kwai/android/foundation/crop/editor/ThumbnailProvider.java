/*
 * Produces thumbnails of the project on a fixed thread pool, either one image at position index 0
 * or a sequence of count images. For each position a PreProcessor may supply cached data.
 * Otherwise the native ThumbnailGenerator is called asynchronously and a PostProcessor turns its
 * result into data. The worker waits on a CountDownLatch for each request, so requests run one at
 * a time in position order. Items reach onThumbnail one by one and the collected list reaches
 * onThumbnails after the last position; the returned ThumbnailTask cancels by interrupting the
 * worker.
 */
package com.kwai.android.foundation.crop.editor;

import android.util.Log;

import com.kwai.android.foundation.concurrent.ThreadPools;
import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2;
import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2.PostProcessor;
import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2.PreProcessor;
import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2.ThumbnailListener;
import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2.ThumbnailTask;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.ThumbnailGenerator;
import com.kwai.video.editorsdk2.ThumbnailGeneratorRequestBuilder;
import com.kwai.video.editorsdk2.ThumbnailGeneratorResult;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

public final class ThumbnailProvider implements ThumbnailGenerator2 {


    /**
     * Passed to every listener and processor call, and supplies the Android context for the native
     * generator.
     */
    PreviewController editor;

    EditorSdk2.VideoEditorProject project;

    ThumbnailProvider(EditorSdk2.VideoEditorProject project, PreviewController editor) {
        this.project = project;
        this.editor = editor;
    }

    /**
     * Returns a handle at once; all the work runs on the pool thread, and the single result is
     * reported as position 0 of 1.
     */
    @Override
    public final <T> ThumbnailTask generate(final int width, final int height, final ThumbnailListener<T> listener, final PreProcessor<T> preProcessor, final PostProcessor<T> postProcessor) {

        Log.i("ThumbnailImpl", "getSingleThumbnailAsync has been called");

        final Future future = ThreadPools.submitToFixed( new Runnable() {

            @Override
            public final void run() {

                Log.i("ThumbnailImpl", "getSingleThumbnailAsync thread started");

                final List<T> data = new ArrayList<>();

                if (preProcessor != null) {
                    // A non-null cached value ends the task without creating a generator; the
                    // listener gets both callbacks with a one-item list.
                    T cachedData = preProcessor.preProcessor(editor, 0, 1, EditorSdk2Utils.getComputedDuration(project));
                    if (cachedData != null) {
                        data.add(cachedData);
                        if (listener != null) {
                            listener.onThumbnail(editor, cachedData, 0, 1, EditorSdk2Utils.getComputedDuration(project));
                            listener.onThumbnails(editor, data, EditorSdk2Utils.getComputedDuration(project));
                        }
                        Log.i("ThumbnailImpl" , "getSingleThumbnailAsync has cached and completed");
                        return;
                    }
                }

                Log.i("ThumbnailImpl" , "getSingleThumbnailAsync create generator");

                // The second argument is -1 here, while generateByCount passes the computed
                // duration divided by count.
                final ThumbnailGenerator generator = new ThumbnailGenerator(editor.context, -1, width, height);
                generator.setProject(project);

                final ThumbnailGeneratorRequestBuilder builder = generator.newRequestBuilder();
                builder.setThumbnailSize(width, height);
                builder.setTolerance(0);
                builder.setPositionByPositionIndex(0);

                final CountDownLatch countDownLatch = new CountDownLatch(1);

                Log.i("ThumbnailImpl" , "getSingleThumbnailAsync request has been created");

                // 获取结果
                generator.getThumbnailAsync(builder.build(), new ThumbnailGenerator.RequestFinishListener() {

                    @Override
                    public final void onFinish(ThumbnailGenerator finishedGenerator, ThumbnailGeneratorResult response) {

                        // On error, or without a postProcessor, nothing is added and onThumbnail
                        // is skipped, but onThumbnails still runs with an empty list.
                        if (!response.hasError()) {
                            if (postProcessor != null) {
                                T postData = postProcessor.postProcessor(editor, response, 0, 1 , EditorSdk2Utils.getComputedDuration(project));
                                // A null postData is left out of the list but is still passed to
                                // onThumbnail.
                                if (postData != null) {
                                    data.add(postData);
                                }
                                if (listener != null) {
                                    listener.onThumbnail(editor, postData, 0 , 1, EditorSdk2Utils.getComputedDuration(project));
                                }
                            }
                        }

                        Log.i("ThumbnailImpl" , "getSingleThumbnailAsync response called list size is:" + data.size());

                        if (listener != null) {
                            listener.onThumbnails(editor, data, EditorSdk2Utils.getComputedDuration(project));
                        }

                        // The release happens before countDown, so the generator is already freed
                        // when the worker's await returns.
                        generator.release();

                        countDownLatch.countDown();

                        Log.i("ThumbnailImpl" , "getSingleThumbnailAsync generator is released");
                    }

                });

                try {

                    Log.i("ThumbnailImpl" , "getSingleThumbnailAsync countDownLatch is waiting for countdown");

                    // Keeps the pool thread busy until onFinish has run; future.cancel(true)
                    // interrupts this wait.
                    countDownLatch.await();

                } catch (InterruptedException e) {

                    Log.i("ThumbnailImpl" , "getSingleThumbnailAsync countDownLatch is interrupted");

                    generator.release();
                }

                Log.i("ThumbnailImpl" , "getSingleThumbnailAsync thread will be dead");

            }

        });
        return new ThumbnailTask() {
            @Override
            public void cancel() {
                Log.i("ThumbnailImpl" , "getSingleThumbnailAsync thread cancel");
                // true interrupts a running worker, which then releases the generator in the
                // catch; a task that has not started never runs.
                future.cancel(true);
            }
        };
    }


    /**
     * Truncating division turns a time spacing into a count: a 10-second project with duration 3
     * gives 3. A duration longer than the project gives 0, so no callback fires. Zero duration on
     * a non-empty project gives infinity, which the int cast turns into Integer.MAX_VALUE.
     */
    @Override
    public final <T> ThumbnailTask generateByRange(final double duration, final double tolerance, final int width, final int height, final ThumbnailListener<T> listener, final PreProcessor<T> preProcessor, final PostProcessor<T> postProcessor) {
        int count = (int)(EditorSdk2Utils.getComputedDuration(editor.project) / duration);
        return generateByCount(count,tolerance ,width, height, listener, preProcessor, postProcessor);
    }


    @Override
    public final <T> ThumbnailTask generateByCount(final int count, final double tolerance, final int width, final int height, final ThumbnailListener<T> listener, final PreProcessor<T> preProcessor, final PostProcessor<T> postProcessor) {

        Log.i("ThumbnailImpl" , "getThumbnailListAsync has been called");

        // A one-element array, so the generator created lazily inside the anonymous Runnable can
        // be assigned there, where captured locals must be effectively final.
        final ThumbnailGenerator[] generator = new ThumbnailGenerator[1];
        generator[0] = null;

        final Future future = ThreadPools.submitToFixed( new Runnable() {

            @Override
            public final void run() {

                Log.i("ThumbnailImpl" , "getThumbnailListAsync thread started");

                final List<T> data = new ArrayList<>();

                // A count of 0 or less skips the loop, so no generator is made and neither
                // callback fires.
                for (int i = 0; i < count; i++) {
                    final int position = i;
                    if (preProcessor != null) {
                        T cachedData = preProcessor.preProcessor(editor, position, count, EditorSdk2Utils.getComputedDuration(project));
                        if (cachedData != null) {
                            data.add(cachedData);
                            if (listener != null) {
                                listener.onThumbnail(editor, cachedData, position, count, EditorSdk2Utils.getComputedDuration(project));
                                // When the last position comes from the cache, onThumbnails is
                                // sent here, because no generator callback will run for it.
                                if (position == count -1) {
                                    listener.onThumbnails(editor, data, EditorSdk2Utils.getComputedDuration(project));
                                }
                            }
                            Log.i("ThumbnailImpl" , "getThumbnailListAsync has cached:" + position);
                            // Frees a generator made for earlier uncached positions; if every
                            // position was cached, no generator exists.
                            if (position == count -1 && generator[0] != null) {
                                generator[0].release();
                                Log.i("ThumbnailImpl" , "getThumbnailListAsync generator is released");
                            }
                            continue;
                        }
                    }

                    // 不存在缓存的时候再使用视频模块的 native 缩略图
                    if (generator[0] == null) {

                        Log.i("ThumbnailImpl" , "getThumbnailListAsync create generator");

                        generator[0] = new ThumbnailGenerator(editor.context,
                                (double) EditorSdk2Utils.getComputedDuration(editor.project) / count,
                                width, height);
                        generator[0].setProject(project);
                    }

                    final ThumbnailGenerator innerGenerator = generator[0];

                    final ThumbnailGeneratorRequestBuilder builder = innerGenerator.newRequestBuilder();
                    builder.setThumbnailSize(width, height);
                    builder.setTolerance(tolerance);
                    builder.setPositionByPositionIndex(position);

                    final CountDownLatch countDownLatch = new CountDownLatch(1);

                    Log.i("ThumbnailImpl" , "getThumbnailListAsync request has been created");

                    // 获取结果
                    innerGenerator.getThumbnailAsync(builder.build(), new ThumbnailGenerator.RequestFinishListener() {

                        @Override
                        public final void onFinish(ThumbnailGenerator generator, ThumbnailGeneratorResult response) {
                            if (!response.hasError()) {
                                if (postProcessor != null) {
                                    T postData = postProcessor.postProcessor(editor, response, position, count, EditorSdk2Utils.getComputedDuration(project));
                                    if (postData != null) {
                                        data.add(postData);
                                    }
                                    if (listener != null) {
                                        listener.onThumbnail(editor, postData, position, count, EditorSdk2Utils.getComputedDuration(project));
                                    }
                                }
                            } else {
                                Log.i("ThumbnailImpl" , "getThumbnailListAsync response called with error:" + position);
                            }

                            Log.i("ThumbnailImpl" , "getThumbnailListAsync response called list size is:" + data.size());

                            // Only the last position sends onThumbnails and releases the
                            // generator, even if that position returned an error.
                            if (position == count -1) {
                                if (listener != null) {
                                    listener.onThumbnails(editor, data, EditorSdk2Utils.getComputedDuration(project));
                                }
                                innerGenerator.release();
                                Log.i("ThumbnailImpl" , "getThumbnailListAsync generator is released");
                            }

                            // Counting down last means the worker issues the next request only
                            // after this callback's writes to data, an ordering CountDownLatch
                            // guarantees across threads.
                            countDownLatch.countDown();
                            Log.i("ThumbnailImpl" , "getThumbnailListAsync countDownLatch is countDown");
                        }

                    });

                    try {
                        Log.i("ThumbnailImpl" , "getThumbnailListAsync countDownLatch is waiting for countdown");
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        // A cancelled run releases the generator and leaves the loop without
                        // sending onThumbnails.
                        innerGenerator.release();
                        Log.i("ThumbnailImpl" , "getThumbnailListAsync countDownLatch is interrupted and release generator");
                        break;
                    }
                }

                Log.i("ThumbnailImpl" , "getThumbnailListAsync thread will be dead");

            }

        });

        return new ThumbnailTask() {
            @Override
            public void cancel() {
                Log.i("ThumbnailImpl" , "getThumbnailListAsync thread cancel");
                // Items already delivered stay delivered; only the pending and later positions are
                // dropped.
                future.cancel(true);
            }
        };
    }


}
