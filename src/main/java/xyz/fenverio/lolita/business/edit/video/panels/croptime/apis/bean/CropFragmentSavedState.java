package xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable snapshot of a crop: the first visible frame, its scroll offset and the crop rectangle.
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

  public final int scrollPosition;
  public final int scrollOffset;
  public final RectF rect;

  public CropFragmentSavedState(int scrollPosition, int scrollOffset, RectF rect) {
    this.scrollPosition = scrollPosition;
    this.scrollOffset = scrollOffset;
    this.rect = rect;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Keep this write order (scrollPosition, scrollOffset, rect) in step with the Parcel
   * constructor, which reads the fields back in the same order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.scrollPosition);
    dest.writeInt(this.scrollOffset);
    dest.writeParcelable(this.rect, flags);
  }

  private CropFragmentSavedState(Parcel in) {
    this.scrollPosition = in.readInt();
    this.scrollOffset = in.readInt();
    // Reads back null if rect was null when written.
    this.rect = in.readParcelable(RectF.class.getClassLoader());
  }
}
