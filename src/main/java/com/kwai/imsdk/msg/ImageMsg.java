/*
 * Represents an image message whose protobuf ImageContent holds the image uri, width and height.
 * Path constructors defer building the content to preProcessBeforeUpload, which copies the file
 * into the SDK cache directory and points the content at the copy. The Uri and key constructors
 * build the content at once from the given size. Received content is parsed by handleContent. The
 * stored uri drives getUploadUri and the thumbnail and origin server lists, which
 * ImManagerInternal resolves from it as a KsUri.
 */
package com.kwai.imsdk.msg;

import android.net.Uri;
import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.message.MessageProto;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.FileUtils;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.internal.UploadFileMsg;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.uri.KsUri;
import com.kwai.imsdk.internal.util.Dimension;
import com.kwai.imsdk.internal.util.ImageUtils;

import java.io.File;
import java.util.Collections;
import java.util.UUID;
import java.util.List;

public class ImageMsg extends UploadFileMsg {

  private static final int MAX_SIZE = 1280;
  private static final int QUALITY = 85;
  private int mImageDownLoadStatus;
  /**
   * Null until a constructor, preProcessBeforeUpload or handleContent sets it; width and height
   * read as 0 while it is null.
   */
  public MessageProto.ImageContent mImage;

  public ImageMsg(int targetType, String targetId, String filePath) {
    this(targetType, targetId, filePath, null);
  }

  public ImageMsg(int targetType, String targetId, String filePath, byte[] extra) {
    super(targetType, targetId, filePath, extra);
    setMsgType(1);
  }

  public ImageMsg(int targetType, String targetId, Uri imageUri, int width, int height,
                  byte[] extra) {
    this(targetType, targetId, imageUri.toString(), extra);
    if (mImage == null) {
      mImage = new MessageProto.ImageContent();
    }
    // An empty uri string leaves the proto uri at its default, but width and height are always
    // written.
    if (imageUri != null && !TextUtils.isEmpty(imageUri.toString())) {
      mImage.uri = imageUri.toString();
    }
    mImage.width = width;
    mImage.height = height;
    setContentBytes(MessageNano.toByteArray(mImage));
  }

  public ImageMsg(int targetType, String targetId, String imageKey, int width, int height,
                  byte[] extra) {
    this(targetType, targetId, imageKey, extra);
    // Always replaces the content, with the key itself as the uri.
    mImage = new MessageProto.ImageContent();
    mImage.uri = imageKey;
    mImage.width = width;
    mImage.height = height;
    setContentBytes(MessageNano.toByteArray(mImage));
  }

  public ImageMsg(KwaiMessage message) {
    super(message);
  }

  @Override
  public String getName() {
    return "imsdk_image_msg";
  }

  @Override
  public String getSummary() {
    return ImManagerInternal.getInstance().getLocalizedName(this);
  }

  public int getImageDownLoadStatus() {
    return mImageDownLoadStatus;
  }

  public void setImageDownLoadStatus(int mImageDownLoadStatus) {
    this.mImageDownLoadStatus = mImageDownLoadStatus;
  }

  @Override
  public void handleContent(byte[] content) {
    try {
      mImage = MessageNano.mergeFrom(new MessageProto.ImageContent(),
          content);
    } catch (Exception e) {
      MyLog.e(e);
    }
  }

  @Override
  public synchronized void setUploadUri(String uploadUri) {
    if (mImage != null) {
      mImage.uri = uploadUri;
      setContentBytes(MessageNano.toByteArray(mImage));
    }
  }

  @Override
  public String getUploadUri() {
    if (mImage != null) {
      return mImage.uri;
    } else {
      return null;
    }
  }

  public List<String> getThumbnailUrl() {
    // An empty or missing uri gives an empty list; any other uri is handed to ImManagerInternal as
    // a KsUri.
    String uri = getUploadUri();
    if (TextUtils.isEmpty(uri)) {
      return Collections.emptyList();
    }
    return ImManagerInternal.getInstance().getServerList(new KsUri(uri));
  }

  @Override
  public List<String> getOriginUrl() {
    String uri = getUploadUri();
    // Only a uri that KsUri recognizes yields backup servers; local file uris give an empty list.
    if (!KsUri.isKsUri(uri)) {
      return Collections.emptyList();
    }
    return ImManagerInternal.getInstance().getBackupServerList(new KsUri(uri));
  }

  public int getWidth() {
    if (mImage != null) {
      return mImage.width;
    } else {
      return 0;
    }
  }

  public int getHeight() {
    if (mImage != null) {
      return mImage.height;
    } else {
      return 0;
    }
  }

  public MessageProto.ImageContent getImage() {
    return mImage;
  }

  @Override
  public synchronized void preProcessBeforeUpload() {
    super.preProcessBeforeUpload();
    // The file is copied into the cache directory, and the content is rebuilt to point at the
    // copy.
    File newFile = getCompressedImage(mUploadFileName);
    if (newFile != null) {
      setUploadUri(newFile.getAbsolutePath());
      mImage = new MessageProto.ImageContent();
      mImage.uri = Uri.fromFile(newFile).toString();
      // Width and height come from the source file, which matches the unchanged copy; if they
      // cannot be read, both stay at their default.
      Dimension dimension = ImageUtils.getImageDimension(mUploadFileName);
      if (dimension != null) {
        mImage.width = dimension.width;
        mImage.height = dimension.height;
      }
      setContentBytes(MessageNano.toByteArray(mImage));
    }
  }

  /**
   * Copies the image unchanged into config.cacheDir, for example "/x/photo.jpg" becomes
   * "<cacheDir>/<uuid>_photo.jpg". It throws IllegalStateException when the SDK has no config or
   * the directory cannot be created.
   */
  private File getCompressedImage(String imagePath) {
    ImManagerInternal internal = ImManagerInternal.getInstance();
    if (internal.config == null) {
      throw new IllegalStateException("没有初始化!!!");
    }
    String dir = internal.config.cacheDir;
    File dfile = new File(dir);
    if (!dfile.exists()) {
      // mkdirs is tried only when the directory is missing, so an existing cache directory is
      // reused.
      if (!dfile.mkdirs()) {
        throw new IllegalStateException("Permission Denied: cannot operate file.");
      }
    }
    // The copy keeps the source file name, behind a unique prefix, inside the cache directory.
    File newFile = new File(dir, UUID.randomUUID().toString() + "_" + new File(imagePath).getName());
    //目标文件并不需要压缩
    FileUtils.copyFile(new File(imagePath), newFile);
    return newFile;
  }
}
