/*
 * Holds one group label id that can be passed between Android components as a Parcelable,
 * Java-serialized, and mapped by Gson to the JSON key id.
 */
package com.kwai.imsdk.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupLabel implements Parcelable, Serializable {

  private static final long serialVersionUID = -1896566458264823261L;

  @SerializedName("id")
  private String mId;

  public GroupLabel(String id) {
    mId = id;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reads fields in the same order writeToParcel writes them, which here is a single string. Any
   * new field must be written and read in the same order.
   */
  protected GroupLabel(Parcel in) {
    this.mId = in.readString();
  }

  public static final Parcelable.Creator<GroupLabel> CREATOR = new Parcelable.Creator<GroupLabel>() {
    @Override
    public GroupLabel createFromParcel(Parcel source) {
      return new GroupLabel(source);
    }

    @Override
    public GroupLabel[] newArray(int size) {
      return new GroupLabel[size];
    }
  };
}
