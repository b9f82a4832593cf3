package com.kwai.video.editorsdk2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) preview player. A main-thread timer moves the
 * play time over the project's duration (the first track's clipped range, else the computed
 * duration) and reports the listener's events: loaded data, play/playing, pause, seeking/seeked,
 * time updates and frame renders on each tick, and end (then from 0 again when looping).
 * PreviewTextureViews attached to it draw the frame at the current time.
 */
public class PreviewPlayer {

    private static final long TICK_MS = 40;

    public volatile EditorSdk2.VideoEditorProject mProject;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PreviewTextureView> views = new ArrayList<>();
    private final ProjectRenderer renderer = new ProjectRenderer(1280);
    private PreviewEventListener listener;
    private boolean loop;
    private boolean playing;
    private double currentTime;
    private long lastTickAt;
    private int revision;
    private int frames;
    private double playedSeconds;
    private EditorSdk2.EditorSdkError error;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            currentTime += (now - lastTickAt) / 1000.0;
            playedSeconds += (now - lastTickAt) / 1000.0;
            lastTickAt = now;
            double duration = getDuration();
            if (currentTime >= duration) {
                currentTime = duration;
                if (listener != null) {
                    listener.onEnd(PreviewPlayer.this);
                }
                if (!loop) {
                    playing = false;
                    if (listener != null) {
                        listener.onPause(PreviewPlayer.this);
                    }
                    return;
                }
                currentTime = 0;
            }
            frames++;
            changed();
            if (listener != null) {
                listener.onTimeUpdate(PreviewPlayer.this, currentTime);
                listener.onFrameRender(PreviewPlayer.this, currentTime, new long[0]);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public PreviewPlayer(Context context) {
    }

    /** Playing statistics, as a map for logging. */
    public static final class PreviewStats {
        private final Map<String, Object> values;

        PreviewStats(Map<String, Object> values) {
            this.values = values;
        }

        public Map<String, Object> serializeToMap() {
            return values;
        }
    }

    public void setPreviewEventListener(PreviewEventListener listener) {
        this.listener = listener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void loadProject() throws IOException, EditorSdk2InternalErrorException {
        checkProject();
        currentTime = 0;
        changed();
        handler.post(() -> {
            if (listener != null) {
                listener.onLoadedData(this);
            }
        });
    }

    public void updateProject() throws IOException, EditorSdk2InternalErrorException {
        checkProject();
        if (currentTime > getDuration()) {
            currentTime = 0;
        }
        changed();
    }

    private void checkProject() throws EditorSdk2InternalErrorException {
        EditorSdk2.VideoEditorProject project = mProject;
        if (project == null || project.trackAssets == null || project.trackAssets.length == 0) {
            EditorSdk2.EditorSdkError failure = new EditorSdk2.EditorSdkError();
            failure.code = -1;
            failure.message = "Project has no track";
            error = failure;
            handler.post(() -> {
                if (listener != null) {
                    listener.onError(this);
                }
            });
            throw new EditorSdk2InternalErrorException(failure.message);
        }
    }

    public void play() {
        if (playing) {
            return;
        }
        playing = true;
        lastTickAt = SystemClock.uptimeMillis();
        if (listener != null) {
            listener.onPlay(this);
            listener.onPlaying(this);
        }
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onPause(this);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seek(double time) {
        if (listener != null) {
            listener.onSeeking(this);
        }
        currentTime = Math.max(0, Math.min(time, getDuration()));
        lastTickAt = SystemClock.uptimeMillis();
        changed();
        if (listener != null) {
            listener.onSeeked(this);
        }
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public EditorSdk2.EditorSdkError getError() {
        return error;
    }

    public PreviewStats consumeDetailedStats() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("rendered_frames", frames);
        values.put("played_seconds", playedSeconds);
        frames = 0;
        playedSeconds = 0;
        return new PreviewStats(values);
    }

    public void release() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
        for (PreviewTextureView view : new ArrayList<>(views)) {
            view.setPreviewPlayer(null);
        }
        renderer.release();
    }

    private double getDuration() {
        EditorSdk2.VideoEditorProject project = mProject;
        if (project == null || project.trackAssets == null || project.trackAssets.length == 0) {
            return 0;
        }
        EditorSdk2.TimeRange range = project.trackAssets[0].clippedRange;
        return range != null ? range.duration : EditorSdk2Utils.getComputedDuration(project);
    }

    private void changed() {
        revision++;
        for (PreviewTextureView view : views) {
            view.postInvalidate();
        }
    }

    int getRevision() {
        return revision;
    }

    void attach(PreviewTextureView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    void detach(PreviewTextureView view) {
        views.remove(view);
    }

    /** The project at the current time, drawn at width x height. */
    Bitmap renderFrame(int width, int height) {
        EditorSdk2.VideoEditorProject project = mProject;
        return project == null ? null : renderer.render(project, currentTime, width, height);
    }
}
