/*
 * Lets the user pick a gallery image, crop it to a square with the system crop action, and hand
 * the cropped file's location back to a web page. initData resets the temp output file and
 * requests storage and camera permissions. On grant, the picker starts under request 991. Its
 * result is resolved to a file path, wrapped in a FileProvider URI and sent to the crop action
 * under request 993. An OK crop result is reported through the web router only when the page was
 * opened for a result. Cancelled or failed steps finish the activity.
 */
package xyz.fenverio.lolita.business.crop;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;
import cn.elnenia.android.lib.activity.permisstion.utils.ManufacturerUtils;

import com.kwai.android.widget.support.dialog.KwaiDialog;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.android.widget.support.webview.router.KwaiWebRouter;

import java.io.File;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.base.LolitaActivity;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.image.MediaUtils;

public class CropActivity extends LolitaActivity {

    // 裁剪后的图片文件
    private static final File TEMP_IMAGE_FILE = new File(CacheDirs.getImagesDir(), "cropTempImage.jpg");
    // 权限配置
    private final static String[] REQUIRED_PERMISSIONS = new String[]{
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    };

    /**
     * Set only when the launching bundle carries the for-result tag. Without it the crop result is
     * not reported, though the activity still finishes.
     */
    private boolean startPageForResult;

    /**
     * Left empty to match the layout id of 0 below. The activity shows no content of its own and
     * only routes between the picker and the crop screen.
     */
    @Override
    public void inflateContentView() {
    }

    @Override
    public void parseBundle(Bundle bundle) {
        if (bundle != null) {
            // 有_START_PAGE_FOR_RESULT_TAG这个key，说明页面是openPageForResult打开的
            startPageForResult = bundle.containsKey("_START_PAGE_FOR_RESULT_TAG");
        }
    }

    @Override
    public void initData() {
        // 把旧数据删掉
        try {
            // Deleting and recreating the file leaves it empty at its fixed path, so no stale crop
            // from an earlier run stays in it. Failures are only printed, and the flow goes on.
            if (TEMP_IMAGE_FILE.exists()) {
                TEMP_IMAGE_FILE.delete();
            }
            TEMP_IMAGE_FILE.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result arrives in permissionCallback, which opens the picker only when nothing was
        // refused.
        requestPermission(permissionCallback, REQUIRED_PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 991 is the picker request started in permissionCallback, and 993 is the crop request
        // started below.
        if (requestCode == 991) {
            if (resultCode == Activity.RESULT_OK) { // 选择图片成功
                // An OK result with no intent carries no image, so the activity shows an error
                // toast and closes.
                if (data == null) {
                    KwaiToast.error(this, R.string.toast_image_upload_error).show();
                    finish();
                    return;
                }
                Uri uri = data.getData();
                try {
                    String path = null;
                    Uri newUri = null;
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    Context context = getContext();
                    if (uri != null) {
                        // From API 19 on, the picker may return a document URI, and its document
                        // id is needed to find the underlying media or downloads row. Older
                        // releases resolve the URI directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // API 19才以上
                            if (uri != null && DocumentsContract.isDocumentUri(context, uri)) {
                                // 如果是document类型的uri, 则通过document id处理
                                String docId = DocumentsContract.getDocumentId(uri);
                                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                                    // 使用':'分割
                                    String id = docId.split(":")[1];
                                    // Media document ids have the form type:id. For example,
                                    // image:42 splits into image and 42, and 42 becomes the _ID
                                    // selection argument.
                                    String selection = MediaStore.Images.Media._ID + "=?";
                                    String[] selectionArgs = {id};
                                    path =
                                            MediaUtils.getRealPathFromUri(context,
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    selection,
                                                    selectionArgs);
                                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                                    // For download documents the whole id is parsed as a long and
                                    // appended to the public downloads URI. For example, id 17
                                    // gives that URI with /17 appended.
                                    Uri contentUri =
                                            ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId).longValue());
                                    path = MediaUtils.getRealPathFromUri(context, contentUri, null, null);
                                }
                            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                                // 如果是 content类型的Uri
                                path = MediaUtils.getRealPathFromUri(context, uri, null, null);
                            } else if ("file".equals(uri.getScheme())) {
                                // 如果是file类型的Uri,直接获取图片对应的路径
                                path = uri.getPath();
                            }
                        } else { // API 19以下
                            path = MediaUtils.getRealPathFromUri(context, uri, null, null);
                        }

                    }
                    // The resolved path is shared through this app's FileProvider authority, which
                    // is the package name plus .fileprovider. If the path is null or outside the
                    // provider's roots, the call throws, and the catch below finishes the
                    // activity.
                    newUri = FileProvider.getUriForFile(getContext(), getPackageName() + ".fileprovider", new File(path));

                    intent.setDataAndType(newUri, "image/*");
                    // The read and write grants let the receiving crop activity open the content
                    // URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // 发送裁剪信号
                    intent.putExtra("crop", "true");
                    // 设置裁剪框正方形，华为机型特殊处理
                    if (ManufacturerUtils.isHuawei()) {
                        // When ManufacturerUtils reports that device make, the 1:1 pair is
                        // replaced by 9999:9998, a ratio within 0.02% of square.
                        intent.putExtra("aspectX", 9999);
                        intent.putExtra("aspectY", 9998);
                    } else {
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                    }
                    intent.putExtra("scale", true);
                    // 去除人脸识别
                    intent.putExtra("noFaceDetection", true);
                    // 裁剪结果的输出路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(TEMP_IMAGE_FILE));
                    // Output goes to TEMP_IMAGE_FILE as JPEG through EXTRA_OUTPUT. Setting
                    // return-data to false asks the cropper not to put a bitmap in the result
                    // intent.
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("return-data", false);

                    // The crop result comes back to this method under request code 993.
                    startActivityForResult(intent, 993);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while resolving the path or starting the crop ends the
                    // activity without a result.
                    finish();
                }
            } else { // 取消选择图片
                finish();
            }
        } else if (requestCode == 993) {
            try {
                // A cancelled crop, or a page not opened for a result, reports nothing.
                if (resultCode == Activity.RESULT_OK && startPageForResult) {
                    // 把裁剪结果的路径回传给页面
                    Uri resultUri = new Uri.Builder()
                            .scheme("lol")
                            .authority("kwai.localimgfile.com")
                            .path(TEMP_IMAGE_FILE.getAbsolutePath())
                            .build();
                    // The absolute path of the temp file becomes the path of a lol-scheme URI with
                    // a fixed authority, and its string form is passed to the web router along
                    // with 1.
                    KwaiWebRouter.setResultForNative(1, resultUri.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a crop result the activity always finishes, whether the crop succeeded or
            // reporting threw.
            finish();
        }
    }

    /**
     * Assigned as a field initializer, so it already exists when initData passes it to
     * requestPermission. The retry button passes it again.
     */
    private final SimplePermissionCallback permissionCallback = new SimplePermissionCallback() {
        @Override
        public void onPermissionResult(List<AuthorizationInfo> result) {
            // When hasRefusePermission reports no refusal, an image picker opens under request
            // code 991.
            if (!hasRefusePermission(result)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 991);
            } else if (!getRefuseDoNotAskAgainPermission(result).isEmpty()) {
                new KwaiDialog
                        .Builder(CropActivity.this)
                        .content(getString(R.string.dialog_create_permission_refuse))
                        .negativeButton(getString(R.string.dialog_cancel_text_btn), dialog -> {
                            dialog.dismiss();
                        })
                        .positiveButton(getString(R.string.dialog_permission_refuse_to_setting_btn_text), dialog -> {
                            launchSystemSetting();
                            dialog.dismiss();
                        })
                        .onDismissListener(di -> {
                            finish();
                        })
                        .show();
            } else {
                // Otherwise the permissions can be asked for again. Cancel finishes, and retry
                // re-requests with the same callback and list, which returns here with the next
                // result.
                new KwaiDialog
                        .Builder(CropActivity.this)
                        .content(getString(R.string.dialog_create_permission_refuse))
                        .negativeButton(getString(R.string.dialog_cancel_text_btn), dialog -> {
                            finish();
                            dialog.dismiss();
                        })
                        .positiveButton(getString(R.string.dialog_permission_refuse_retry_btn_text), dialog -> {
                            // 重新申请权限
                            requestPermission(permissionCallback, REQUIRED_PERMISSIONS);
                            dialog.dismiss();
                        }).show();
            }

        }
    };

    @Override
    public int getContentLayoutResId() {
        // Returns 0 because there is no layout. The empty inflateContentView above does no
        // inflation.
        return 0;
    }
}
