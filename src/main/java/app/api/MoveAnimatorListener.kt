/*
 * Reports one item's move animation back to the owning BaseItemAnimator. Start calls
 * dispatchMoveStarting; cancel resets only the translation axes that actually moved; end detaches
 * this listener, reports the finished move, drops the holder from moveAnimations and then calls
 * dispatchFinishedWhenDone.
 */
package app.api

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.recyclerview.widget.RecyclerView

class MoveAnimatorListener(
    @JvmField val itemAnimator: BaseItemAnimator,
    @JvmField val holder: RecyclerView.ViewHolder,
    @JvmField val deltaX: Int,
    @JvmField val view: View,
    @JvmField val deltaY: Int,
    @JvmField val viewAnimator: ViewPropertyAnimator
) : BaseItemAnimator.DispatchAnimatorListener() {

    override fun onAnimationCancel(animator: Animator) {
        if (deltaX != 0) {
            view.translationX = 0f
        }
        if (deltaY != 0) {
            view.translationY = 0f
        }
    }

    override fun onAnimationEnd(animator: Animator) {
        viewAnimator.setListener(null)
        itemAnimator.dispatchMoveFinished(holder)
        // The holder leaves moveAnimations before dispatchFinishedWhenDone runs, so that call no
        // longer finds this move among the running ones.
        itemAnimator.moveAnimations.remove(holder)
        itemAnimator.dispatchFinishedWhenDone()
    }

    override fun onAnimationStart(animator: Animator) {
        itemAnimator.dispatchMoveStarting(holder)
    }
}
