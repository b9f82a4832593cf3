/*
 * Drives the bottom bar of the text editor. On creation it registers keyboard event listeners,
 * puts the edit text view in shared memory storage, loads the current TextModel's text, font and
 * color into that view, and performs a click on the keyboard view. Keyboard height events resize
 * and shift the edit text and set the panel container's height, while show and hide events open or
 * close the soft input. switchPanel swaps child fragments in one container, reusing each one by
 * its panel-name tag. onDestroy undoes the registrations and storage entries.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.presenter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.SoftInputUtil;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.EditTextPanel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.KeyboardState;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.EditTextColorFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.EditTextFontFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.TypefaceCache;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.KeyBoardRootFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy.EditTextBottomBarViewProxy;
import xyz.fenverio.lolita.framework.file.CacheDirs;

public class EditTextBottomBarPresenter extends BasePresenter<EditTextBottomBarViewProxy> {

    private EditTextPanel mCurrentPanel;
    private Fragment mCurrentFragment;
    /**
     * Maps each panel to a fragment class and is filled in onCreate. switchPanel creates fragments
     * from it by reflection, so each class needs a public no-argument constructor.
     */
    private Map<EditTextPanel, Class<? extends BaseFragment>> mFragmentMap = new HashMap<>();
    /**
     * mContainerHeight and mTransY keep the last values applied while the keyboard was shown.
     */
    public int mContainerHeight;
    public int mTransY;
    public TextModel mCurrentTextModel;

    public EditTextBottomBarPresenter(EditTextBottomBarViewProxy viewProxy, TextModel textModel) {
        super(viewProxy);
        mCurrentTextModel = textModel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFragmentMap.clear();
        mFragmentMap.put(EditTextPanel.KeyBoard, KeyBoardRootFragment.class);
        mFragmentMap.put(EditTextPanel.Color, EditTextColorFragment.class);
        mFragmentMap.put(EditTextPanel.Font, EditTextFontFragment.class);

        EventPublish.register("EVENT_EDIT_TEXT_KEY_BOARD_HEIGHT_CHANGED", mKeyBoardEventListener);
        EventPublish.register("EVENT_EDIT_TEXT_KEY_BOARD_SHOW", mKeyBoardClickEventListener);
        EventPublish.register("EVENT_EDIT_TEXT_KEY_BOARD_HIDE", mKeyBoardClickEventListener);
        mView.focusEditText();

        MemoryStorage.getInstance().put("CACHE_EDIT_TEXT_VIEW_INSTANCE", mView.mEditText);
        if (mCurrentTextModel != null) {
            File fontDir = CacheDirs.getFontDir();
            // The font is looked up as fontName plus .ttf in the font cache directory; for a model
            // named "abc" that is abc.ttf.
            File fontAssetsFile = new File(fontDir, mCurrentTextModel.fontName + ".ttf");
            mCurrentTextModel.typeface = TypefaceCache.loadTypeface(fontAssetsFile);

            mView.mEditText.setText(mCurrentTextModel.text);
            mView.mEditText.setTypeface(mCurrentTextModel.typeface);
            mView.mEditText.setTextColor(mCurrentTextModel.color);
            // Places the cursor after the last character.
            mView.mEditText.setSelection(mCurrentTextModel.text.length());
            mView.mEditText.setTag(R.id.edit_font_typeface_position_id, mCurrentTextModel.fontName);
        }

        // Triggers the keyboard view's own click handler, as if the user had tapped it.
        mView.mKeyboardView.performClick();
    }

    /**
     * When the keyboard is shown, the edit text takes the space left over, and both it and the
     * container are adjusted. With a 1920px root view, a 60px status bar, a 120px bottom bar and
     * an 800px keyboard, the edit text becomes 1920-60-120-800 = 940px tall. mTransY is (60-800)/2
     * = -370, which moves it up; an odd difference such as -741 gives -370.5, truncated to -370.
     */
    private boolean onKeyboardHeightChanged(String type, KeyboardState keyboardState) {
        if (keyboardState.keyboardShown) {
            MemoryStorage.getInstance().put("CACHE_EDIT_TEXT_KEYBOARD_HEIGHT", keyboardState.keyboardHeight);

            int statusHeight = StatusBarCompat.getStatusHeight((Activity) getContext());
            int etHeight = getAttachFragment().getView().getHeight() - statusHeight - mView.mEditTextBottomBar.getHeight() - keyboardState.keyboardHeight;
            mView.mEditText.getLayoutParams().height = etHeight;
            mView.mEditText.requestLayout();
            mContainerHeight = keyboardState.keyboardHeight;
            mTransY = (int) ((statusHeight - keyboardState.keyboardHeight) / 2f);
            mView.setEditTextTranslationY(mTransY);
            mView.setContainerHeight(mContainerHeight);
        } else {
            // When the keyboard is hidden, only the keyboard panel collapses the container and
            // recentres the text; on the color or font panel the container keeps its height.
            if (mCurrentPanel == EditTextPanel.KeyBoard) {
                mView.setEditTextTranslationY(StatusBarCompat.getStatusHeight((Activity) getContext()) / 2);
                mView.setContainerHeight(0);
            }
        }
        return false;
    }

    /**
     * Listeners are held in fields so onDestroy can unregister the same instances it registered.
     */
    private IEventListener<KeyboardState> mKeyBoardEventListener = (type, keyboardState) -> onKeyboardHeightChanged(type, keyboardState);

    private IEventListener mKeyBoardClickEventListener = (type, object) -> onKeyboardEvent(type, object);

    private boolean onKeyboardEvent(String type, Object object) {
        // Any type other than the show event hides the soft input.
        if (type.equals("EVENT_EDIT_TEXT_KEY_BOARD_SHOW")) {
            mView.focusEditText();
            SoftInputUtil.showInputMethod(getContext(), mView.mEditText);
        } else {
            SoftInputUtil.hideInputMethod(getContext(), mView.mEditText);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_EDIT_TEXT_KEY_BOARD_SHOW", mKeyBoardClickEventListener);
        EventPublish.unRegister("EVENT_EDIT_TEXT_KEY_BOARD_HIDE", mKeyBoardClickEventListener);
        EventPublish.unRegister("EVENT_EDIT_TEXT_KEY_BOARD_HEIGHT_CHANGED", mKeyBoardEventListener);
        // Removes the keyboard height and edit text view put into shared memory storage, so
        // neither outlives this presenter.
        MemoryStorage.getInstance().remove("CACHE_EDIT_TEXT_KEYBOARD_HEIGHT");
        MemoryStorage.getInstance().remove("CACHE_EDIT_TEXT_VIEW_INSTANCE");
        SoftInputUtil.hideInputMethod(getContext(), mView.mEditText);
    }

    public static void publishBackFragment() {
        EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
    }

    /**
     * 切换TabView
     */
    public final void switchPanel(EditTextPanel panel) {
        try {
            FragmentManager fragmentManager = getAttachFragment().getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }

            // Fragments are tagged with the panel's name, so an existing one is shown again rather
            // than recreated and keeps its state.
            Fragment fragment = fragmentManager.findFragmentByTag(panel.name());

            if (fragment != null) {
                transaction.show(fragment);
            } else {
                fragment = mFragmentMap.get(panel).newInstance();
                transaction.add(R.id.edit_text_panel_fragment_container, fragment, panel.name());
            }
            mCurrentFragment = fragment;
            mCurrentPanel = panel;
            transaction.commit();
            // Runs the commit now, so the shown fragment is in place when switchPanel returns.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Besides the base handling, tells the edit tool to go back a fragment, as
        // publishBackFragment does.
        EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
    }
}
