/*
 * Shows one survey option that carries a free-text comment. The constructor styles the row once
 * from the scheme, and bind updates the selection state, label, click handling and comment field
 * for the current answer. The comment input gets height only while the option is selected. Each
 * bind attaches a new listener, so typed text is written into the answer being shown.
 */
package survey.option

import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import app.survey.ui.ClickListenerBase

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.widgets.MicroTalsanoTextInput

import theme.RippleDrawables

import tr.com.obbetec.invidyo.R

class CommentOptionViewHolder(
    view: View,
    @JvmField val colorScheme: MicroColorScheme,
    multiple: Boolean
) : BaseOptionViewHolder(view) {

    @JvmField
    val radioButton = view.findViewById<AppCompatRadioButton>(R.id.item_micro_question_comment_radio_button)

    @JvmField
    val answerText = view.findViewById<TextView>(R.id.item_micro_question_comment_answer_text)

    @JvmField
    val commentInput = view.findViewById<MicroTalsanoTextInput>(R.id.item_micro_question_comment_input)

    init {
        val background = view.findViewById<View>(R.id.item_micro_question_comment_background)

        // Clipping to the background outline keeps the children and the selection fill inside the
        // background's shape.
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        view.clipToOutline = true

        applyBackgroundColor(background, colorScheme)

        val ripple = RippleDrawables.createRipple(colorScheme)
        radioButton.background = ripple

        val selectionDrawable = createSelectionDrawable(colorScheme, multiple)
        radioButton.setButtonDrawable(selectionDrawable)

        commentInput.a(colorScheme)
    }

    fun bind(
        answer: QuestionPointAnswer,
        selected: Boolean,
        onCLickListener: ClickListenerBase?
    ) {
        applyBackgroundFilter(itemView, colorScheme, selected)
        applyTextStyle(answerText, selected, colorScheme)
        answerText.text = answer.possibleAnswer
        radioButton.isChecked = selected
        itemView.setOnClickListener(onCLickListener)

        val comment = answer.comment
        // A fresh listener on each bind ties edits to the answer of this bind rather than to one
        // the holder showed before.
        val listener = CommentTextListener(answer)

        commentInput.b(comment, selected, listener)
        // A height of 0 hides the input while it stays in the layout; WRAP_CONTENT lets it grow to
        // fit its text once the option is selected.
        commentInput.layoutParams = commentInput.layoutParams.apply {
            height = if (selected) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                0
            }
        }

    }

}
