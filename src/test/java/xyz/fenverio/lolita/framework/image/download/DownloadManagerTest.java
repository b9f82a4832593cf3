/*
 * Checks the download pipeline against a live backend. feed fetches a work over RPC and takes its
 * first feed, and DownloadTask.fromFeed turns that feed into a task. download registers a listener
 * and then enqueues the task, and waits until it succeeds or fails. The finished file is compared
 * byte for byte with what the task's URL serves. The second test first writes a partial cache
 * file, so the manager must resume from it rather than start over.
 */
package xyz.fenverio.lolita.framework.image.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.android.kwai.foundation.network.IRpcService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.detail.apis.IWorkService;
import xyz.fenverio.lolita.business.detail.apis.bean.WorkListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.image.download.api.PartialFileDeserializer;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class DownloadManagerTest {

    /**
     * Only onSuccess sets work, so a failed fetch never meets the wait condition.
     */
    private static Feed feed(String photoId) throws InterruptedException {
        AtomicReference<WorkListBean> work = new AtomicReference<>();
        RpcServiceHelper.createService(RuntimeEnvironment.getApplication(), IWorkService.class).fetchPhotos(photoId,
                new IRpcService.CallbackAdapter<WorkListBean>() {
                    @Override
                    public void onSuccess(WorkListBean data) {
                        work.set(data);
                    }
                });
        AppTestApplication.waitFor(() -> work.get() != null);
        // Needs at least one feed in the response, or get(0) throws.
        return work.get().getFeeds().get(0);
    }

    private static byte[] media(DownloadTask task) throws Exception {
        // Reads the media directly from the task's URL, outside DownloadManager, to get the
        // reference bytes.
        try (InputStream in = new URL(task.getUrl()).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Downloads the task; the file it ends as, its progress values in progress. */
    private static File download(DownloadTask task, List<Integer> progress) throws InterruptedException {
        // Failure stores a File named "failed", so the wait still ends and the path or content
        // assertions fail instead of blocking.
        AtomicReference<File> done = new AtomicReference<>();
        // The listener is added before enqueue so that early progress or a fast finish is not
        // missed.
        DownloadManager.addListener(task, new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onSuccess(File file, long watermarkTime) {
                done.set(file);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure() {
                done.set(new File("failed"));
            }
        });
        DownloadManager.enqueue(task);
        AppTestApplication.waitFor(() -> done.get() != null);
        return done.get();
    }

    @Test
    public void aVideoFeedEndsInTheAppsDcimFolderWithItsProgressReported() throws Exception {
        // a device has a DCIM folder
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        Feed feed = feed("5003");
        // The type is kept as an int, so it is compared with the VIDEO ordinal.
        assertEquals(Feed.Photo.Type.VIDEO.ordinal(), feed.getPhoto().type);
        DownloadTask task = DownloadTask.fromFeed(feed, DownloadTracerFactory.detailParams(1));
        List<Integer> progress = new ArrayList<>();

        File file = download(task, progress);

        // For photo 5003 the saved file must be "1003_5003.mp4" inside the DCIM videos folder.
        assertEquals(new File(CacheDirs.getDcimVideosDir(), "1003_5003.mp4"), file);
        assertArrayEquals(media(task), Files.readAllBytes(file.toPath()));
        assertFalse(progress.isEmpty());
        // The last progress value must be 100, meaning the whole file arrived.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Once finished, the task leaves the unfinished list and shows up first in the cached
        // files as a Completed entry with the same path.
        assertTrue(DownloadManager.getUnfinishedItems().isEmpty());
        assertEquals(file.getPath(),
                ((xyz.fenverio.lolita.business.main.profile.download.model.MediaType.Completed)
                        DownloadManager.getCachedFiles().get(0)).getPath());
    }

    @Test
    public void anInterruptedDownloadGoesOnFromWhereItStopped() throws Exception {
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        DownloadTask task = DownloadTask.fromFeed(feed("5007"), DownloadTracerFactory.detailParams(1));
        byte[] media = media(task);
        // half the file came in before the app stopped (marked, to tell it from a new download)
        byte[] half = new byte[media.length / 2];
        java.util.Arrays.fill(half, (byte) 'x');
        // The seeded half goes where PartialFileDeserializer looks up the partial file for this
        // URL, so the manager finds it on enqueue.
        File partial = PartialFileDeserializer.Companion.getCacheFile(task.getUrl(), true);
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), half);
        List<Integer> progress = new ArrayList<>();

        File file = download(task, progress);

        // The expected content keeps the seeded 'x' prefix and takes only the rest from the
        // server. For 10 media bytes that is 5 'x' bytes followed by media bytes 5 to 9.
        byte[] expected = java.util.Arrays.copyOf(half, media.length);
        System.arraycopy(media, half.length, expected, half.length, media.length - half.length);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        // With half the bytes already present, the first progress report is at least 50.
        assertTrue("progress starts past the half: " + progress, progress.get(0) >= 50);
    }
}
