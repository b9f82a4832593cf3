/*
 * Gson-mapped location record holding latitude, longitude, a POI label and a numeric POI id, with
 * @SerializedName fixing the JSON keys. It is Java-Serializable with a fixed serialVersionUID.
 */
package com.kwai.imsdk.internal.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupLocation implements Serializable {
    private static final long serialVersionUID = 5513775454901594639L;

    @SerializedName("latitude")
    public String mLatitude;

    @SerializedName("longitude")
    public String mLongitude;

    @SerializedName("poi")
    public String mPoi;

    @SerializedName("poi_id")
    public long mPoiId;

    @Override
    public final boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof GroupLocation)) return false;
        // instanceof lets subclasses compare equal; the POI id is compared first, then the three
        // strings.
        return mPoiId == ((GroupLocation) object).mPoiId && mLatitude.equals(((GroupLocation) object).mLatitude)
                && mLongitude.equals(((GroupLocation) object).mLongitude) && mPoi.equals(((GroupLocation) object).mPoi);
    }
}
