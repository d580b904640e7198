/*
 * Shows one plain survey option row. The constructor applies the scheme's background, ripple and
 * checkbox or radio mark once. Bind then sets the selected fill, text style, label, checked state
 * and click listener for each answer the holder displays.
 */
package survey.option

import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import app.survey.ui.ClickListenerBase

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

import theme.RippleDrawables

import tr.com.obbetec.invidyo.R

class OptionViewHolder(
    view: View,
    @JvmField val colorScheme: MicroColorScheme,
    multiple: Boolean
) : BaseOptionViewHolder(view) {

    @JvmField
    val radioButton = view.findViewById<AppCompatRadioButton>(R.id.item_micro_question_radio_button)

    @JvmField
    val answerText = view.findViewById<TextView>(R.id.item_micro_question_answer_text)

    init {
        val background = view.findViewById<View>(R.id.item_micro_question_background)

        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        // Clips the row's content to the background's outline, so the row keeps the background's
        // shape.
        view.clipToOutline = true

        applyBackgroundColor(background, colorScheme)

        val ripple = RippleDrawables.createRipple(colorScheme)
        radioButton.background = ripple

        val selectionDrawable = createSelectionDrawable(colorScheme, multiple)
        radioButton.setButtonDrawable(selectionDrawable)
    }

    fun bind(
        answer: QuestionPointAnswer,
        selected: Boolean,
        onCLickListener: ClickListenerBase?
    ) {
        // Each bind sets the styling for both the selected and the unselected case, so a recycled
        // holder keeps none of this styling from its previous answer.
        applyBackgroundFilter(itemView, colorScheme, selected)
        applyTextStyle(answerText, selected, colorScheme)
        answerText.text = answer.possibleAnswer
        radioButton.isChecked = selected
        itemView.setOnClickListener(onCLickListener)
    }

}
