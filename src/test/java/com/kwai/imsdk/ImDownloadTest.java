/*
 * Downloads a backend file with FileDownloader: a task for one path under the base URL system
 * property is given a target directory and a listener that sets a flag on completion. The test
 * then starts the download service itself, because Robolectric does not start services an app asks
 * for. Once the flag is set, the file on disk is compared byte for byte with the classpath
 * resource the backend serves.
 */
package com.kwai.imsdk;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import xyz.fenverio.lolita.AppTestApplication;

/**
 * The IM SDK's download component (DownloadLoaderImpl), set up by the app's start: FileDownloader,
 * in the main process, fetches a file of the backend to disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class ImDownloadTest {

    @Test
    public void aFileOfTheBackendIsDownloadedToDisk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "im");
        // Registers 100,000 blocks in total with 50,000 free and 50,000 available for the cache
        // directory, so any free-space query on it sees room.
        ShadowStatFs.registerStats(app.getCacheDir(), 100_000, 50_000, 50_000); // the device's free space
        final boolean[] done = {false};
        // setPath with true treats the path as a directory, so the file keeps the URL's last
        // segment, clip1.png, which is the name the comparison below opens.
        FileDownloader.getImpl().create(System.getProperty("lolita.base.url") + "media/clip1.png")
                .setPath(dir.getAbsolutePath(), true)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        done[0] = true;
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Any download error fails the test at once instead of leaving waitFor to
                        // time out.
                        throw new AssertionError(e);
                    }
                }).start();
        // the system starts the download service the app asks for
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        AppTestApplication.waitFor(() -> done[0]);

        // Read from the test classpath, so the check compares against exactly the bytes the
        // backend holds.
        try (InputStream served = getClass().getResourceAsStream("/backend/media/clip1.png")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(dir, "clip1.png").toPath()));
        }
    }
}
