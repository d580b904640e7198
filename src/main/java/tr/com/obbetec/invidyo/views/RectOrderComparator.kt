/*
 * Orders Rects by position for the layout. With an orientation ordinal of 0, rects sort by top,
 * then left. With 1 they sort by left, then top, and any other ordinal throws. For example, with
 * ordinal 0, tops 10 and 20 give -1.
 */
package tr.com.obbetec.invidyo.views

import android.graphics.Rect
import util.FlagUtils

class RectOrderComparator<T>(val layoutManager: SpanSizeCalculator) : Comparator<Any> {
  override fun compare(o1: Any, o2: Any): Int {
    val r1: Rect = o1 as Rect
    val r2: Rect = o2 as Rect
    val orientation: Int = FlagUtils.ordinal(layoutManager.orientation)
    if (orientation != 0) {
      if (orientation != 1) {
        throw NoWhenBranchMatchedException()
      }
      return if (r1.left == r2.left) {
        r1.top.compareTo(r2.top)
      } else {
        if (r1.left >= r2.left) 1 else -1
      }
    }
    return if (r1.top == r2.top) {
      r1.left.compareTo(r2.left)
    } else {
      if (r1.top >= r2.top) 1 else -1
    }
  }
}
