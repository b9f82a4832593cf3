/*
 * Holds the tap counter that IconViewProxy reads and updates. A value of -1 means no counted tap
 * yet, so the first tap brings it to 0.
 */
package xyz.fenverio.lolita.business.about.presenter;

import android.os.Handler;

import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.mvp.IBaseView;

public class IconPresenter extends BasePresenter {

    private Handler mHandler = new Handler();
    // 点击次数
    public int mClickTimes = -1;

    public IconPresenter(IBaseView view) {
        super(view);
    }
}
