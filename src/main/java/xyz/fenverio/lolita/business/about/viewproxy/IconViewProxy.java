/*
 * Turns taps and long presses on the About icon into a hidden switch. Taps cycle a counter kept on
 * IconPresenter. A long press at count 3 stores super_mode as true in SharedStorage.
 */
package xyz.fenverio.lolita.business.about.viewproxy;

import android.view.View;
import android.widget.ImageView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import xyz.fenverio.lolita.business.about.presenter.IconPresenter;

public class IconViewProxy extends ViewProxy<IconPresenter, ImageView> {

    public IconViewProxy(BaseActivity baseActivity, int resViewId) {
        super(baseActivity, resViewId);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(view -> onIconClicked(view));
        mView.setOnLongClickListener(view -> onIconLongClicked(view));
    }

    /**
     * 点击图标
     */
    private void onIconClicked(View v) {
        // The counter wraps modulo 5 and runs -1, 0, 1, 2, 3, 4, 0, and so on. Four taps from a
        // fresh start reach 3.
        mPresenter.mClickTimes = (mPresenter.mClickTimes + 1) % 5;
    }

    /**
     * 长按图标
     */
    private boolean onIconLongClicked(View v) {
        // 点击计数为 3 时长按，打开 super_mode
        if (mPresenter.mClickTimes == 3
                && !SharedStorage.getInstance().getBooleanOrDefault( "super_mode", false)) {

           SharedStorage.getInstance().putBoolean("super_mode", true);

            return true;
        }

        // Any other long press resets the counter to -1, including one at count 3 when super_mode
        // is already on.
        mPresenter.mClickTimes = -1;
        // Returning true in both branches consumes the long press, so no click follows it.
        return true;
    }

}
