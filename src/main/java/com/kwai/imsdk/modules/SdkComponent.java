/*
 * Contract for pluggable SDK parts that are set up with an Android Context.
 */
package com.kwai.imsdk.modules;

import android.content.Context;

public interface SdkComponent {

  void init(Context context);
}
