/*
 * Handles a load-more photo request for a LibraryLoadingPresenter. On success it stores the
 * returned page cursor on the presenter and publishes the photo list. On failure it publishes a
 * failure event, and on completion it clears the presenter's loading flag.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import cn.elnenia.android.lib.event.EventPublish;

import com.android.kwai.foundation.network.IRpcService;

import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotosBean;

public final class LibraryLoadingPresenter$2 implements IRpcService.Callback {

        final LibraryLoadingPresenter presenter;

        public LibraryLoadingPresenter$2(LibraryLoadingPresenter loadingPresenter) {
            presenter = loadingPresenter;
        }
        @Override
        public final void onSuccess(Object o) {
            final PickPhotosBean pickBean = (PickPhotosBean) o;

            presenter.mCurrentPCursor = pickBean.getPcursor();
            EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_MORE_DONE", pickBean.getList());
        }

        @Override
        public final void onFailure(Exception e, Object o) {
            final PickPhotosBean pickBean = (PickPhotosBean) o;
            EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE");
        }

        @Override
        public final void onComplete(boolean b) {
            // Only this method resets isLoading here; until it runs, the presenter's loadPhotos
            // returns early.
            presenter.isLoading = false;
        }
}
