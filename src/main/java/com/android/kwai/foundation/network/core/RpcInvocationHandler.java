/*
 * Implements every service method at call time by reflection. invoke sorts the arguments, by
 * annotation and by type, into query, body and header maps plus optional callback and progress
 * wrappers. It then builds the URL and the request, and either runs the call synchronously into a
 * SyncResult or enqueues it. On the asynchronous path the response is deserialized and recognized
 * on the OkHttp thread, and deliver hands the outcome to the callback on the thread that run
 * picks. The progress bodies wrap the request and response streams and report through the same
 * run. Nothing is cached between calls: annotations are read and helpers are created anew each
 * time.
 */
package com.android.kwai.foundation.network.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.SyncResult;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Deserializer;
import com.android.kwai.foundation.network.core.annotation.HeaderParameter;
import com.android.kwai.foundation.network.core.annotation.Interceptor;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.ParameterPath;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.QueryParameter;
import com.android.kwai.foundation.network.core.annotation.Serializer;
import com.android.kwai.foundation.network.core.annotation.Sync;
import com.android.kwai.foundation.network.core.annotation.method.Post;
import com.android.kwai.foundation.network.core.deserializers.BeanDeserializer;
import com.android.kwai.foundation.network.core.deserializers.IDeserializer;
import com.android.kwai.foundation.network.core.logicrecognize.ILogicRecognize;
import com.android.kwai.foundation.network.core.serializers.FormSerializer;
import com.android.kwai.foundation.network.core.serializers.ISerializer;
import com.android.kwai.foundation.network.core.utils.CallbackTypeGenerator;
import com.android.kwai.foundation.network.core.wrapper.CallbackWrapper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Turns a call of an annotated service method into an OkHttp request: URL = base URL + the
 * interface's Path + the method's Path + the ParameterPath argument, then the query parameters;
 * headers; for Post a body made by the Serializer. The response goes through the Deserializer and
 * the LogicRecognize, and the result goes to the Callback argument (or into a SyncResult for Sync
 * methods).
 */
final class RpcInvocationHandler implements InvocationHandler {
    private static final String TAG = "KwaiRpc";
    /**
     * One handler on the main looper, shared by all instances, carries every Main-thread callback
     * and progress event.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final OkHttpClient mClient;
    private final Class<?> mService;
    private final String mBaseUrl;

    RpcInvocationHandler(OkHttpClient client, Class<?> service, String baseUrl) {
        mClient = client;
        mService = service;
        mBaseUrl = baseUrl;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString are answered by this handler itself and never become
        // requests.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        if (args == null) {
            // The proxy passes null for a method with no parameters; an empty array lets the loop
            // below run unchanged.
            args = new Object[0];
        }
        // LinkedHashMap keeps argument order in the URL and the headers. A name used twice keeps
        // its first position and its last value.
        Map<String, Object> query = new LinkedHashMap<>();
        Map<String, Object> body = new LinkedHashMap<>();
        Map<String, Object> headers = new LinkedHashMap<>();
        String parameterPath = null;
        CallbackWrapper callback = null;
        CallbackWrapper responseProgress = null;
        CallbackWrapper requestProgress = null;
        // The declared generic type of the callback parameter, used as the fallback when looking
        // up the bean class.
        Type callbackType = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // The thread choice resets to Main for each argument, so CallThreadType affects only
            // the argument it annotates.
            ThreadType threadType = ThreadType.Main;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof QueryParameter) {
                    putParameter(query, ((QueryParameter) annotation).value(), arg);
                } else if (annotation instanceof BodyParameter) {
                    putParameter(body, ((BodyParameter) annotation).value(), arg);
                } else if (annotation instanceof HeaderParameter) {
                    putParameter(headers, ((HeaderParameter) annotation).value(), arg);
                } else if (annotation instanceof ParameterPath) {
                    // The last ParameterPath argument wins; a null value adds no path segment.
                    parameterPath = arg == null ? null : String.valueOf(arg);
                } else if (annotation instanceof CallThreadType) {
                    threadType = ((CallThreadType) annotation).value();
                }
            }
            // If several arguments are callbacks, the last one is used. An object implementing
            // more than one of these interfaces counts only as the first match in this order.
            if (arg instanceof IRpcService.Callback) {
                callback = new CallbackWrapper(arg, threadType);
                callbackType = method.getGenericParameterTypes()[i];
            } else if (arg instanceof IRpcService.ResponseProgressListener) {
                responseProgress = new CallbackWrapper(arg, threadType);
            } else if (arg instanceof IRpcService.RequestProgressListener) {
                requestProgress = new CallbackWrapper(arg, threadType);
            }
        }

        // Null or empty parts are skipped, so an interface or method without a Path adds nothing
        // to the URL.
        String url = joinPath(mBaseUrl, pathOf(mService.getAnnotation(Path.class)),
                pathOf(method.getAnnotation(Path.class)), parameterPath);
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for anything that is not a complete http or https URL, and
        // the call then fails here before any request is made.
        if (httpUrl == null) {
            throw new IllegalArgumentException("Illegal url: " + url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            // Null values stay in the maps but are left out of the URL and the headers.
            // addQueryParameter encodes both the name and the value.
            if (entry.getValue() != null) {
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build());
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            if (entry.getValue() != null) {
                requestBuilder.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Only Post methods get a body. Otherwise the request is a GET, and BodyParameter values
        // are collected but not sent.
        if (method.isAnnotationPresent(Post.class)) {
            Serializer serializer = method.getAnnotation(Serializer.class);
            // A new serializer is made for each call from its no-arg constructor; FormSerializer
            // is used when the method has no Serializer.
            ISerializer<?> bodySerializer = newInstance(
                    serializer == null ? FormSerializer.class : serializer.value());
            RequestBody requestBody = bodySerializer.serialize(body);
            if (requestProgress != null) {
                // The progress wrapper goes around the serialized body, so it counts the
                // serialized bytes as OkHttp writes them.
                requestBody = new ProgressRequestBody(requestBody, requestProgress);
            }
            requestBuilder.post(requestBody);
        } else {
            requestBuilder.get();
        }

        OkHttpClient client = mClient;
        // Method-level interceptors give a derived client for each call. newBuilder shares the
        // connection pool and dispatcher, and these interceptors run after the client's existing
        // application interceptors.
        Interceptor interceptors = method.getAnnotation(Interceptor.class);
        if (interceptors != null) {
            OkHttpClient.Builder clientBuilder = client.newBuilder();
            for (Class<? extends okhttp3.Interceptor> interceptor : interceptors.value()) {
                clientBuilder.addInterceptor(newInstance(interceptor));
            }
            client = clientBuilder.build();
        }
        Call call = client.newCall(requestBuilder.build());

        // Sync blocks the calling thread in execute, and any callback argument is ignored. On
        // Android's main thread the network call throws, and the catch below turns that into a
        // failed result.
        Sync sync = method.getAnnotation(Sync.class);
        if (sync != null) {
            try (Response response = call.execute()) {
                // sync.value() is the bean class. The bean is parsed before recognition, so a
                // refused response still returns its bean with success false.
                Object bean = deserialize(method, withProgress(response, responseProgress), sync.value());
                return new SyncResult<>(recognize(method, response, bean), bean);
            } catch (Exception e) {
                Log.w(TAG, "sync call failed: " + url, e);
                return new SyncResult<>(false, null);
            }
        }

        // Without a callback the response is still parsed, into Object, and deliver then drops the
        // result.
        final Class beanClass = callback == null ? Object.class
                : beanClassOf((IRpcService.Callback) callback.getCallback(), callbackType);
        final CallbackWrapper resultCallback = callback;
        final CallbackWrapper progress = responseProgress;
        // Both OkHttp callbacks run on a dispatcher thread; deliver moves the result to the
        // callback's chosen thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and cancellation arrive here, with no bean.
                deliver(resultCallback, false, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object bean = null;
                boolean success = false;
                Exception error = null;
                try {
                    // Deserialization reads through the progress wrapper, so response progress
                    // events fire while the bean is being parsed.
                    bean = deserialize(method, withProgress(response, progress), beanClass);
                    success = recognize(method, response, bean);
                } catch (Exception e) {
                    error = e;
                } finally {
                    // The response is closed even when parsing throws; its code and request stay
                    // readable for the message below.
                    response.close();
                }
                // A recognizer that returns false without throwing still produces an exception, so
                // onFailure never gets a null error on this path.
                if (error == null && !success) {
                    error = new Exception("Refused by logic recognize, http code "
                            + response.code() + ": " + response.request().url());
                }
                deliver(resultCallback, success, bean, error);
            }
        });

        // The return value depends only on the declared return type: a Call type gets the live
        // call, void gets null, and any other type gets a cancel handle.
        Class<?> returnType = method.getReturnType();
        if (Call.class.isAssignableFrom(returnType)) {
            return call;
        } else if (returnType == void.class) {
            return null;
        }
        // The handle calls the call's cancel, which OkHttp reports through onFailure above.
        return (ICancelFeature) call::cancel;
    }

    private static void putParameter(Map<String, Object> target, String name, Object value) {
        // An empty name spreads a Map argument into the target, with its keys turned into strings.
        // An empty name with any other value adds nothing. Example: QueryParameter("") on {a=1,
        // b=null} puts both entries, and b is skipped later because its value is null.
        if (name.isEmpty()) {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    target.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        } else {
            target.put(name, value);
        }
    }

    private static String pathOf(Path path) {
        return path == null ? null : path.value();
    }

    /**
     * Appends each non-empty part with exactly one slash between it and what comes before.
     */
    static String joinPath(String base, String... parts) {
        // A null base counts as empty, so a first part without a slash gets one: "c" alone becomes
        // "/c". Example: base "a/" with parts "/b", null, "c" gives "a/b" (one slash dropped),
        // skips the null, then gives "a/b/c" (slash added).
        StringBuilder url = new StringBuilder(base == null ? "" : base);
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            boolean endsWithSlash = url.length() > 0 && url.charAt(url.length() - 1) == '/';
            // The empty check above makes charAt(0) valid.
            boolean startsWithSlash = part.charAt(0) == '/';
            if (endsWithSlash && startsWithSlash) {
                url.append(part, 1, part.length());
            } else if (!endsWithSlash && !startsWithSlash) {
                url.append('/').append(part);
            } else {
                url.append(part);
            }
        }
        return url.toString();
    }

    private static Object deserialize(Method method, Response response, Class beanClass)
            throws IOException {
        Deserializer deserializer = method.getAnnotation(Deserializer.class);
        // Defaults to BeanDeserializer. The deserializer receives the whole response, not only the
        // body.
        IDeserializer<?> bodyDeserializer = newInstance(
                deserializer == null ? BeanDeserializer.class : deserializer.value());
        return bodyDeserializer.deserialize(response, beanClass);
    }

    /**
     * Without a LogicRecognize, a response succeeds when its HTTP code is 2xx.
     */
    @SuppressWarnings("unchecked")
    private static boolean recognize(Method method, Response response, Object bean) {
        // A recognizer decides from the URL, the parsed bean and the HTTP code. It also runs for
        // non-2xx codes, so it decides on those responses too.
        LogicRecognize logicRecognize = method.getAnnotation(LogicRecognize.class);
        if (logicRecognize == null) {
            return response.isSuccessful();
        }
        ILogicRecognize<Object> recognizer = newInstance(logicRecognize.value());
        return recognizer.recognize(Uri.parse(response.request().url().toString()), bean,
                response.code());
    }

    /**
     * The callback's type argument, read from the callback object, else from the method's
     * declared parameter type; Object when neither names a class.
     */
    private static Class beanClassOf(IRpcService.Callback callback, Type declaredType) {
        try {
            return CallbackTypeGenerator.getCallbackTypeClass(callback);
        } catch (ClassNotFoundException | ClassCastException e) {
            if (declaredType instanceof ParameterizedType) {
                // Example: a parameter declared as Callback<List<String>> yields List.class, while
                // a wildcard or a type variable matches neither check and gives Object.
                Type argument = ((ParameterizedType) declaredType).getActualTypeArguments()[0];
                if (argument instanceof ParameterizedType) {
                    argument = ((ParameterizedType) argument).getRawType();
                }
                if (argument instanceof Class) {
                    return (Class) argument;
                }
            }
            return Object.class;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<?> cls) {
        try {
            // Needs a no-arg constructor, which setAccessible allows to be private. A reflective
            // failure becomes an IllegalStateException. invoke throws that to the caller for
            // serializers and interceptors, but on the asynchronous path it reaches onFailure for
            // deserializers and recognizers.
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (T) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final CallbackWrapper wrapper, final boolean success,
            final Object bean, final Exception error) {
        // Without a callback argument the outcome is discarded, though the request has still run.
        if (wrapper == null) {
            return;
        }
        final IRpcService.Callback<Object> callback =
                (IRpcService.Callback<Object>) wrapper.getCallback();
        // onComplete runs in the same runnable as the outcome callback, so it always follows it on
        // the same thread.
        run(wrapper.getThreadType(), () -> {
            if (success) {
                callback.onSuccess(bean);
            } else {
                callback.onFailure(error, bean);
            }
            callback.onComplete(success);
        });
    }

    private static void run(ThreadType threadType, Runnable runnable) {
        // WorkThread runs at once on the calling OkHttp thread. Main posts the work, so it runs
        // later, after the current code has returned.
        if (threadType == ThreadType.WorkThread) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    private static Response withProgress(Response response, CallbackWrapper listener) {
        // The new Response differs from the original only in its body.
        if (listener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
    }

    /**
     * Reports the bytes read from the wrapped body to a ResponseProgressListener.
     */
    private static final class ProgressResponseBody extends ResponseBody {
        private final ResponseBody mDelegate;
        private final CallbackWrapper mListener;
        /**
         * Built once and reused, so repeated source() calls share one stream and one running
         * count.
         */
        private BufferedSource mSource;

        ProgressResponseBody(ResponseBody delegate, CallbackWrapper listener) {
            mDelegate = delegate;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mDelegate.contentType();
        }

        @Override
        public long contentLength() {
            return mDelegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (mSource == null) {
                final IRpcService.ResponseProgressListener listener =
                        (IRpcService.ResponseProgressListener) mListener.getCallback();
                // total is the delegate's length, -1 when unknown, and is fixed when the source is
                // first made.
                final long total = contentLength();
                mSource = Okio.buffer(new ForwardingSource(mDelegate.source()) {
                    private long mRead;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // A result of -1 marks the end of the stream and is not counted; every
                        // other read sends one event.
                        if (read != -1) {
                            mRead += read;
                            // The count is copied because the lambda may run later on the main
                            // thread, after mRead has moved on.
                            final long current = mRead;
                            run(mListener.getThreadType(),
                                    () -> listener.onResponseProgressChanged(current, total));
                        }
                        return read;
                    }
                });
            }
            return mSource;
        }
    }

    /**
     * Reports the bytes written of the wrapped body to a RequestProgressListener.
     */
    private static final class ProgressRequestBody extends RequestBody {
        private final RequestBody mDelegate;
        private final CallbackWrapper mListener;

        ProgressRequestBody(RequestBody delegate, CallbackWrapper listener) {
            mDelegate = delegate;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mDelegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mDelegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final IRpcService.RequestProgressListener listener =
                    (IRpcService.RequestProgressListener) mListener.getCallback();
            // Each writeTo starts a new counting sink at zero, so a body written twice reports
            // from zero again.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long mWritten;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // The buffer hands bytes down in chunks, so events come once per chunk passed
                    // to the real sink, after it has accepted them.
                    super.write(source, byteCount);
                    mWritten += byteCount;
                    final long current = mWritten;
                    run(mListener.getThreadType(),
                            () -> listener.onRequestProgressChanged(current, total));
                }
            });
            mDelegate.writeTo(counting);
            // Without this flush the last buffered bytes would not reach the real sink, and the
            // final event, where current equals total, would not be sent.
            counting.flush();
        }
    }
}
