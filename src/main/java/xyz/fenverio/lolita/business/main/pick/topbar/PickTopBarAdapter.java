/*
 * Supplies the three slots of the pick screen's top bar: a start icon, a title with an expand
 * arrow, and an optional send button. Each slot's view is built on first request and reused
 * through convertView afterwards. Setters store a field and call notifyItemChanged with the slot
 * index (0 start, 1 center, 2 end), so the base adapter asks for that slot again. An enabled send
 * button compresses the presenter's first selected chat photo into the cache's photo directory
 * behind a progress dialog and hands the intent and dialog to a PickResultCallback.
 */
package xyz.fenverio.lolita.business.main.pick.topbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;

import com.kwai.android.widget.support.topbarview.adapter.SimpleBaseTopBarAdapter;
import com.kwai.android.widget.utils.RtlUtil;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.presenter.PickTopBarPresenter;
import xyz.fenverio.lolita.business.main.pick.presenter.PickResultCallback;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.image.ImageCompressor;
import xyz.fenverio.lolita.framework.color.DrawableTint;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

/**
 * Pick界面的TopBar
 */
public final class PickTopBarAdapter extends SimpleBaseTopBarAdapter {
  /**
   * Source of the display metrics used by dpToPx.
   */
  protected Activity activity;
  protected boolean showCloseIcon;
  protected String title;
  protected boolean showSendButton;
  protected boolean sendEnabled;
  protected PickBottomBarViewProxy.PickBottomTab bottomTab;
  /**
   * Drives the title arrow's rotation and the result of isExpanded and canGoBack.
   */
  protected boolean expanded;
  protected PickTopBarPresenter presenter;

  /**
   * Defaults show the close icon, a placeholder title that keeps the center slot visible, and a
   * disabled send button; showSendContent decides whether the end slot is built at all.
   */
  public PickTopBarAdapter(Activity activity, PickTopBarPresenter pickTopBarPresenter,
      boolean showSendContent) {
    super(activity);
    showCloseIcon = true;
    title = "----";
    sendEnabled = false;
    this.activity = activity;
    presenter = pickTopBarPresenter;
    showSendButton = showSendContent;
  }

  /**
   * Converts dp to pixels with the activity's density, truncating the fraction; for example, 26 dp
   * at density 2.0 gives 52 px.
   */
  private int dpToPx(float dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        activity.getResources().getDisplayMetrics());
  }

  /**
   * A reused convertView must be the FrameLayout built here, with the icon as child 0.
   */
  @Override
  public final View getStartView(View convertView, ViewGroup parent) {
    Context context = parent.getContext();
    ImageView icon;
    if (convertView == null) {
      FrameLayout frameLayout = new FrameLayout(context);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) context.getResources()
          .getDimension(R.dimen.top_bar_btn_width), RelativeLayout.LayoutParams.MATCH_PARENT);
      frameLayout.setLayoutParams(lp);
      icon = new ImageView(context);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
          dip2px(24), dip2px(24));
      layoutParams.gravity = Gravity.CENTER;
      icon.setLayoutParams(layoutParams);
      frameLayout.addView(icon);
      convertView = frameLayout;
      // The id lets the center layout be placed after this button through its END_OF rule.
      convertView.setId(R.id.top_bar_start_btn_view_id);
    } else {
      ViewGroup frameLayout = (ViewGroup) convertView;
      icon = (ImageView) frameLayout.getChildAt(0);
    }
    // The close icon wins; otherwise a back arrow is shown, swapped for the forward icon in
    // right-to-left layouts, and every branch applies the same tint.
    if (showCloseIcon) {
      icon.setImageResource(R.drawable.ic_nav_close);
      DrawableTint.tintImage(icon, R.color.selector_dark_color_button);
    } else {
      boolean rtl = RtlUtil.isRtl(parent);
      if (rtl) {
        icon.setImageResource(R.drawable.ic_nav_forward);
        DrawableTint.tintImage(icon, R.color.selector_dark_color_button);
      } else {
        icon.setImageResource(R.drawable.ic_nav_back);
        DrawableTint.tintImage(icon, R.color.selector_dark_color_button);
      }
    }
    return convertView;
  }

  @Override
  public final View getCenterView(View convertView, ViewGroup parent) {
    TextView textView;
    ImageView btn;
    Context context = parent.getContext();

    if (convertView == null) {
      LinearLayout layout = new LinearLayout(context);
      RelativeLayout.LayoutParams relativeLayoutParams =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.MATCH_PARENT);
      relativeLayoutParams.addRule(RelativeLayout.END_OF, R.id.top_bar_start_btn_view_id);
      layout.setLayoutParams(relativeLayoutParams);
      layout.setOrientation(LinearLayout.HORIZONTAL);
      convertView = layout;
      textView = new TextView(context);
      textView.setTextColor(0xFF121212);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      textView.setMaxLines(1);
      textView.setGravity(Gravity.CENTER);
      textView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
      textView.setEllipsize(TextUtils.TruncateAt.END);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // Weight 1 lets the title take the width left over and ellipsize at the end, keeping the
      // arrow beside it.
      layoutParams.weight = 1.0f;
      layoutParams.setMarginStart(dip2px(10));
      btn = new ImageView(context);
      btn.setImageResource(R.drawable.ic_nav_arrow_expand);
      // The tag records the expanded state the arrow currently shows, so later binds can tell
      // whether to animate.
      btn.setTag(expanded);
      LinearLayout.LayoutParams btnParmas = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      btnParmas.gravity = Gravity.CENTER;
      btnParmas.setMarginStart(dip2px(2));
      layout.addView(textView, layoutParams);
      layout.addView(btn, btnParmas);
      // Reserves end space the width of one top bar button.
      layout.setPaddingRelative(0, 0, (int) context.getResources()
          .getDimension(R.dimen.top_bar_btn_width), 0);
    } else {
      ViewGroup frameLayout = (ViewGroup) convertView;
      textView = (TextView) frameLayout.getChildAt(0);
      btn = (ImageView) frameLayout.getChildAt(1);
    }
    // A null or empty title hides the slot with INVISIBLE, which keeps its space in the layout.
    if (!TextUtils.isEmpty(title)) {
      convertView.setVisibility(View.VISIBLE);
      textView.setText(title);
    } else {
      convertView.setVisibility(View.INVISIBLE);
    }
    // rotate the arrow only when the expanded state changed
    if (expanded) {
      // Example: a tag of false with expanded true rotates to 180, but a tag of true with expanded
      // true does nothing, so setTitle rebinding the slot does not restart the animation; a null
      // tag counts as collapsed.
      Boolean wasExpanded = (Boolean) btn.getTag();
      if (wasExpanded == null || !wasExpanded) {
        btn.animate().rotation(180);
      }
    } else {
      Boolean wasExpanded = (Boolean) btn.getTag();
      if (wasExpanded != null && wasExpanded) {
        btn.animate().rotation(0);
      }
    }
    btn.setTag(expanded);
    return convertView;
  }

  /**
   * When the send button is off, convertView is returned unchanged, which is null on the first
   * call.
   */
  @Override
  public final View getEndView(View convertView, ViewGroup parent) {
    TextView textView;
    Context context = parent.getContext();

    if (showSendButton) {
      final TextView sendBtn;
      if (convertView == null) {
        FrameLayout frameLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, dpToPx(26));
        frameLayout.setLayoutParams(lp);
        textView = new TextView(context);
        textView.setText(R.string.chat_message_send);
        textView.setBackgroundResource(R.drawable.selector_im_photo_select);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dpToPx(10), 0, dpToPx(10), 0);
        FrameLayout.LayoutParams buttonLp =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        buttonLp.setMarginEnd(dpToPx(16));
        frameLayout.addView(textView, buttonLp);
        convertView = frameLayout;
        sendBtn = textView;
      } else {
        ViewGroup frameLayout = (ViewGroup) convertView;
        sendBtn = (TextView) frameLayout.getChildAt(0);
      }
      // Disabled text uses a translucent white. The listener is attached only once the button is
      // enabled, and a later disable stops it from receiving clicks.
      if (!sendEnabled) {
        sendBtn.setEnabled(false);
        sendBtn.setTextColor(0x8FFFFFFF);
      } else {
        sendBtn.setEnabled(true);
        sendBtn.setTextColor(0xFFFFFFFF);
        sendBtn.setOnClickListener(view -> sendPhoto(view));
      }
    }
    return convertView;
  }

  /**
   * Only the first selected path is sent, and nothing happens when the list is empty or that file
   * no longer exists.
   */
  private void sendPhoto(View v) {
    if (!presenter.mSelectedChatPhoto.isEmpty()) {
      File photo = new File(presenter.mSelectedChatPhoto.get(0));
      if (photo.exists()) {
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        // Needs the presenter's context to be a BaseActivity for the fragment manager.
        progressDialog.show(((BaseActivity) presenter.getContext()).getSupportFragmentManager(),
            "progress_dialog");
        Intent intent = new Intent();
        // The intent carries the original photo path, not the compressed target.
        intent.putExtra(PickTopBarPresenter.selectedPhotoPathKey, presenter.mSelectedChatPhoto.get(0));
        File photoDir = new File(CacheDirs.getCacheDir(), "photo");
        CacheDirs.ensureNoMediaDir(photoDir);
        if (!photoDir.exists()) {
          photoDir.mkdir();
        }
        // The compressed copy keeps the source file's name inside the cache photo directory.
        File target = new File(photoDir.getAbsolutePath(), photo.getName());
        // compress the selected photo into the cache dir before sending
        ImageCompressor.SingletonHolder.INSTANCE.compress(photo.getAbsoluteFile(), target, 1000, 1000, 80,
            new PickResultCallback(presenter, intent, progressDialog));
      }
    }
  }

  /**
   * Rebinds the start slot so the icon switches between close and back.
   */
  public final void setShowCloseIcon(boolean showCloseIcon1) {
    showCloseIcon = showCloseIcon1;
    notifyItemChanged(0);
  }

  public final void setTitle(String title1) {
    title = title1;
    notifyItemChanged(1);
  }

  /**
   * Only stores the tab; no slot refresh is requested.
   */
  public final void setBottomTab(PickBottomBarViewProxy.PickBottomTab bottomTab1) {
    bottomTab = bottomTab1;
  }

  /**
   * Rebinds the center slot, and its tag comparison starts the arrow rotation.
   */
  public final void setExpanded(boolean expanded1) {
    expanded = expanded1;
    notifyItemChanged(1);
  }

  /**
   * Rebinding the end slot applies the enabled state, text color and click listener.
   */
  public final void setSendEnabled(boolean sendEnabled1) {
    sendEnabled = sendEnabled1;
    notifyItemChanged(2);
  }

  public final boolean isExpanded() {
    return expanded;
  }

  /**
   * True while the navigator is open: the start button then steps back in it instead of closing.
   */
  public final boolean canGoBack() {
    return expanded;
  }
}
