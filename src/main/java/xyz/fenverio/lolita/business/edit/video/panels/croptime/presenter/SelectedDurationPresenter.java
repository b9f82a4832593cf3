/*
 * Keeps a label showing the length of the selected crop range. It registers for crop-time-line
 * update events in onCreate, formats each range's duration with one decimal into a string
 * resource, and unregisters in onDestroy.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.TimeRange;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.SelectedDurationViewProxy;
import xyz.fenverio.lolita.framework.data.CountFormatter;

public class SelectedDurationPresenter extends BasePresenter<SelectedDurationViewProxy> {
    /**
     * "#.0" with US symbols prints one decimal and no forced integer digit, e.g. 12.345 gives
     * "12.3" and 0.5 gives ".5".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));

    /**
     * Kept in a field so the same instance is passed to unRegister in onDestroy.
     */
    private IEventListener<TimeRange> mCropTimeLineUpdateListener =
            (eventCode, data) -> onCropTimeLineUpdate(eventCode, data);

    public SelectedDurationPresenter(SelectedDurationViewProxy viewProxy) {
        super(viewProxy);
    }

    /**
     * Only the duration is shown; start and end of the range are not read here.
     */
    private boolean onCropTimeLineUpdate(String event, TimeRange timeRange) {
        String text = CountFormatter.format(getContext(), R.string.edit_video_crop_time_selected_duration,
                mDecimalFormat.format(timeRange.duration));
        mView.mView.setText(text);
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", mCropTimeLineUpdateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", mCropTimeLineUpdateListener);
    }
}
