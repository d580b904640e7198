/*
 * Item animator that slides added items up by their own height while fading them in. Removed items
 * slide down by their height while fading out. prepareAddAnimation must place the view one height
 * lower at zero alpha before animateAddImpl animates it back, and each animation reports back
 * through its listener.
 */
package app.api

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class SlideFadeItemAnimator : BaseItemAnimator() {
    override fun prepareAddAnimation(holder: RecyclerView.ViewHolder) {
        // An item not yet laid out has height 0, so it only fades in without sliding.
        holder.itemView.translationY = holder.itemView.height.toFloat()
        holder.itemView.alpha = 0f
    }

    override fun animateAddImpl(viewHolder: RecyclerView.ViewHolder) {
        val animator = viewHolder.itemView.animate()
        // As with the add path, the delay is random in [0, 2×duration), e.g. 0–399 ms for a 200 ms
        // duration.
        animator
            .alpha(1f)
            .translationY(0f)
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
            .translationY(viewHolder.itemView.height.toFloat())
            .setDuration(removeDuration)
            .setStartDelay(abs(2 * removeDuration * Math.random()).toLong())
            .setInterpolator(animator.interpolator)
            .setListener(RemoveAnimatorListener(viewHolder))
            .start()
    }
}
