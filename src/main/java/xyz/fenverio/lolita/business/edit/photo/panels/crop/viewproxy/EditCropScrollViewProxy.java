/*
 * Shows the crop ratio choices: keep original, 1:1, 4:5, 16:9, 9:16 and 3:4. Each click first
 * checks that the presenter knows the bitmap size, and ignores the click if it does not. Otherwise
 * it builds a CropRatio from a size and publishes EVENT_EDIT_CROP_RATIO_CHANGED, logs the choice,
 * and leaves only that choice selected. Keep original sends the bitmap's own size with the flag
 * false, while each fixed ratio asks the presenter for a size at a width/height ratio and sends it
 * with the flag true.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy;

import android.view.View;
import android.view.ViewGroup;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view.RatioView;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view.UnSelectedView;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.model.CropRatio;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropScrollPresenter;

public class EditCropScrollViewProxy extends ViewProxy<EditCropScrollPresenter, ViewGroup> {

    /**
     * The keep-original choice, which is selected when the panel starts.
     */
    private UnSelectedView mUnSelectedView;
    private RatioView mRatio_1_1_View;
    private RatioView mRatio_4_5_View;
    private RatioView mRatio_16_9_View;
    private RatioView mRatio_9_16_View;
    private RatioView mRatio_3_4_View;

    public EditCropScrollViewProxy(BaseFragment baseFragment, int rootViewId) {
        super(baseFragment, rootViewId);
    }

    @Override
    public void findViews() {
        mUnSelectedView = (UnSelectedView) findViewById(R.id.crop_ratio_keep_origin);
        mRatio_1_1_View = (RatioView) findViewById(R.id.crop_ratio_1_1);
        mRatio_4_5_View = (RatioView) findViewById(R.id.crop_ratio_4_5);
        mRatio_16_9_View = (RatioView) findViewById(R.id.crop_ratio_16_9);
        mRatio_9_16_View = (RatioView) findViewById(R.id.crop_ratio_9_16);
        mRatio_3_4_View = (RatioView) findViewById(R.id.crop_ratio_3_4);
    }

    @Override public void initData() {
        super.initData();
        // default select keep origin ratio
        selectKeepOrigin();
    }

    @Override
    public void setListener() {
        mUnSelectedView.setOnClickListener(this::onKeepOriginClick);

        mRatio_1_1_View.setOnClickListener(this::onRatio1x1Click);
        mRatio_4_5_View.setOnClickListener(this::onRatio4x5Click);
        mRatio_16_9_View.setOnClickListener(this::onRatio16x9Click);
        mRatio_9_16_View.setOnClickListener(this::onRatio9x16Click);
        mRatio_3_4_View.setOnClickListener(this::onRatio3x4Click);
    }

    private void onKeepOriginClick(View view) {
        // Without a bitmap size the click does nothing, not even a change of selection.
        if (mPresenter.hasBitmapSize()) {
            // Sends the bitmap's own width and height with the flag false, so no fixed ratio is
            // imposed.
            EventPublish.publish("EVENT_EDIT_CROP_RATIO_CHANGED", new CropRatio(mPresenter.mBitmapWidthHeight, false));
            EditEventLogger.logCropRatio("unselected");
            selectKeepOrigin();
        }

    }

    private void onRatio1x1Click(View view) {
        if (mPresenter.hasBitmapSize()) {
            // Ratios are width over height, so 1:1 gives 1.0.
            int[] size = mPresenter.calculateCropSize(1.0F);
            EventPublish.publish("EVENT_EDIT_CROP_RATIO_CHANGED", new CropRatio(size, true));
            EditEventLogger.logCropRatio("1:1");
            // Clearing everything first means only the tapped choice stays selected.
            clearRatioSelection();
            mRatio_1_1_View.setSelected(true);
        }
    }

    private void onRatio4x5Click(View view) {
        if (mPresenter.hasBitmapSize()) {
            // 4:5 is 4 / 5 = 0.8.
            int[] size = mPresenter.calculateCropSize(0.8F);
            EventPublish.publish("EVENT_EDIT_CROP_RATIO_CHANGED", new CropRatio(size, true));
            EditEventLogger.logCropRatio("4:5");
            clearRatioSelection();
            mRatio_4_5_View.setSelected(true);
        }
    }

    private void onRatio16x9Click(View view) {
        if (mPresenter.hasBitmapSize()) {
            // 16:9 is 16 / 9 = 1.7777…, rounded to float.
            int[] size = mPresenter.calculateCropSize(1.7777778F);
            EventPublish.publish("EVENT_EDIT_CROP_RATIO_CHANGED", new CropRatio(size, true));
            EditEventLogger.logCropRatio("16:9");
            clearRatioSelection();
            mRatio_16_9_View.setSelected(true);
        }
    }

    private void onRatio9x16Click(View view) {
        if (mPresenter.hasBitmapSize()) {
            // 9:16 is 9 / 16 = 0.5625.
            int[] size = mPresenter.calculateCropSize(0.5625F);
            EventPublish.publish("EVENT_EDIT_CROP_RATIO_CHANGED", new CropRatio(size, true));
            EditEventLogger.logCropRatio("9:16");
            clearRatioSelection();
            mRatio_9_16_View.setSelected(true);
        }
    }

    private void onRatio3x4Click(View view) {
        if (mPresenter.hasBitmapSize()) {
            // 3:4 is 3 / 4 = 0.75.
            int[] size = mPresenter.calculateCropSize(0.75F);
            EventPublish.publish("EVENT_EDIT_CROP_RATIO_CHANGED", new CropRatio(size, true));
            EditEventLogger.logCropRatio("3:4");
            clearRatioSelection();
            mRatio_3_4_View.setSelected(true);
        }
    }


    /**
     * 选择保持原本比例，选中状态，相当于不改变比例
     */
    private void selectKeepOrigin() {
        // Clearing first leaves keep original as the only selected choice.
        clearRatioSelection();
        mUnSelectedView.setSelected(true);
    }

    /**
     * @see #selectKeepOrigin()
     */
    private void clearRatioSelection() {
        // Resets all six choices, the keep-original view among them; a new ratio view must be
        // added here too or it stays selected.
        mUnSelectedView.setSelected(false);
        mRatio_1_1_View.setSelected(false);
        mRatio_4_5_View.setSelected(false);
        mRatio_16_9_View.setSelected(false);
        mRatio_9_16_View.setSelected(false);
        mRatio_3_4_View.setSelected(false);
    }
}
