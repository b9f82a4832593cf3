/*
 * Turns an upload call's body parameters into a multipart form. The file goes in as "photo", the
 * photo type and title go in as text parts, and a "cover" file part is added only when a cover
 * path is given.
 */
package xyz.fenverio.lolita.business.upload.service.apis;

import android.text.TextUtils;

import com.android.kwai.foundation.network.core.serializers.ISerializer;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class IUploadArtifactSerializer implements ISerializer<MultipartBody> {

  @Override
  public MultipartBody serialize(final Map<String, Object> map) {
    final String filePath = (String) map.get("file");
    final String title = (String) map.get("title");
    final String type = (String) map.get("photo_type");
    final String coverPath = (String) map.get("cover");

    // The "file" entry is required, because new File throws NullPointerException on a null path.
    // The part's file name comes from the path's last segment.
    final File file = new File(filePath);
    final MultipartBody.Builder multipartBuilder =
        new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("photo", file.getName(), RequestBody
                .create(MediaType.parse("multipart/form-data"), file))
            .addFormDataPart("photo_type", type)
            .addFormDataPart("title", title);
    // TextUtils.isEmpty is true for both null and "", so either one leaves the cover part out.
    if (!TextUtils.isEmpty(coverPath)) {
      final File coverFile = new File(coverPath);
      multipartBuilder.addFormDataPart("cover", coverFile.getName(), RequestBody
          .create(MediaType.parse("multipart/form-data"), coverFile));
    }
    return multipartBuilder.build();
  }
}
