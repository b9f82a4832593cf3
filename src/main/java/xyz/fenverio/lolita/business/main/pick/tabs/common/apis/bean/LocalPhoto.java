/*
 * Holds the metadata of one local photo or video, which PickPhotoItemBean.parse copies; only the
 * second constructor sets duration, which otherwise stays 0.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean;

public final class LocalPhoto {

  public String path;

  // Size in kilobytes.
  int size;

  String name;

  int width;

  int height;

  long modifyMills;

  int duration;

  public LocalPhoto(String path, int size, String name, int width, int height, long modifyMills) {
    this.path = path;
    // Integer division by 1024 truncates: 1500 gives 1, and anything under 1024 gives 0.
    this.size = size / 1024;
    this.name = name;
    this.width = width;
    this.height = height;
    this.modifyMills = modifyMills;
  }

  public LocalPhoto(String path, int size, String name, int width, int height, long modifyMills, int duration) {
    this.path = path;
    this.size = size / 1024;
    this.name = name;
    this.width = width;
    this.height = height;
    this.modifyMills = modifyMills;
    this.duration = duration;
  }
}
