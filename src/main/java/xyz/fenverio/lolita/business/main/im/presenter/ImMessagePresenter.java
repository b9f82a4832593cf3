package xyz.fenverio.lolita.business.main.im.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.mvp.IBaseView;

import java.util.Collections;

import xyz.fenverio.lolita.business.main.im.analytics.ImEventTracker;

public class ImMessagePresenter extends BasePresenter {

        public ImMessagePresenter(IBaseView baseView) {
                super(baseView);
        }

        @Override
        public void onCreate() {
                super.onCreate();
                ImEventTracker.reportListShow();
        }

        @Override
        public void onResume() {
                super.onResume();
                ImEventTracker.reportListResume();
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                ImEventTracker.reportListLeave();
                // Cleared only after the leave event, so that event still carries the ids and
                // later events do not.
                ImEventTracker.setRecoUserIds(Collections.<String>emptyList());
        }

}
