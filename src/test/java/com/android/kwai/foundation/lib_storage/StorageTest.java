/*
 * Exercises lib_storage through its three front doors: the KeyValueStore from
 * SharedStorage.createCommitPrefs, the static apply and default accessors, and the process-wide
 * MemoryStorage. Each test writes through one handle and reads through a different one. A pass
 * therefore shows that values reached the shared file or map and were not just cached in one
 * instance.
 */
package com.android.kwai.foundation.lib_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import cn.elnenia.android.lib.BaseApplication;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.KeyValueStore;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {

    @Test
    public void valuesStoredThroughEachStoreAreReadBackByANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        KeyValueStore commit = SharedStorage.createCommitPrefs("storage_test", context);
        commit.putString("s", "text");
        commit.putInt("i", 7);
        // 1L << 40 is out of int range, so this shows longs are stored without narrowing.
        commit.putLong("l", 1L << 40);
        commit.putBoolean("b", true);

        // A second store created with the same name reads the same file.
        KeyValueStore again = SharedStorage.createCommitPrefs("storage_test", context);
        assertEquals("text", again.getString("s"));
        assertEquals(7, again.getInt("i"));
        assertEquals(1L << 40, again.getLong("l"));
        assertTrue(again.getBoolean("b"));
        assertEquals("fallback", again.getStringOrDefault("missing", "fallback"));

        again.remove("s");
        // remove and clear are checked through a brand-new store, so both must be persisted by the
        // time they return.
        assertFalse(SharedStorage.createCommitPrefs("storage_test", context).contains("s"));
        again.clear();
        assertFalse(SharedStorage.createCommitPrefs("storage_test", context).contains("i"));
    }

    @Test
    public void applyPrefsAndTheDefaultFileShareTheirFiles() {
        // getApplyPrefs and of take no context, so the context provider has to be set up first.
        new BaseApplication() {
        }.initContextProvider(RuntimeEnvironment.getApplication());
        SharedStorage.getApplyPrefs("apply_test").putInt("count", 3);
        assertEquals(3, SharedStorage.of("apply_test").getInt("count"));

        // prefsName is a public field that chooses the file behind getInstance. Setting it before
        // the write makes the flag land in "default_test".
        SharedStorage.getInstance().prefsName = "default_test";
        SharedStorage.getInstance().putBoolean("flag", true);
        assertTrue(SharedStorage.createCommitPrefs("default_test", RuntimeEnvironment.getApplication())
                .getBoolean("flag"));
        // get() reaches the same default file as getInstance.
        assertTrue(SharedStorage.get().getBooleanOrDefault("flag", false));
    }

    @Test
    public void memoryStorageKeepsValuesForTheProcess() {
        // MemoryStorage is static, so keys outlive a test; the test removes "k" before it ends.
        MemoryStorage.put("k", 42);
        assertTrue(MemoryStorage.contains("k"));
        // get is generic, and the assignment target decides the type of the cast.
        Integer value = MemoryStorage.get("k");
        assertEquals(Integer.valueOf(42), value);
        MemoryStorage.remove("k");
        assertNull(MemoryStorage.get("k"));
        assertEquals("d", MemoryStorage.getOrDefault("k", "d"));
    }
}
