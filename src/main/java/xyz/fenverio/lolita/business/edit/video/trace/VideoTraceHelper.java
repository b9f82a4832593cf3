/*
 * Holds a status enum whose values carry integer codes 0, 1 and 2.
 */
package xyz.fenverio.lolita.business.edit.video.trace;

public final class VideoTraceHelper {
  /**
   * 视频的状态
   */
  public enum STATUS {
    SUCCESS(0), ERROR(1), CANCEL(2);

    public int mStatus;

    STATUS(int status) {
      mStatus = status;
    }
  }
}
