/*
 * Wraps a RecyclerView as a scrollable picker of string values. setWheelData and setNewValue act
 * only after setupView has created the adapter; before that, both return without effect. The
 * caller assigns onValueChanged to receive picked values.
 */
package com.talsano.surveys.presentation.question.date.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.n_2

import com.talsano.surveys.entities.survey.theme.MicroColorScheme

import tr.com.obbetec.invidyo.R

import wheel.MicroWheelAdapter
import wheel.WheelScrollListener

class MicroWheelPickerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    private val recyclerView: RecyclerView
    private var adapter: MicroWheelAdapter? = null
    private val snapHelper = n_2()

    var onValueChanged: ((String) -> Unit)? = null
    private var selectedIndex = 0
    private val layoutManager: LinearLayoutManager

    init {
        val view = View.inflate(context, R.layout.view_micro_wheel_picker, this)
        recyclerView = view.findViewById(R.id.view_micro_wheel_picker_recycler)
        // The layout must give the RecyclerView a LinearLayoutManager, or this cast throws during
        // construction.
        layoutManager = recyclerView.layoutManager as LinearLayoutManager
        snapHelper.a(recyclerView)

        recyclerView.addOnScrollListener(WheelScrollListener(view = this))
    }

    fun setupView(colorScheme: MicroColorScheme) {
        adapter = MicroWheelAdapter(colorScheme).also {
            recyclerView.adapter = it
        }
    }

    fun setWheelData(data: List<String>) {
        adapter?.apply {
            // Copies the list, so later changes to the caller's list do not reach the adapter.
            this.data = data.toMutableList()
            notifyDataSetChanged()
        }
    }

    fun setNewValue(newValue: String) {
        adapter?.data?.let {
            // Lookup uses exact string equality, so "5" matches but "05" does not.
            val index = it.indexOf(newValue)
            selectedIndex = index
            layoutManager.scrollToPosition(index)
        }
    }
}
