/*
 * Checks the Flutter crash plugin through its method channel, "flutter_crash_plugin". setUp
 * registers the generated plugins on a FlutterNativeView, and callFromDart then sends "error" and
 * "stack_trace" arguments as Dart would, recording each reply in answers. postMistake must reply
 * true and report a caught exception to CrashReport, with frames parsed from the Dart trace.
 * postCrash replies first and then throws a FlutterException once the main looper runs.
 */
package com.android.kwai.foundation.flutter_crash_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.view.FlutterNativeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashMethodHandlerTest {
    private FlutterNativeView nativeView;
    /**
     * Holds one entry per reply: the success value, "error <code>" or "notImplemented".
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        nativeView = new FlutterNativeView(RuntimeEnvironment.getApplication());
        // The channel has a handler only after registration, so this must come before any
        // invokeFromDart.
        GeneratedPluginRegistrant.registerWith(nativeView.getPluginRegistry());
    }

    private void callFromDart(String method) {
        Map<String, Object> args = new HashMap<>();
        args.put("error", "boom");
        // Holds three frames: one with a line and a column, one with only a line, and one with no
        // location at all.
        args.put("stack_trace", "#0      main (package:app/main.dart:10:5)\n"
                + "#1      run (package:app/run.dart:12)\nasynchronous suspension");
        nativeView.invokeFromDart("flutter_crash_plugin", method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answers.add(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answers.add("error " + errorCode);
            }

            @Override
            public void notImplemented() {
                answers.add("notImplemented");
            }
        });
    }

    @Test
    public void postMistakeAnswersAndReportsTheDartStackToBugly() {
        // CrashReport keeps its list across calls, so the test compares the count before and after
        // instead of assuming the list is empty.
        int reported = CrashReport.getCaughtExceptions().size();

        callFromDart("postMistake");

        assertEquals(List.of(true), answers);
        List<Throwable> caught = CrashReport.getCaughtExceptions();
        assertEquals(reported + 1, caught.size());
        Throwable exception = caught.get(caught.size() - 1);
        assertEquals("boom", exception.getMessage());
        StackTraceElement[] frames = exception.getStackTrace();
        assertEquals(3, frames.length);
        assertEquals("package", frames[0].getClassName());
        assertEquals("app/main.dart", frames[0].getFileName());
        assertEquals(10, frames[0].getLineNumber());
        // a frame without a column keeps its whole line number
        assertEquals("app/run.dart", frames[1].getFileName());
        assertEquals(12, frames[1].getLineNumber());
        // A line with no parenthesised location keeps its whole text as the class name and gets
        // line number -1.
        assertEquals("asynchronous suspension", frames[2].getClassName());
        assertEquals(-1, frames[2].getLineNumber());
    }

    @Test
    public void postCrashAnswersThenRethrowsOnTheMainThread() {
        callFromDart("postCrash");

        assertEquals(List.of(true), answers);
        FlutterException thrown = assertThrows(FlutterException.class,
                () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("boom", thrown.getMessage());
    }
}
