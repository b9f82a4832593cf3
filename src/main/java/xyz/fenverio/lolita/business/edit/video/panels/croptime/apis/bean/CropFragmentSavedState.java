package xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable snapshot of a crop: its size and the crop rectangle.
 */
public class CropFragmentSavedState implements Parcelable {
  public static final Creator<CropFragmentSavedState> CREATOR = new Creator<CropFragmentSavedState>() {
    @Override
    public CropFragmentSavedState createFromParcel(Parcel in) {
      return new CropFragmentSavedState(in);
    }

    @Override
    public CropFragmentSavedState[] newArray(int size) {
      return new CropFragmentSavedState[size];
    }
  };

  public final int width;
  public final int height;
  public final RectF rect;

  public CropFragmentSavedState(int width, int height, RectF rect) {
    this.width = width;
    this.height = height;
    this.rect = rect;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Keep this write order (width, height, rect) in step with the Parcel constructor, which reads
   * the fields back in the same order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.width);
    dest.writeInt(this.height);
    dest.writeParcelable(this.rect, flags);
  }

  private CropFragmentSavedState(Parcel in) {
    this.width = in.readInt();
    this.height = in.readInt();
    // Reads back null if rect was null when written.
    this.rect = in.readParcelable(RectF.class.getClassLoader());
  }
}
