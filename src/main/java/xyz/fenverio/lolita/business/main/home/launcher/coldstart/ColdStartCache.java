/*
 * Saves the cold-start reply to a JSON file off the calling thread and reads it back
 * synchronously. saveAsync queues the write on a single background thread, so saves run one at a
 * time in call order. load, save and delete all lock the class, so a read or delete never overlaps
 * a write in progress. A load right after saveAsync may still see the previous file if the queued
 * write has not run yet.
 */
package xyz.fenverio.lolita.business.main.home.launcher.coldstart;

import cn.elnenia.android.lib.ContextProvider;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;

/**
 * The last cold-start reply kept as JSON in the app's files dir, so the home tabs are known at the
 * next start without the network.
 */
public final class ColdStartCache {
    private static final String FILE_NAME = "cold_start_cache.json";
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    private ColdStartCache() {
    }

    private static File file() {
        return new File(ContextProvider.getContext().getFilesDir(), FILE_NAME);
    }

    /** The saved reply; null when none is saved or it can't be read. */
    public static synchronized ColdStartBean load() {
        File file = file();
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ColdStartBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static synchronized void save(ColdStartBean bean) {
        File file = file();
        // Writing to a side file and renaming it over the real one means a write that fails part
        // way leaves the last good file for load, not half-written JSON.
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            new Gson().toJson(bean, writer);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        temp.renameTo(file);
    }

    public static void saveAsync(ColdStartBean bean) {
        WRITER.execute(() -> save(bean));
    }

    public static synchronized void delete() {
        file().delete();
    }
}
