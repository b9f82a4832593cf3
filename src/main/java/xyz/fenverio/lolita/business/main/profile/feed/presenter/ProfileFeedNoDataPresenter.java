/*
 * Shows or hides the profile feed's empty-state content in response to published events. The
 * content starts visible in onCreate, which also registers for the visible and gone events.
 * onDestroy unregisters both, so the view reacts to them only between those two calls.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import android.util.Log;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.profile.feed.viewproxy.ProfileFeedNoDataViewProxy;

public class ProfileFeedNoDataPresenter extends BasePresenter<ProfileFeedNoDataViewProxy> implements
		IEventListener {

	public ProfileFeedNoDataPresenter(ProfileFeedNoDataViewProxy view) {
		super(view);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The empty state stays shown until a publisher such as DeleteFeedCallback reports that
		// items remain.
		mView.setContentVisible(true);

		EventPublish.register("EVENT_PROFILE_FEED_NO_DATA_VISIBLE", this);
		EventPublish.register("EVENT_PROFILE_FEED_NO_DATA_GONE", this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventPublish.unRegister("EVENT_PROFILE_FEED_NO_DATA_VISIBLE", this);
		EventPublish.unRegister("EVENT_PROFILE_FEED_NO_DATA_GONE", this);
	}

	@Override
	public boolean onEvent(String category, Object parameter) {
		Log.d("ProfileFeedNoDataPresen", "onEvent() called with: category = [" + category + "], parameter = [" + parameter + "]");
		// Categories other than the two registered ones change nothing, yet true is still returned
		// for every event.
		switch (category) {
			case "EVENT_PROFILE_FEED_NO_DATA_VISIBLE":
				mView.setContentVisible(true);
				break;
			case "EVENT_PROFILE_FEED_NO_DATA_GONE":
				mView.setContentVisible(false);
				break;
		}
		return true;
	}
}
