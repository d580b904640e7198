/*
 * Replaces piping markers in text with stored question text or joined answers. pipeAnswers runs
 * each RangeOwner's regex in turn, and each pass works on the result of the one before. Each match
 * goes to PipeResolver, which looks up the id from group 1. When the lookup fails or returns blank
 * text, it falls back to the text in group 2.
 */
package piping

import storage.QuestionRepository

class AnswerPiper(
    private val persistenceManager: PersistenceManager
) {

    fun pipeAnswers(input: String?): String? {
        // Null or blank input is returned unchanged.
        if (input == null || input.isBlank()) {
            return input
        }

        return RangeOwner.entries.fold(input) { message, rangeOwner ->
            message.replace(rangeOwner.regex, PipeResolver(rangeOwner))
        }
    }

    private inner class PipeResolver(
        private val rangeOwner: RangeOwner
    ) : (MatchResult) -> String {
        override fun invoke(match: MatchResult): String {
            // Group 1 holds the referenced id, group 2 the fallback text.
            val inRangeText = match.groups[2]?.value ?: ""
            val inRangeQuestionId = match.groups[1]?.value ?: return inRangeText
            val replacement: String = when (rangeOwner) {
                // The cast to QuestionRepository throws if the store has another type, and this
                // throw is not caught.
                RangeOwner.Q -> (persistenceManager.questionStore as QuestionRepository).getQuestions()
                    .firstOrNull { it.id == inRangeQuestionId }
                    ?.questionText
                    ?.takeIf { it.isNotBlank() }

                RangeOwner.A -> {
                    // A non-numeric id such as "abc" makes toLong throw; runCatching turns that
                    // into null, so the fallback text is used.
                    runCatching {
                        persistenceManager.answerStore.answers[inRangeQuestionId.toLong()]
                    }.getOrNull()
                        ?.responses
                        ?.mapNotNull { it.answer }
                        ?.joinToString(", ")
                        ?.takeIf { it.isNotBlank() }
                }
            } ?: return inRangeText

            return replacement
        }
    }
}
