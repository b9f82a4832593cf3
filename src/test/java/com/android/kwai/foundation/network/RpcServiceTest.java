/*
 * Tests the annotation-driven RPC layer. IUserService declares requests through annotations, and
 * service() builds a proxy for it with IRpcService.Factory against a fresh MockWebServer. Each
 * test enqueues canned answers, then checks both the recorded request and what the callback or
 * SyncResult received. Async calls report to a Recorder whose latch is released by onComplete. The
 * CallThreadType on each callback decides whether the test must pump the main looper or can simply
 * wait. ResultRecognize turns a parsed Bean into success or a logic failure, so an HTTP 200 with a
 * result other than 1 still fails.
 */
package com.android.kwai.foundation.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.android.kwai.foundation.network.clientfactory.AbsKwaiOkHttpClientFactory;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.HeaderParameter;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.ParameterPath;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.QueryParameter;
import com.android.kwai.foundation.network.core.annotation.Sync;
import com.android.kwai.foundation.network.core.annotation.method.Get;
import com.android.kwai.foundation.network.core.annotation.method.Post;
import com.android.kwai.foundation.network.core.logicrecognize.ILogicRecognize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RpcServiceTest {

    /**
     * The fields are filled from JSON by name, and result 1 marks a logical success.
     */
    public static class Bean {
        int result;
        String name;
    }

    public static class ResultRecognize implements ILogicRecognize<Bean> {
        @Override
        public boolean recognize(Uri uri, Bean response, int httpCode) {
            // For example, HTTP 200 with {"result":1001} returns false and goes to onFailure; HTTP
            // 500 with result 1 also fails.
            return httpCode < 400 && response != null && response.result == 1;
        }
    }

    /**
     * A prefix for every method. With base "/api/" and method path "/user/profile", the request
     * goes to "/api/rest/n/user/profile", because the method's leading slash does not reset the
     * path to the root.
     */
    @Path("rest/n/")
    interface IUserService extends IRpcService {
        @Post
        @Path("/user/profile")
        @LogicRecognize(ResultRecognize.class)
        ICancelFeature profile(@BodyParameter("user_id") String userId,
                @BodyParameter Map<String, String> extra,
                @QueryParameter Map<String, String> query,
                @HeaderParameter Map<String, String> headers,
                @CallThreadType(ThreadType.Main) Callback<Bean> callback);

        @Get
        @Path("file")
        ICancelFeature file(@ParameterPath String path,
                @CallThreadType(ThreadType.WorkThread) Callback<Bean> callback);

        @Get
        @Sync(Bean.class)
        @LogicRecognize(ResultRecognize.class)
        SyncResult<Bean> syncGet(@ParameterPath String path, @QueryParameter("did") String did);
    }

    /** Records what a callback got, in order. */
    static class Recorder implements IRpcService.Callback<Bean> {
        /**
         * Synchronized because WorkThread callbacks run on a thread other than the test thread.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * The count is one because onComplete is the last call on both the success and the failure
         * path.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile Bean bean;
        volatile Exception error;
        /**
         * The thread that ran onComplete, used to check the requested CallThreadType.
         */
        volatile Thread thread;

        @Override
        public void onSuccess(Bean data) {
            events.add("success");
            bean = data;
        }

        @Override
        public void onFailure(Exception e, Bean data) {
            events.add("failure");
            error = e;
            bean = data;
        }

        @Override
        public void onComplete(boolean success) {
            events.add("complete:" + success);
            thread = Thread.currentThread();
            done.countDown();
        }
    }

    private MockWebServer server;

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private IUserService service() {
        return IRpcService.Factory.newFactory(RuntimeEnvironment.getApplication())
                .newRpcService(IUserService.class, server.url("/api/").toString());
    }

    /** Runs the main looper until the callback completed. */
    private static void await(Recorder recorder) throws InterruptedException {
        // Main-thread callbacks run only while the looper is idled, so each round idles it and
        // then waits 10 ms. The loop stops after 500 rounds, about five seconds.
        for (int i = 0; i < 500 && recorder.done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            recorder.done.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, recorder.done.getCount());
    }

    @Test
    public void annotatedPostIsSentAndTheBeanReachesTheMainThread() throws Exception {
        // Registered on the factory before service() builds the client, so the request must carry
        // the X-Global header.
        AbsKwaiOkHttpClientFactory.addGlobalInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("X-Global", "on").build()));
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"name\":\"ann\"}"));

        Recorder recorder = new Recorder();
        service().profile("42", Collections.singletonMap("count", "20"),
                Collections.singletonMap("did", "d1"), Collections.singletonMap("X-Token", "t"),
                recorder);
        await(recorder);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/rest/n/user/profile?did=d1", request.getPath());
        // user_id comes first and the map entries after it, in form encoding.
        assertEquals("user_id=42&count=20", request.getBody().readUtf8());
        assertEquals("t", request.getHeader("X-Token"));
        assertEquals("on", request.getHeader("X-Global"));
        assertEquals(List.of("success", "complete:true"), recorder.events);
        assertEquals("ann", recorder.bean.name);
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
    }

    @Test
    public void aLogicErrorGoesToOnFailureWithTheBean() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1001,\"name\":\"x\"}"));
        Recorder recorder = new Recorder();
        // Null maps are accepted and add nothing to the request.
        service().profile("1", null, null, null, recorder);
        await(recorder);

        assertEquals(List.of("failure", "complete:false"), recorder.events);
        assertEquals(1001, recorder.bean.result);
    }

    /** A raw callback, as the app's presenters write it: the bean type comes from the method. */
    @Test
    public void aRawCallbackGetsTheBeanTypeOfTheMethod() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"name\":\"raw\"}"));
        final Object[] got = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        // A raw Callback still gets a parsed Bean, because the parse type comes from the method's
        // declared Callback<Bean>.
        service().file("a/b.json", new IRpcService.Callback() {
            @Override
            public void onSuccess(Object data) {
                got[0] = data;
            }

            @Override
            public void onFailure(Exception e, Object data) {
                got[0] = e;
            }

            @Override
            public void onComplete(boolean success) {
                done.countDown();
            }
        });
        // A WorkThread callback needs no looper pumping, so a plain latch wait is enough.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("raw", ((Bean) got[0]).name);
        assertEquals("/api/rest/n/file/a/b.json", server.takeRequest().getPath());
    }

    @Test
    public void aNetworkFailureAndACancelGoToOnFailureOnTheWorkThread() throws Exception {
        IUserService service = service();
        // The headers are delayed three seconds so the cancel lands while the call is still
        // pending.
        server.enqueue(new MockResponse().setHeadersDelay(3, TimeUnit.SECONDS));
        Recorder cancelled = new Recorder();
        // Cancelling right after the call still ends in onFailure followed by onComplete.
        service.file("slow", cancelled).cancel();
        assertTrue(cancelled.done.await(5, TimeUnit.SECONDS));
        // okhttp reports a cancel as "Canceled", or as "Socket closed" once the socket is open
        assertTrue(cancelled.error.getMessage(),
                List.of("Canceled", "Socket closed").contains(cancelled.error.getMessage()));

        // With the server shut down the connection fails, so an IOException reaches onFailure with
        // a null bean, off the main thread.
        server.shutdown();
        Recorder recorder = new Recorder();
        service.file("x", recorder);
        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("failure", "complete:false"), recorder.events);
        assertTrue(recorder.error instanceof IOException);
        assertNull(recorder.bean);
        assertNotSame(Looper.getMainLooper().getThread(), recorder.thread);
    }

    @Test
    public void syncCallsReturnTheResult() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"name\":\"s\"}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"result\":1}"));
        IUserService service = service();

        // The path argument may carry its own query string; the did query parameter is then
        // appended with "&".
        SyncResult<Bean> ok = service.syncGet("files/f.txt?file_name=f.txt", "d9");
        assertTrue(ok.isSuccess());
        assertEquals("s", ok.getResult().name);
        assertEquals("/api/rest/n/files/f.txt?file_name=f.txt&did=d9", server.takeRequest().getPath());

        // The second answer is HTTP 500, so the recognizer fails even though result is 1. A null
        // did is accepted.
        assertFalse(service.syncGet("files/f.txt", null).isSuccess());
    }
}
