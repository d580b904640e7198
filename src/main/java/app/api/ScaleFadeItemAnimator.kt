/*
 * Item animator that brings added items in from 1.5× scale and zero alpha to normal size and full
 * opacity. Removed items get the reverse: they fade out while growing to 1.5×. prepareAddAnimation
 * sets the start state that animateAddImpl animates from, and each animation reports back through
 * its listener.
 */
package app.api

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class ScaleFadeItemAnimator : BaseItemAnimator() {
    override fun prepareAddAnimation(holder: RecyclerView.ViewHolder) {
        holder.itemView.alpha = 0f
        holder.itemView.scaleX = 1.5f
        holder.itemView.scaleY = 1.5f
    }

    override fun animateAddImpl(viewHolder: RecyclerView.ViewHolder) {
        val animator = viewHolder.itemView.animate()
        // The start delay is random in [0, 2×addDuration), e.g. 0–599 ms when addDuration is 300,
        // so items added together appear staggered.
        animator
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(addDuration)
            .setStartDelay(abs(2 * addDuration * Math.random()).toLong())
            .setInterpolator(animator.interpolator)
            .setListener(AddAnimatorListener(viewHolder))
            .start()
    }

    override fun animateRemoveImpl(viewHolder: RecyclerView.ViewHolder) {
        val animator = viewHolder.itemView.animate()
        animator
            .alpha(0f)
            .scaleX(1.5f)
            .scaleY(1.5f)
            .setDuration(removeDuration)
            .setStartDelay(abs(2 * removeDuration * Math.random()).toLong())
            .setInterpolator(animator.interpolator)
            .setListener(RemoveAnimatorListener(viewHolder))
            .start()
    }
}
