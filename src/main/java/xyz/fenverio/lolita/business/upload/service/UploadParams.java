/*
 * Holds the data for one upload: a title and a cover path, and optionally a media file path with
 * its width, height and duration.
 */
package xyz.fenverio.lolita.business.upload.service;

public final class UploadParams {

  /**
   * The three paths are package-private, so only code in this package reads them directly.
   */
  String title;
  String coverPath;
  String filePath;

  public int width;
  public int height;
  public double duration;

  public UploadParams(final String title, final String coverPath,
                      final String filePath, final int width, final int height, final double duration) {
    this.title = title;
    this.coverPath = coverPath;
    this.filePath = filePath;
    this.width = width;
    this.height = height;
    this.duration = duration;
  }

  /**
   * The short form leaves filePath null, width and height 0, and duration 0.0.
   */
  public UploadParams(final String title, final String coverPath) {
    this.title = title;
    this.coverPath = coverPath;
  }
}
