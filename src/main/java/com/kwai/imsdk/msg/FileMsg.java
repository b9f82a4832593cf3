/*
 * Represents a file message whose protobuf FileContent holds the file's uri and display name. Path
 * constructors only remember the name. The content is built in preProcessBeforeUpload from the
 * upload file, and later setUploadUri calls swap the uri and reserialize. The Uri constructor
 * builds the content immediately, and received messages are parsed by handleContent.
 * getDisplayName prefers the content's name and otherwise returns the stored name.
 */
package com.kwai.imsdk.msg;

import android.net.Uri;
import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.message.MessageProto;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.UploadFileMsg;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.ImManagerInternal;

import java.io.File;

public class FileMsg extends UploadFileMsg {

  /**
   * Kept non-null: a null file name is turned into "" by the constructor.
   */
  private String mName = "";
  private MessageProto.FileContent mFile;

  public FileMsg(int targetType, String targetId, String filePath, String fileName) {
    this(targetType, targetId, filePath, fileName, null);
  }

  public FileMsg(int targetType, String targetId, String filePath, String fileName, byte[] extra) {
    super(targetType, targetId, filePath, extra);
    setMsgType(6);
    mName = fileName == null ? "" : fileName;
  }

  public FileMsg(int targetType, String targetId, Uri uri, String fileName, byte[] extra) {
    this(targetType, targetId, uri.toString(), fileName, extra);
    if (mFile == null) {
      mFile = new MessageProto.FileContent();
    }
    // An empty uri string or file name leaves the matching proto field at its default.
    if (uri != null && !TextUtils.isEmpty(uri.toString())) {
      mFile.uri = uri.toString();
    }
    if (!TextUtils.isEmpty(fileName)) {
      mFile.name = fileName;
    }
    setContentBytes(MessageNano.toByteArray(mFile));
  }

  public FileMsg(KwaiMessage message) {
    super(message);
  }

  @Override
  public synchronized void setUploadUri(String uploadUri) {
    // Does nothing until the content exists, so the new uri is only kept after
    // preProcessBeforeUpload, the Uri constructor or handleContent.
    if (mFile != null) {
      mFile.uri = uploadUri;
      setContentBytes(MessageNano.toByteArray(mFile));
    }
  }

  @Override
  public String getUploadUri() {
    if (mFile != null) {
      return mFile.uri;
    } else {
      return null;
    }
  }

  @Override
  public String getName() {
    return "imsdk_file_msg";
  }

  @Override
  public String getSummary() {
    return ImManagerInternal.getInstance().getLocalizedName(this);
  }

  public String getDisplayName() {
    if (mFile != null) {
      return mFile.name;
    } else {
      return mName;
    }
  }

  @Override
  public synchronized void preProcessBeforeUpload() {
    super.preProcessBeforeUpload();
    // Rebuilds the content from scratch from the upload file name, discarding any earlier content.
    mFile = new MessageProto.FileContent();
    File file = new File(mUploadFileName);
    mFile.uri = Uri.fromFile(file).toString();
    // Without a stored name the file's own name is used, for example "/sdcard/doc/report.pdf"
    // gives "report.pdf".
    mFile.name = TextUtils.isEmpty(mName) ? file.getName() : mName;
    setContentBytes(MessageNano.toByteArray(mFile));
  }

  @Override
  public void handleContent(byte[] content) {
    try {
      // On failure the error is logged and mFile keeps its previous value.
      mFile = MessageNano.mergeFrom(new MessageProto.FileContent(),
          content);
    } catch (Exception e) {
      MyLog.e(e);
    }
  }
}
