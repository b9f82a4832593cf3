/*
 * Full-screen activity that previews a local video file given by path. The static start method
 * optionally checks that the file exists, then launches the activity with the path as an intent
 * extra. parseBundle reads the path back, and initObjects builds a video view proxy and a top-bar
 * view proxy, each paired with a presenter given the same path. A missing path closes the activity
 * before any view is set up.
 */
package xyz.fenverio.lolita.business.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import xyz.fenverio.lolita.business.R
import xyz.fenverio.lolita.business.preview.presenter.PreviewTopbarPresenter
import xyz.fenverio.lolita.business.preview.presenter.VideoPreviewPresenter
import xyz.fenverio.lolita.business.preview.viewproxy.PreviewTopbarViewProxy
import xyz.fenverio.lolita.business.preview.viewproxy.VideoPreviewViewProxy
import xyz.fenverio.lolita.framework.base.StatusBarActivity
import xyz.fenverio.lolita.framework.data.device.ScreenSize
import java.io.File
import java.io.FileNotFoundException

/**
 * 视频预览Activity
 */
class VideoPreviewActivity : StatusBarActivity() {

    private var path: String? = null

    override fun getContentLayoutResId(): Int {
        return R.layout.download_video_preview_activity_layout
    }

    override fun getContainerId(): Int {
        return R.id.preview_activity_topbar_root
    }

    override fun parseBundle(bundle: Bundle?) {
        super.parseBundle(bundle)

        // Stays null when the bundle is null or has no "path" extra.
        path = bundle?.getString(EXTRA_PATH)
    }

    override fun initObjects() {
        super.initObjects()

        val filePath = path
        // initObjects needs the path from parseBundle; without one there is nothing to play, so
        // the activity closes and no presenters are created.
        filePath ?: let {
            finish()
            return
        }

        // Each presenter is built inside apply with its proxy as the view; the activity holds no
        // reference to either.
        VideoPreviewViewProxy(this, R.id.download_video_preview_layout).apply {
            VideoPreviewPresenter(this, filePath)
        }

        PreviewTopbarViewProxy(this, R.id.preview_activity_topbar).apply {
            PreviewTopbarPresenter(this, filePath)
        }
    }

    override fun getStatusBarColor(): Int {
        return Color.TRANSPARENT
    }

    companion object {
        private const val EXTRA_PATH = "path"

        @JvmStatic
        fun start(context: Context, path: String) {
            // The existence check runs only when ScreenSize.isFileCheckEnabled() returns true;
            // callers then must handle FileNotFoundException for a missing file.
            if (ScreenSize.isFileCheckEnabled() && !File(path).exists()) {
                throw FileNotFoundException("文件不存在")
            }
            val intent = Intent(context, VideoPreviewActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context such as an application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(EXTRA_PATH, path)
            context.startActivity(intent)
        }
    }
}
