/*
 * Shows the not-logged-in overlay of the profile page. It finds the login button, routes that
 * button's click to a static call on the presenter class, consumes touches on its root view and
 * toggles the overlay's visibility.
 */
package xyz.fenverio.lolita.business.main.profile.viewproxy;

import android.view.View;
import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileNotLoginPresenter;

public class ProfileNotLoginViewProxy extends ViewProxy<ProfileNotLoginPresenter, View> {
    private TextView mLoginBtn;

    public ProfileNotLoginViewProxy(BaseFragment fragment, int layoutId) {
        super(fragment, layoutId);
    }

    @Override
    public void findViews() {
        // The layout must contain not_login_to_login_btn, because setListener dereferences this
        // field.
        mLoginBtn = (TextView) findViewById(R.id.not_login_to_login_btn);
    }

    @Override
    public void initObjects() {
        super.initObjects();
        // 消费所有触摸事件
        mView.setOnTouchListener((v, event) -> true);
    }

    private void onLoginClick(View view) {
        ProfileNotLoginPresenter presenter = mPresenter;
        ProfileNotLoginPresenter.logoutUser();
    }

    @Override
    public void setListener() {
        mLoginBtn.setOnClickListener(v -> onLoginClick(v));
    }

    public final void setVisible(boolean visible) {
        // 隐藏时保留占位
        mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

}
