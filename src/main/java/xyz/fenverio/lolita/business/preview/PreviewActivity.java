/*
 * Full-screen image viewer. start() puts a file path into the launch Intent, and parseBundle()
 * reads it back into photoPath. initObjects() then gives that path to two presenter and view-proxy
 * pairs: one for the top bar and one for the image. photoPath must be set before initObjects runs,
 * or both presenters receive null. The status bar is transparent, and a tap on the window's decor
 * view closes the screen.
 */
package xyz.fenverio.lolita.business.preview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.preview.presenter.ImagePresenter;
import xyz.fenverio.lolita.business.preview.presenter.PreviewTopbarPresenter;
import xyz.fenverio.lolita.business.preview.viewproxy.ImageViewProxy;
import xyz.fenverio.lolita.business.preview.viewproxy.PreviewTopbarViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;

/**
 * 图片查看
 */
public class PreviewActivity extends StatusBarActivity {

    /**
     * 调用入口
     *
     * @param context Context
     */
    public static void start(Context context, String photoPath) {
        Intent intent = new Intent(context, PreviewActivity.class);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity context launches into its current task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // This key must match the one read in parseBundle, or photoPath stays null.
        intent.putExtra("PREVIEW_PHOTO_PATH", photoPath);

        context.startActivity(intent);
    }

    /**
     * Null until parseBundle finds the extra, and stays null when the launch bundle is absent.
     */
    private String photoPath;

    @Override
    public int getContentLayoutResId() {
        return R.layout.preview_activity_layout;
    }

    @Override
    public final int getContainerId() {
        return R.id.preview_activity_topbar_root;
    }

    @Override
    public final int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        if (bundle != null) {
            photoPath = bundle.getString("PREVIEW_PHOTO_PATH");
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();

        PreviewTopbarViewProxy topbarViewProxy = new PreviewTopbarViewProxy(this, R.id.preview_activity_topbar);
        // Neither presenter is kept in a field here; each gets its view proxy and the same path at
        // construction.
        new PreviewTopbarPresenter(topbarViewProxy, photoPath);

        ImageViewProxy viewProxy = new ImageViewProxy(this, R.id.preview_activity_img);
        new ImagePresenter(viewProxy, photoPath);
    }

    @Override
    public void setListener() {
        super.setListener();
        // Only clicks that no child view consumes reach the decor view, so taps on the image do
        // not close the screen, because its touch listener returns true.
        getWindow().getDecorView().setOnClickListener((v) -> onDecorClick(v));
    }

    private void onDecorClick(View view) {
        finish();
    }
}
