/*
 * Measures round-trip time to a host by running the system ping binary and averaging the time=
 * values in its output. A ProcessKiller posted to the main looper destroys the process after three
 * seconds unless ping has already returned, which bounds how long waitFor waits. Any failure,
 * non-zero exit or non-positive average yields -1.
 */
package xyz.fenverio.lolita.framework.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public final class PingUtils {

  public static long ping(String host) {
    Locale locale = Locale.US;
    Runtime runtime = Runtime.getRuntime();
    try {
      int pingCount = 4;
      long pingTimeoutInSeconds = 2;
      // Sends 4 probes 0.2 s apart with a 2 s overall deadline; Locale.US keeps the numbers
      // formatted with ASCII digits.
      String cmd = String.format(locale, "/system/bin/ping -i 0.2 -c %d -w %d %s", pingCount,
          pingTimeoutInSeconds, host);
      Process process = runtime.exec(cmd);
      ProcessKiller killer = new ProcessKiller(process);
      killer.scheduleKill();
      int result = process.waitFor();
      // Set once waitFor returns, so a kill that fires later does nothing.
      killer.finished = true;
      if (result == 0) {
        long rtt = parseRtt(process.getInputStream());
        Log.i("PingUtils", "Ping[" + host + "]: CmdRtt=" + rtt + "ms");
        // Only a positive average is returned; an average of 0, including the no-sample case,
        // falls through to -1.
        if (rtt > 0) {
          return rtt;
        }
      }
    } catch (Exception ex) {
    }
    return -1;
  }

  /**
   * Holds the ping process and a flag that ping sets once the process has exited.
   */
  static final class ProcessKiller {
    final Process process;
    boolean finished;

    public ProcessKiller(Process process) {
      this.process = process;
    }

    final void scheduleKill() {
      // The 3000 ms delay is one second past ping's own 2 s deadline; the destroy itself runs on a
      // pool thread, not on the main thread.
      new Handler(Looper.getMainLooper()).postDelayed(this::killProcess, 3000);
    }

    private void killProcess() {
      if (finished) return;
      new AsyncTask<Void, Void, Void>() {
        @Override protected Void doInBackground(Void... params) {
          try {
            process.destroy();
          } catch (Throwable th) {
          }
          return null;
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  private static long parseRtt(InputStream input) {
    BufferedReader reader = null;
    try {
      // Matching lines look like:
      // 64 bytes from 203.0.113.1: icmp_seq=1 ttl=58 time=13.3 ms
      reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
      String line;
      int samples = 0;
      float rtt = 0;
      while ((line = reader.readLine()) != null) {
        // parse ping time
        int time = line.indexOf(" time=");
        if (time != -1) {
          line = line.substring(time + " time=".length());
          line = line.substring(0, line.indexOf(" ms"));
          rtt += Float.parseFloat(line);
          samples ++;
        }
      }
      // The mean is truncated: times of 13.3 and 14.1 sum to 27.4, divide by 2 to give 13.7, and
      // cast to 13. With no samples, 0f/0 is NaN, which casts to 0.
      return (long)(rtt / samples);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      closeQuietly(input);
      closeQuietly(reader);
    }
    return -1;
  }

  private static void closeQuietly(Closeable closable) {
    try {
      if (closable != null) {
        closable.close();
      }
    } catch (Throwable th) {
    }
  }
}
