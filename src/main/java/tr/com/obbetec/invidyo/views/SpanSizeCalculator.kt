/*
 * Derives a per-span item size from the layout manager's size minus padding. Orientation is fixed
 * at 0, which is not RecyclerView.VERTICAL (1), so the height branch is taken. freeRects starts as
 * one zero-height rect of width Int.MAX_VALUE.
 */
package tr.com.obbetec.invidyo.views

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

/** Calculates item size according to defined orientation. */
class SpanSizeCalculator(
  val layoutManager: SpannedGridLayoutManager
) {
  val orientation: Int = 0
  private val comparator = RectOrderComparator<Rect>(this)
  val cache = mutableMapOf<Any, Any>()
  private val itemDimensions = mutableMapOf<Any, Any>()
  private val freeRects = mutableListOf<Rect>().apply { add(Rect(0, 0, Int.MAX_VALUE, 0)) }

  /**
   * Integer division, e.g. height 1000 minus padding 50+50, over spanCount 3, gives 300. A
   * spanCount of zero throws ArithmeticException.
   */
  fun computeItemSize(): Int {
    val layoutSize = when (orientation) {
      RecyclerView.VERTICAL -> { layoutManager.width - layoutManager.paddingLeft - layoutManager.paddingRight }
      else -> { layoutManager.height - layoutManager.paddingTop - layoutManager.paddingBottom }
    }
    return layoutSize / layoutManager.spanCount
  }

}
