/*
 * Builds the fragment, display state and submit control for one survey question, then turns
 * submitted answers into an AnswerResult. The host creates the screen through createFragment,
 * createDisplayState and createSubmitFragment, then calls processAnswer once answers arrive.
 * processAnswer sorts the point's logic rules with a comparator and takes the goTo of the first
 * rule whose condition holds. Most paths cast surveyPoint, its settings or themeFactory to
 * concrete types, so a point or factory of another type throws ClassCastException.
 */
package survey.question

import android.content.Context
import android.os.Bundle

import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.date.SurveyLogicDateCondition
import com.talsano.surveys.entities.survey.surveyLogic.text.SurveyLogicTextCondition
import com.talsano.surveys.infrastructure.network.SurveyAnswer

import app.survey.answer.AnswerResult
import app.survey.date.classic.ClassicDateFragment
import app.survey.date.micro.MicroDateFragment
import app.survey.logic.DateLogicComparator
import app.survey.logic.DefaultLogicEngine
import app.survey.logic.TextLogicComparator
import app.survey.text.classic.ClassicTextFragment
import app.survey.text.micro.MicroTextFragment
import app.survey.theme.DefaultThemeFactory
import app.survey.ui.DisplayState
import app.survey.ui.NpsPresenter
import app.survey.ui.SubmitListener
import app.survey.ui.SurveyPointDisplay
import app.survey.ui.ThemedFragment

import java.util.Locale

// kind 0 handles a date question, any other value a text question
class SurveyPointQuestion(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: SubmitListener,
    val kind: Int,
) : SurveyPointDisplay(surveyPoint, displayEngine) {

    /**
     * The point reaches the fragment as a parcelable argument under the key "SURVEY_POINT". Only
     * an exact, case-sensitive theme name of "MicroTheme" selects the micro variant, and any other
     * name falls to the classic one.
     */
    override fun createFragment(): NpsPresenter<*> {
        return when (kind) {
            0 -> {
                val point = surveyPoint as SurveyQuestionSurveyPoint
                // This cast throws ClassCastException unless themeFactory is a
                // DefaultThemeFactory.
                val factory = themeFactory as DefaultThemeFactory

                if (factory.themeName == "MicroTheme") {
                    val fragment = MicroDateFragment()
                    val bundle = Bundle()
                    bundle.putParcelable(
                        "SURVEY_POINT",
                        point
                    )
                    fragment.setArguments(bundle)
                    fragment
                } else {
                    val bundle = Bundle()
                    bundle.putParcelable(
                        "SURVEY_POINT",
                        point
                    )
                    val fragment = ClassicDateFragment()
                    fragment.setArguments(bundle)
                    fragment
                }
            }

            else -> {
                // The text branch mirrors the date branch, swapping in the text fragment classes.
                val point = surveyPoint as SurveyQuestionSurveyPoint
                val factory = themeFactory as DefaultThemeFactory

                if (factory.themeName == "MicroTheme") {
                    val fragment = MicroTextFragment()
                    val bundle = Bundle()
                    bundle.putParcelable(
                        "SURVEY_POINT",
                        point
                    )
                    fragment.setArguments(bundle)
                    fragment
                } else {
                    val bundle = Bundle()
                    bundle.putParcelable(
                        "SURVEY_POINT",
                        point
                    )
                    val fragment = ClassicTextFragment()
                    fragment.setArguments(bundle)
                    fragment
                }
            }
        }
    }

    /**
     * Both kinds return the same seven flags, so kind does not change the display state here.
     */
    override fun createDisplayState(): DisplayState {
        return when (kind) {
            0 -> {
                DisplayState(false, true, true, true, true, false, true)
            }
            else -> {
                DisplayState(false, true, true, true, true, false, true)
            }
        }
    }

    /**
     * Only date questions build their own submit fragment; text questions keep the superclass
     * version.
     */
    override fun createSubmitFragment(context: Context?): ThemedFragment {
        return when (kind) {
            0 -> {
                val submitText = getSubmitTextForQuestion(context)
                val enabled = isSubmitEnabled()
                // Date submits always use validation type DISABLED, with the button text and
                // enabled state taken from the inherited helpers.
                val validationType =
                    SubmitValidationType.DISABLED
                val submitFragment = (themeFactory as DefaultThemeFactory).buildSubmitFragment(submitText, enabled, validationType)
                submitFragment
            }
            else -> super.createSubmitFragment(context)
        }
    }

    /**
     * Resolves a goTo target from the point's logic rules and wraps the answers, that target (null
     * when no rule matches) and the point id in an AnswerResult.
     */
    override fun processAnswer(answer: SurveyAnswer?, answers: List<SurveyAnswer>?): AnswerResult {
        val goTo = when (kind) {
            0 -> {
                val logics =
                    ((surveyPoint as SurveyQuestionSurveyPoint).settings as SurveyPointDateSettings).logic.orEmpty()
                // Throws NullPointerException when answers is null. An empty list gives a null
                // answer text, which counts as not answered.
                val answerText = answers!!.firstOrNull()?.answer
                // the logic engine is expected to be the default implementation
                displayEngine.logicEngine as DefaultLogicEngine
                // Rules are tried in DateLogicComparator order and the first match wins, so a
                // HAS_ANY_VALUE rule sorted early shadows every rule after it.
                val appliedLogic =
                    logics
                        .sortedWith(DateLogicComparator())
                        .firstOrNull { logic ->
                            when (logic.condition) {
                                SurveyLogicDateCondition.HAS_ANY_VALUE -> true
                                SurveyLogicDateCondition.QUESTION_IS_ANSWERED ->
                                    !answerText.isNullOrBlank()

                                SurveyLogicDateCondition.QUESTION_IS_NOT_ANSWERED ->
                                    answerText.isNullOrBlank()

                                // A rule without a condition never matches.
                                null -> false
                            }
                        }
                val goTo = appliedLogic?.goTo
                goTo
            }
            else -> {
                // Unlike the date branch, a null answers list gives null content here instead of
                // throwing, but the !! when the result is built still throws.
                val content = answers?.firstOrNull()?.content
                val logics =
                    ((surveyPoint as SurveyQuestionSurveyPoint).settings as SurveyPointTextSettings).logic.orEmpty()
                // the logic engine is expected to be the default implementation
                displayEngine.logicEngine as DefaultLogicEngine
                // Rules are tried in TextLogicComparator order, and the first rule whose condition
                // holds supplies the target.
                val appliedLogic =
                    logics
                        .sortedWith(TextLogicComparator())
                        .firstOrNull { logic ->
                            when (logic.condition) {
                                SurveyLogicTextCondition.HAS_ANY_VALUE -> true
                                SurveyLogicTextCondition.QUESTION_IS_ANSWERED ->
                                    !content.isNullOrBlank()

                                SurveyLogicTextCondition.QUESTION_IS_NOT_ANSWERED ->
                                    content.isNullOrBlank()

                                // Matching ignores case by lowercasing both sides with
                                // Locale.ROOT. For content "Great App" and values ["app", "bad"],
                                // ANY matches and ALL does not. Null content fails every value.
                                SurveyLogicTextCondition.ANSWER_CONTAINS -> {
                                    when (logic.operator) {
                                        SurveyLogicOperator.ANY -> logic.values.any { value ->
                                            content != null &&
                                                content.lowercase(Locale.ROOT).contains(
                                                    value.lowercase(Locale.ROOT)
                                                )
                                        }

                                        // With an empty values list, all returns true without
                                        // running the lambda, so ALL matches even for null
                                        // content, while ANY on an empty list is false.
                                        SurveyLogicOperator.ALL -> logic.values.all { value ->
                                            content != null &&
                                                content.lowercase(Locale.ROOT).contains(
                                                    value.lowercase(Locale.ROOT)
                                                )
                                        }

                                        null -> false
                                    }
                                }

                                // For content "Great App" and values ["app", "bad"], ANY matches
                                // because "bad" is absent, while ALL fails because "app" is
                                // present. Null content fails each value, and the same empty-list
                                // rules apply.
                                SurveyLogicTextCondition.ANSWER_DOES_NOT_CONTAIN -> {
                                    when (logic.operator) {
                                        SurveyLogicOperator.ANY -> logic.values.any { value ->
                                            content != null &&
                                                content.lowercase(Locale.ROOT).contains(
                                                    value.lowercase(Locale.ROOT)
                                                ).not()
                                        }

                                        SurveyLogicOperator.ALL -> logic.values.all { value ->
                                            content != null &&
                                                content.lowercase(Locale.ROOT).contains(
                                                    value.lowercase(Locale.ROOT)
                                                ).not()
                                        }

                                        // A rule without an operator never matches.
                                        null -> false
                                    }
                                }

                                // A rule without a condition never matches.
                                null -> false
                            }
                        }
                val goTo = appliedLogic?.goTo
                goTo
            }
        }
        // The answers list is passed on as given, so a null list throws NullPointerException here
        // in either branch.
        return AnswerResult(answers!!, goTo, (surveyPoint as SurveyQuestionSurveyPoint).id)
    }
}
