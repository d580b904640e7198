package app.view

import android.view.View
import android.view.ViewGroup

class ViewChildIterator(val viewGroup: ViewGroup) : MutableIterator<View> {
  var index = 0
  override fun hasNext(): Boolean = index < viewGroup.childCount
  override fun next(): View = viewGroup.getChildAt(index++) ?: throw IndexOutOfBoundsException()
  /**
   * Steps back first so the child that shifted into this slot comes next.
   */
  override fun remove() = viewGroup.removeViewAt(--index)
}

/** The group's direct children, in order, walked with a [ViewChildIterator]. */
fun ViewGroup.childViews(): Sequence<View> = Sequence { ViewChildIterator(this) }
