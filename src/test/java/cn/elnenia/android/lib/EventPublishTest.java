/*
 * Checks EventPublish's static registry: priority order and consumption, the hand-off of publishes
 * from other threads to the main looper, and sticky events. Each test uses its own event name, so
 * listeners left registered by one test do not receive another test's events.
 */
package cn.elnenia.android.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventPublishTest {

    @Test
    public void deliversInPriorityOrderUntilAListenerConsumes() {
        List<String> calls = new ArrayList<>();
        // add() returns true, so "&& false" makes this listener return false and let the event go
        // on; the consuming listener returns add()'s true.
        IEventListener<String> normal = (name, data) -> calls.add("normal:" + data) && false;
        IEventListener<String> consuming = (name, data) -> calls.add("high:" + data);
        EventPublish.register("E1", normal);
        EventPublish.register("E1", consuming, EventPublish.Priority.HIGHT);

        // The HIGHT listener runs first and returns true, so the normal one never sees x.
        EventPublish.publish("E1", "x");
        assertEquals(List.of("high:x"), calls);

        EventPublish.unRegister("E1", consuming);
        EventPublish.publish("E1", "y");
        assertEquals(List.of("high:x", "normal:y"), calls);
    }

    @Test
    public void publishFromAnotherThreadIsDeliveredOnTheMainThread() throws Exception {
        List<Thread> threads = new ArrayList<>();
        IEventListener<Object> listener = (name, data) -> threads.add(Thread.currentThread()) && false;
        EventPublish.register("E2", listener);
        Thread worker = new Thread(() -> EventPublish.publish("E2"));
        worker.start();
        worker.join();
        // Nothing has arrived while only the worker has run; the event waits on the main looper
        // until it is idled here, and then runs on the test thread.
        assertEquals(0, threads.size());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(Thread.currentThread()), threads);
    }

    @Test
    public void stickyEventReachesListenersThatRegisterLater() {
        EventPublish.publishStick("E3", "kept");
        List<Object> got = new ArrayList<>();
        IEventListener<Object> late = (name, data) -> got.add(data) && false;
        // Registering alone delivers the kept value, with no publish after it.
        EventPublish.register("E3", late);
        assertEquals(List.of("kept"), got);

        EventPublish.removeStick("E3");
        IEventListener<Object> later = (name, data) -> got.add("later") && false;
        EventPublish.register("E3", later);
        assertEquals(List.of("kept"), got);
    }
}
