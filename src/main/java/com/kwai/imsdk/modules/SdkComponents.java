/*
 * Works over the components listed in KwaiIMConfig.extraConfigs. initComponents calls init on each
 * non-null entry in list order, and each finder returns the first entry of the kind it wants. A
 * null config or a null list counts as having no components.
 */
package com.kwai.imsdk.modules;

import android.content.Context;

import com.kwai.imsdk.KwaiIMConfig;

import java.util.Iterator;

public final class SdkComponents {

  public static void initComponents(Context context, KwaiIMConfig config) {
    if (config != null) {
      if (config.extraConfigs != null) {
        Iterator iterator = config.extraConfigs.iterator();

        while(iterator.hasNext()) {
          // Each element is cast to SdkComponent, so an entry of any other type throws
          // ClassCastException.
          SdkComponent item = (SdkComponent)iterator.next();
          if (item != null) {
            item.init(context);
          }
        }
      }
    }
  }

  public static DownloadLoader findDownloadLoader(KwaiIMConfig config) {
    if (config == null) {
      return null;
    } else {
      if (config.extraConfigs != null) {
        Iterator iterator = config.extraConfigs.iterator();

        while(iterator.hasNext()) {
          SdkComponent item = (SdkComponent)iterator.next();
          // The first match is returned; null entries fail instanceof and are skipped.
          if (item instanceof DownloadLoader) {
            return (DownloadLoader)item;
          }
        }
      }

      return null;
    }
  }

  public static LogLoader findLogLoader(KwaiIMConfig config) {
    if (config == null) {
      return null;
    } else {
      if (config.extraConfigs != null) {
        Iterator iterator = config.extraConfigs.iterator();

        while(iterator.hasNext()) {
          SdkComponent item = (SdkComponent)iterator.next();
          if (item instanceof LogLoader) {
            return (LogLoader)item;
          }
        }
      }

      return null;
    }
  }
}
