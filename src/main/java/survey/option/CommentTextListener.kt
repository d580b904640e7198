/*
 * Stores each string it receives as its answer's comment, replacing any earlier one.
 */
package survey.option

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer

class CommentTextListener(
    @JvmField val answer: QuestionPointAnswer
) : (String) -> Unit {

    override fun invoke(value: String) {
        answer.comment = value
    }

}
