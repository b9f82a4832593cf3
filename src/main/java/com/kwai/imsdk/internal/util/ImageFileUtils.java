/*
 * Judges whether a path names an image by the text of the path alone, and tests whether a Result2
 * holds a successful value.
 */
package com.kwai.imsdk.internal.util;

import android.text.TextUtils;

import com.kwai.imsdk.internal.data.Result2;

public final class ImageFileUtils {

    /**
     * 这个工具类判断是否是图片文件的标准目前只看了后缀名称
     */
    public static boolean isImageFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Any path containing lowercase gif anywhere is rejected before the extension test, so
        // a.gif and /gifs/b.png both return false.
        if (filePath.contains("gif")) {
            return false;
        }
        return hasImageExtension(filePath);
    }

    private static boolean hasImageExtension(String filePath) {
        String extension[] = {"jpg", "jpeg", "bmp", "png", "gif", "webp", "heic", "heif"};
        boolean result = false;
        if (!TextUtils.isEmpty(filePath)) {
            // The path is lowercased and its end compared with each name, with no dot required, so
            // photo.PNG matches png.
            filePath = Strings.toLower(filePath);
            for (String name : extension) {
                if (filePath.endsWith(Strings.toLower(name))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True only for a non-null result with code 0 and a non-null value.
     */
    public static boolean isSuccessResult(Result2 resultInfo) {
        return resultInfo != null && resultInfo.code == 0 && resultInfo.value != null;
    }
}
