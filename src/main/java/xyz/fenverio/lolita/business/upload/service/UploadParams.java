package xyz.fenverio.lolita.business.upload.service;

/**
 * Holds one upload request's inputs. The path and text fields are package-private, while the size
 * and duration fields are public.
 */
public final class UploadParams {

  String filePath;
  String title;
  String coverPath;

  public int width;
  public int height;
  public double duration;

  public UploadParams(final String filePath, final String title,
                      final String coverPath, final int width, final int height, final double duration) {
    this.filePath = filePath;
    this.title = title;
    this.coverPath = coverPath;
    this.width = width;
    this.height = height;
    this.duration = duration;
  }

  /**
   * The short form leaves coverPath null, width and height 0, and duration 0.0.
   */
  public UploadParams(final String filePath, final String title) {
    this.filePath = filePath;
    this.title = title;
  }
}
