/*
 * Forwards a vertical row's click with that row's answer to the listener captured when the row was
 * bound; a null listener ignores the click.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.view.View

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer

import app.survey.ui.ClickListenerBase

class VerticalAnswerClickListener(
    private val answer: QuestionPointAnswer,
    private val listener: MicroNumericalAdapter.OnAnswerClickListener?
) : ClickListenerBase() {

    override fun handleClick(view: View) {
        listener?.onAnswerClick(answer)
    }
}
