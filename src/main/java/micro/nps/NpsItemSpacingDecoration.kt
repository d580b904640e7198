package micro.nps

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NpsItemSpacingDecoration(
    val itemSize: Int,
    val edgeOffset: Int,
    val spacing: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        // The second item starts half a cell further in, so the two rows are staggered.
        val left = when {
            position == 0 -> spacing
            position == 1 -> spacing + (itemSize + edgeOffset) / 2
            else -> edgeOffset
        }
        // The same gap below every item, in either row, keeps the two rows apart.
        val bottom = edgeOffset

        outRect.apply {
            this.left = left
            this.bottom = bottom
        }
    }
}
