/*
 * Container view for a numerical question, with a RecyclerView and left and right scale labels
 * inflated from one layout. It holds the adapter and color scheme, but nothing here attaches the
 * adapter to recyclerView or fills the labels.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.entities.survey.theme.MicroColorScheme

import tr.com.obbetec.invidyo.R

class MicroNumericalView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet, 0) {

    val recyclerView: RecyclerView

    val leftLabel: TextView
    val rightLabel: TextView

    var adapter: MicroNumericalAdapter? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var colorScheme: MicroColorScheme

    init {
        val view = View.inflate(context, R.layout.view_micro_numerical, this)

        recyclerView = view.findViewById(R.id.view_micro_numerical_recycler)
        leftLabel = view.findViewById(R.id.view_micro_numerical_label_left)
        rightLabel = view.findViewById(R.id.view_micro_numerical_label_right)
    }

    fun setOnNumericalItemClickListener(listener: MicroNumericalAdapter.OnAnswerClickListener?) {
        // Does nothing while adapter is null, so the adapter must be set first.
        adapter?.listener = listener
    }
}
