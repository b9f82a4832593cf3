/*
 * Base of a chain of route processors: process posts the work to the main looper, where onProcess
 * runs first; the chain then moves on to next unless the subclass has set finished. When the last
 * link has no next, finish runs. It clears next and publishes the dispatcher end event.
 */
package xyz.fenverio.lolita.business.dispatch.processor.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.utils.L;

import java.util.List;

public abstract class AbsUiRouteProcessor {

    protected List<String> routes;
    protected boolean finished;
    public AbsUiRouteProcessor next;
    protected Bundle params;

    public AbsUiRouteProcessor(List<String> routes, Bundle params) {
        this.routes = routes;
        handler = new Handler(Looper.getMainLooper());
        this.params = params;
    }

    public Handler handler;

    public final void process(Context context) {
        L.d("AbsUiRouteProcessor", "process() called with: context = [" + context + "]");
        if (context == null) {
            return;
        }
        // Posting defers the work, so onProcess always runs on the main thread even when process
        // is called from another thread.
        handler.post(() -> dispatch(context));
    }

    private void dispatch(Context context) {
        onProcess(context);
        // A subclass that sets finished stops the chain here, and in that case finish is not
        // called from this path.
        if (!finished) {
            dispatchNext(context);
        }
    }

    protected abstract void onProcess(Context context);

    public final void dispatchNext(Context context) {
        if (next != null) {
            next.process(context);
        } else {
            finish();
        }
    }

    public final void finish() {
        next = null;
        EventPublish.publish("EVENT_DISPATCHER_END_EVENT");
    }

    public void onCancel() {

    }

}
