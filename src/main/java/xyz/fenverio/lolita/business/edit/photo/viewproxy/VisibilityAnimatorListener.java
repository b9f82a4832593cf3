/*
 * Makes the top bar visible when its slide animation starts and, when the slide was a hide,
 * invisible once it ends.
 */
package xyz.fenverio.lolita.business.edit.photo.viewproxy;

import android.animation.Animator;
import android.view.View;

public final class VisibilityAnimatorListener implements Animator.AnimatorListener {

    final EditTopBarViewProxy proxy;
    /**
     * Target state captured when the animation was created; only false triggers hiding at the end.
     */
    final boolean visible;

    public VisibilityAnimatorListener(EditTopBarViewProxy proxy, boolean visible) {
        this.proxy = proxy;
        this.visible = visible;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        proxy.mView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (!visible) {
            proxy.mView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
