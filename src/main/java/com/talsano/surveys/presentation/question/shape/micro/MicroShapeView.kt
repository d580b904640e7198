/*
 * A FrameLayout that inflates the micro shape layout into itself and exposes its list and two
 * labels. The item click listener is passed to the shape adapter, which callers must assign first.
 */
package com.talsano.surveys.presentation.question.shape.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import shape.MicroShapeAdapter
import tr.com.obbetec.invidyo.R

class MicroShapeView(
    context: Context,
    attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {

    val recyclerView: RecyclerView
    val leftLabel: TextView
    val rightLabel: TextView

    /**
     * Stays null until a caller assigns it. Until then, setOnShapeItemClickListener does nothing.
     */
    var shapeAdapter: MicroShapeAdapter? = null

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var colorScheme: MicroColorScheme

    init {
        // Passing this as root attaches the layout as children of this view, so the returned view
        // is this view itself.
        val view = View.inflate(context, R.layout.view_micro_shape, this)
        recyclerView = view.findViewById(R.id.view_micro_shape_recycler)
        leftLabel = view.findViewById(R.id.view_micro_shape_label_left)
        rightLabel = view.findViewById(R.id.view_micro_shape_label_right)
    }

    fun setOnShapeItemClickListener(listener: MicroShapeAdapter.OnShapeItemClickListener?) {
        shapeAdapter?.listener = listener
    }
}
