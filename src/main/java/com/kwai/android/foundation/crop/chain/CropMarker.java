/*
 * Marker type that adds nothing beyond CropOperation's getResult.
 */
package com.kwai.android.foundation.crop.chain;

public interface CropMarker extends CropOperation {

}
