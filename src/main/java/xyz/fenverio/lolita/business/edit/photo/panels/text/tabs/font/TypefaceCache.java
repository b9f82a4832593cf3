/*
 * Loads font files as Typeface objects and keeps them in a static map keyed by absolute path, so a
 * file is read once while it stays cached. getFontName maps a cached Typeface back to a name taken
 * from its file.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font;

import android.graphics.Typeface;

import cn.elnenia.android.lib.ContextProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class TypefaceCache {

  private static Map<String, Typeface> typefaceCache = new HashMap<>();

  public static Typeface loadTypeface(File filePath) {
    if (ContextProvider.getContext() == null) {
      return null;
    }
    Typeface typeface;
    try {
      typeface = typefaceCache.get(filePath.getAbsolutePath());
      if (typeface == null) {
        typeface = Typeface.createFromFile(filePath);
        typefaceCache.put(filePath.getAbsolutePath(), typeface);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // A path whose loading threw is removed from the map, so a later call tries the file again;
      // the method returns null.
      typefaceCache.remove(filePath.getAbsolutePath());
      return null;
    }
    return typeface;
  }

  public static String getFontName(Typeface typeface) {
    for (String next : typefaceCache.keySet()) {
      Typeface currentTf = typefaceCache.get(next);
      if (currentTf != null && currentTf.equals(typeface)) {
        // For a cached path ending in Roboto.TTF, the result is roboto. If the Typeface is not
        // among the cached values, the method returns "-1".
        return new File(next).getName().toLowerCase()
            .replaceAll(".ttf", "").trim();
      }
    }
    return "-1";
  }
}
