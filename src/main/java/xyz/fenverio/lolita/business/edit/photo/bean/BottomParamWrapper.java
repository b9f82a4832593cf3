/*
 * Pairs a bottom-panel tool with a Bundle of arguments so both can travel through a Parcel. The
 * static factories each create a wrapper around a fresh Bundle, and only createCrop puts a value
 * into it, under "file_path". writeToParcel writes the bundle first and the tool ordinal second.
 * The private Parcel constructor reads them back in that same order, and -1 stands for a null
 * tool.
 */
package xyz.fenverio.lolita.business.edit.photo.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BottomParamWrapper implements Parcelable {

  public BottomTool tool;
  public Bundle bundle;

  public static BottomParamWrapper createCropTime() {
    Bundle bundle = new Bundle();
    return new BottomParamWrapper(BottomTool.CropTime,
            bundle);
  }

  /**
   * This constructor leaves bundle null, and writeToParcel writes that null bundle as it is.
   */
  public BottomParamWrapper(BottomTool tool) {
    this.tool = tool;
  }

  public BottomParamWrapper(
          BottomTool tool,
          Bundle bundle) {
    this.bundle = bundle;
    this.tool = tool;
  }

  public static BottomParamWrapper createRoot() {
    Bundle bundle = new Bundle();
    return new BottomParamWrapper(BottomTool.Root,
            bundle);
  }

  public static BottomParamWrapper createCropVideoFrame() {
    Bundle bundle = new Bundle();
    return new BottomParamWrapper(BottomTool.CropVideoFrame,
            bundle);
  }

  public static BottomParamWrapper createCrop(String filePath) {
    Bundle bundle = new Bundle();
    bundle.putString("file_path", filePath);
    return new BottomParamWrapper(BottomTool.Crop, bundle);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeBundle(this.bundle);
    dest.writeInt(this.tool == null ? -1 : this.tool.ordinal());
  }

  private BottomParamWrapper(Parcel in) {
    this.bundle = in.readBundle(getClass().getClassLoader());
    int tmpTool = in.readInt();
    // The ordinal maps back through values(), so the writer and the reader must share the same
    // constant order in BottomTool.
    this.tool = tmpTool == -1 ? null : BottomTool.values()[tmpTool];
  }

  public static final Parcelable.Creator<BottomParamWrapper> CREATOR = new Parcelable.Creator<
      BottomParamWrapper>() {
    @Override
    public BottomParamWrapper createFromParcel(Parcel source) {
      return new BottomParamWrapper(source);
    }

    @Override
    public BottomParamWrapper[] newArray(int size) {
      return new BottomParamWrapper[size];
    }
  };
}
