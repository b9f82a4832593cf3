package xyz.fenverio.lolita.business.main.im.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImTopBarViewProxy;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;

public class ImTopBarPresenter extends BasePresenter<ImTopBarViewProxy>{

    public ImTopBarPresenter(ImTopBarViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mView.mImTopBarAdapter.setCenterTextStr(getString(R.string
                .chat_message_title_message));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the end view follows login changes made while the screen was
        // paused.
        if (LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
            mView.setEndViewVisible(true);
        } else {
            mView.setEndViewVisible(false);
        }
        MemoryStorage.getInstance();
        NotifyCountBean notifyCountBean = (NotifyCountBean) MemoryStorage.get
                ("CACHE_NOTIFY_COUNT_INFO");
        // A missing cache entry falls back to a new bean, so the badge still gets a value.
        if (notifyCountBean == null) {
            notifyCountBean = new NotifyCountBean();
        }
        int unreadNum = notifyCountBean.getCount();
        // Counts of 100 or more collapse to "99+". For example, 99 shows "99" and 100 shows "99+".
        if (unreadNum >= 100) {
            mView.mImTopBarAdapter.setUnreadText("99+");
        } else {
            mView.mImTopBarAdapter.setUnreadText(String.valueOf(unreadNum));
        }
    }
}
