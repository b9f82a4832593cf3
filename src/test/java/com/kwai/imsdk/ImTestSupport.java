/*
 * Shared setup for the IM tests. start resets the in-memory server and wires the SDK to a link
 * service running in-process. login and logout block until the link state changes, and the
 * remaining helpers produce or read messages through the server and the SDK. Every wait goes
 * through waitFor, which runs the main looper, where the SDK's callbacks land, and fails after 10
 * s. Calls go start, then newUid and any server seeding, then login, with logout at the end of
 * each test.
 */
package com.kwai.imsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.kwai.chat.kwailink.service.KwaiLinkService;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.d;
import com.kwai.middleware.azeroth.configs.e;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import imserver.ImServer;

/**
 * Starts the IM SDK the way the app does, against the in-memory IM server: Azeroth with a device
 * id, the link service bound in-process, KwaiIMManager.init and login.
 */
public final class ImTestSupport {
    /**
     * Starts at a per-run offset: the milliseconds modulo 100000, times 1000, plus 1, so at a
     * clock ending in 12345 the first uid is 12345001. Later uids count up by one, shared across
     * threads through the AtomicLong.
     */
    private static final AtomicLong NEXT_UID = new AtomicLong(System.currentTimeMillis() % 100000 * 1000 + 1);

    private ImTestSupport() {
    }

    /**
     * A user id no earlier test used, so each test gets its own database.
     */
    public static long newUid() {
        return NEXT_UID.getAndIncrement();
    }

    public static Application start() {
        // Resets the server before the SDK starts, so each test seeds the server afresh.
        ImServer.reset();
        final Application app = RuntimeEnvironment.getApplication();
        // Azeroth is one per process; an earlier test may have set it up, and keeps it.
        if (Azeroth.get().getConfig() == null) {
            initAzeroth(app);
        }
        // Creates the link service in this process and registers its binder, so a bindService for
        // this component is answered with it directly instead of through the system.
        KwaiLinkService service = Robolectric.setupService(KwaiLinkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KwaiLinkService.class), service.onBind(new Intent()));
        // The binding is registered before init, so any bind the SDK makes from init finds it;
        // cache and logs go under the app's own directories.
        KwaiIMConfig.Builder builder = KwaiIMConfig.builder().supportMst(0);
        builder.cacheDir = app.getCacheDir().getAbsolutePath();
        builder.logDir = app.getFilesDir().getAbsolutePath() + "/imlog";
        KwaiIMManager.getDefault().init(app, builder.build());
        return app;
    }

    private static void initAzeroth(final Application app) {
        // Configures Azeroth with the test application and constant answers; it is reached only
        // while Azeroth has no config.
        Azeroth.get().init(new e() {
            @Override
            public d a() {
                return new d() {
                    public Application m() { return app; }
                    public String n() { return "lolita"; }
                    public String o() { return "did-test"; }
                    public String p() { return "gid"; }
                    public String q() { return "test"; }
                    public String r() { return ""; }
                    public String s() { return "kuaishou.im"; }
                    public String t() { return ""; }
                    public String u() { return ""; }
                };
            }

            @Override
            public com.kwai.middleware.azeroth.network.e c() {
                return null;
            }
        });
    }

    /**
     * Logs the user in and waits until the link reports that messages can be sent.
     */
    public static void login(long uid) {
        // Starts at -1 so the wait can't pass before any state arrives; only a reported 0 ends it,
        // and any other state keeps waiting until the 10 s timeout fails the test.
        final int[] state = {-1};
        KwaiIMManager.getDefault().login(String.valueOf(uid), "token-" + uid, "kuaishou.im", "security-" + uid, new ConnectionListener() {
            @Override
            public void onError(int connectionState) {
                state[0] = connectionState;
            }

            // Sync events are ignored; only the connection state matters here.
            @Override
            public void onMessage(SyncListener syncListener) {
            }
        });
        waitFor(() -> state[0] == 0);
    }

    /**
     * The peer sends text messages to the user, as its own client would.
     */
    public static void receiveTexts(long peer, long me, String... texts) {
        // One server send per text, in the given order, with no texts sending nothing; each body
        // is a serialized TextContent holding just the text.
        for (String text : texts) {
            com.kuaishou.im.nano.ImMessageContent.TextContent content = new com.kuaishou.im.nano.ImMessageContent.TextContent();
            content.text = text;
            imserver.ImServer.get().sendAs(peer, 0, String.valueOf(me), 0, "", com.google.protobuf.nano.MessageNano.toByteArray(content));
        }
    }

    /**
     * The conversation list as the app reads it.
     */
    public static java.util.List<MessageInfo> conversations() {
        final java.util.List<java.util.List<MessageInfo>> result = new java.util.ArrayList<>();
        KwaiIMManager.getDefault().getConversations(new ValueCallback<java.util.List<MessageInfo>>() {
            @Override
            public void onResult(java.util.List<MessageInfo> value) {
                // Copies the list, so the result is detached from the one the SDK passed.
                result.add(new java.util.ArrayList<>(value));
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> !result.isEmpty());
        // Only the first answer is returned; any later ones are kept but unused.
        return result.get(0);
    }

    /**
     * The unread count of the only conversation, or -1 while the list does not hold exactly one.
     */
    public static int unreadOfOnlyConversation() {
        java.util.List<MessageInfo> list = conversations();
        // readStatus is taken as the unread count; with zero or several conversations the answer
        // is -1.
        return list.size() == 1 ? list.get(0).readStatus : -1;
    }

    /**
     * Logs out as the app does, and waits until the link is down, so the next test logs in anew.
     */
    public static void logout() {
        com.kwai.imsdk.internal.ImManagerInternal.getInstance().logout();
        // Done when the signal manager no longer reports a send-available state; a logout that
        // never takes the link down fails through the timeout.
        waitFor(() -> !com.kwai.chat.sdk.signal.KwaiSignalManager.getInstance().isSendAvailableState());
    }

    /**
     * Runs the main looper until the condition holds (10 s at most).
     */
    public static void waitFor(Callable<Boolean> condition) {
        // The 10 s is wall-clock time, while idle runs only tasks already due on the main looper's
        // own clock.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                // Runs pending main-looper tasks before each check, since the SDK's callbacks
                // reach the test there.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Sleeps so background threads can progress before the next idle and check.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }
}
