/*
 * Lets a tester choose which Hi action the floating button runs. A long click lists the hi_items
 * array in a dialog, and the chosen position is stored as "hi_type" for HiDebugHandler to read on
 * later clicks, followed by a success toast naming the item.
 */
package xyz.fenverio.lolita.framework.qahelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.elnenia.android.lib.activity.ActivityStack;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.qahelper.LongClickListener;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;

public final class HiOptionsDialog implements LongClickListener {

  @Override
  public final void onLongClick() {
    Activity context = ActivityStack.takeInstance();
    final String[] items = context.getResources().getStringArray(R.array.hi_items);
    new AlertDialog.Builder(context).setItems(items, (dialog, which) -> onHiItemSelected(context, items, dialog, which))
        .show();
  }

  private static void onHiItemSelected(Activity context, String[] items, DialogInterface dialog, int which) {
    SharedStorage.getInstance().putInt("hi_type", which);
    KwaiToast.success(context, "设置Hi成功:" + items[which], 1).show();
    dialog.dismiss();
  }
}
