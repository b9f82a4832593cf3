/*
 * View side of the home screen's bottom bar, with three buttons found in the activity layout.
 * Clicks on the feed and profile buttons go to the presenter and then set the highlight. The
 * create button logs a click, asks for storage permissions, and opens PickActivity unless an
 * upload is running or has failed. The presenter also calls setMainTabSelected and
 * setProfileTabSelected itself after switching pages.
 */
package xyz.fenverio.lolita.business.main.launcher.viewproxy;

import android.view.View;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.launcher.presenter.PageSwitcherPresenter;
import xyz.fenverio.lolita.business.main.pick.PickActivity;
import xyz.fenverio.lolita.business.upload.service.UploadService;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;

public class PageSwitcherViewProxy extends ViewProxy<PageSwitcherPresenter, FrameLayout> {
    private FrameLayout mMainBtn;
    private FrameLayout mProfileBtn;
    private FrameLayout mCreateBtn;

    /**
     * @param context   activity
     * @param contentId contentView ID
     */
    public PageSwitcherViewProxy(BaseActivity context, int contentId) {
        super(context, contentId);
    }

    @Override
    public void initObjects() {
    }

    /**
     * Must run before setListener, which dereferences these fields.
     */
    @Override
    public void findViews() {
        mMainBtn = (FrameLayout) findViewById(R.id.home_activity_switch_tab_main);
        mProfileBtn = (FrameLayout) findViewById(R.id.home_activity_switch_tab_profile);
        mCreateBtn = (FrameLayout) findViewById(R.id.home_activity_switch_tab_create);
    }

    @Override
    public void setListener() {
        mMainBtn.setOnClickListener(view -> onMainClick(view));
        mProfileBtn.setOnClickListener(view -> onProfileClick(view));
        mCreateBtn.setOnClickListener(view -> onCreateClick(view));
    }

    /**
     * Sets the highlight even when the presenter only scrolled to top, because that path leaves
     * the view alone.
     */
    private void onMainClick(View view) {
        mPresenter.onFeedTabSelected();
        setMainTabSelected();
    }

    private void onProfileClick(View view) {
        mPresenter.onProfileTabSelected();
        setProfileTabSelected();
    }

    private void onCreateClick(View view) {
        // The anonymous callback below uses this local copy of the presenter.
        final PageSwitcherPresenter mPresenter = this.mPresenter;
        KwaiEvent.getIns().legacy().clickEvent()
            .type(1).elementPackageName(
            "home_camera_click")
            .elementPackageType(1)
            .elementPackageStatus(0).elementPackageAction(1231).log();
        final PermissionDialogHelper permissionHelper = new PermissionDialogHelper(
            (BaseActivity) mPresenter.getContext());
        // Asks for both storage permissions; the callback receives the ones that were not granted.
        mPresenter.requestPermission(new SimplePermissionCallback() {
            @Override
            public void onPermissionResult(List<AuthorizationInfo> failedList) {
                // If any permission was refused, the helper handles the refusal with the
                // create-specific message, and the picker stays closed.
                if (hasRefusePermission(failedList)) {
                    permissionHelper.handleDeniedPermissions(this, failedList,
                        mPresenter.getString(R.string.dialog_create_permission_refuse));
                } else {
                    // Only one upload at a time: a running upload or a cached error shows a toast
                    // instead of opening the picker.
                    if (UploadService.isUploading() || UploadService.hasErrorCache()) {
                        KwaiToast.info(mPresenter.getContext(),
                            R.string.toast_can_not_upload_more_than_one_error).show();
                    } else {
                        PickActivity.start(mPresenter.getContext());
                    }
                }
            }
        }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Exactly one of the two page tabs is selected; the create button is never marked.
     */
    public final void setMainTabSelected() {
        mMainBtn.setSelected(true);
        mProfileBtn.setSelected(false);
    }

    public final void setProfileTabSelected() {
        mMainBtn.setSelected(false);
        mProfileBtn.setSelected(true);
    }

}
