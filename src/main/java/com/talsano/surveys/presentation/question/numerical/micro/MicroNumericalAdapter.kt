/*
 * Lists numerical answer options as horizontal or vertical rows, chosen once for the whole list by
 * the horizontal flag. Each row shows the answer text, and vertical rows add the scale's left or
 * right label to the first and last answers. Rows are tinted from the color scheme when their
 * holder is created, not on each bind. Clicks go through per-row listener objects that report the
 * answer to the listener set on this adapter.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

import tr.com.obbetec.invidyo.R

import kotlin.math.roundToInt

class MicroNumericalAdapter(
    private val answers: List<QuestionPointAnswer>,
    private val horizontal: Boolean,
    private val colorScheme: MicroColorScheme,
    private val settings: SurveyPointNumericalSettings?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read at bind time, so assigning it later only affects rows bound afterwards.
     */
    var listener: OnAnswerClickListener? = null

    interface OnAnswerClickListener {
        fun onAnswerClick(answer: QuestionPointAnswer)
    }

    override fun getItemCount(): Int {
        return answers.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type, 0 for horizontal and 1 for vertical, which
        // onCreateViewHolder maps to a layout and a holder.
        return if (horizontal) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            if (viewType == 0) {
                R.layout.item_micro_numerical_horizontal
            } else {
                R.layout.item_micro_numerical_vertical
            },
            parent,
            false
        )

        return if (viewType == 0) HorizontalViewHolder(
            view,
            colorScheme
        ) else VerticalViewHolder(view, colorScheme)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val answer = answers[position]
        if (holder is HorizontalViewHolder) {
            val localListener = listener
            val possibleAnswer = answer.possibleAnswer
            holder.label.apply {
                text = possibleAnswer
                setOnClickListener(
                    HorizontalAnswerClickListener(
                        answer,
                        localListener
                    )
                )
            }
        } else if (holder is VerticalViewHolder) {
            val localListener = listener

            // First and last are matched by id, so any answer that shares the first or last
            // answer's id gets that edge label too.
            val isFirst = answers.firstOrNull()?.id == answer.id
            val isLast = answers.lastOrNull()?.id == answer.id

            // The first and last answers carry the scale's edge labels.
            val text = when {
                isFirst -> {
                    // A null or blank left label adds nothing; e.g. answer "1" with left label
                    // "Poor" reads "1 - Poor". With a single answer only this branch runs.
                    val leftText = settings?.leftText?.takeIf { !it.isNullOrBlank() }?.let {
                        " - $it"
                    }.orEmpty()
                    "${answer.possibleAnswer}$leftText"
                }
                isLast -> {
                    // Same rule with the right label, e.g. "10 - Great".
                    val rightText = settings?.rightText?.takeIf { !it.isNullOrBlank() }?.let {
                        " - $it"
                    }.orEmpty()
                    "${answer.possibleAnswer}$rightText"
                }
                else -> {
                    answer.possibleAnswer
                }
            }

            holder.label.apply {
                setText(text)
                setOnClickListener(VerticalAnswerClickListener(answer, localListener))
            }
        }
    }

    private fun applyAnswerColors(view: TextView, colorScheme: MicroColorScheme) {
        val answerColor = colorScheme.answer
        // Alpha is the opacity fraction scaled to 0–255 and rounded, e.g. 0.2 gives 51; the answer
        // color's own alpha is dropped.
        val color = Color.argb(
            (255 * MicroColorControlOpacity.AnswerBackground.opacityValue).roundToInt(),
            Color.red(answerColor),
            Color.green(answerColor),
            Color.blue(answerColor)
        )
        // SRC_IN paints the color only where the background drawable is drawn, so it keeps the
        // drawable's shape.
        view.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            color,
            BlendModeCompat.SRC_IN
        )
        // The text uses the answer color unmodified, unlike the translucent background.
        view.setTextColor(colorScheme.answer)
    }


    /**
     * Inner so that its init can call the adapter's applyAnswerColors.
     */
    inner class VerticalViewHolder(view: View, colorScheme: MicroColorScheme) :
        RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.item_micro_numerical_vertical_label)

        init {
            applyAnswerColors(label, colorScheme)
        }
    }

    inner class HorizontalViewHolder(view: View, colorScheme: MicroColorScheme) :
        RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.item_micro_numerical_horizontal_label)

        init {
            applyAnswerColors(label, colorScheme)
        }
    }
}
