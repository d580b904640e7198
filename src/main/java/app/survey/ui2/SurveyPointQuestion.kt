/*
 * A survey view model for point-rating questions picks its display options, presenter, view and
 * result by the type code: 0 takes the CSAT path and any other value the smiley scale path. The
 * theme must be a NamedTheme, and its name decides between the micro fragments and the others.
 * CSAT throws for any theme other than "MicroTheme". Some of the fragments get the question point
 * in their arguments under "SURVEY_POINT". createResult passes the answer index and the question's
 * range logic to the display engine's RangeLogicEvaluator and wraps the result with the question
 * id.
 */
package app.survey.ui2

import android.content.Context
import android.os.Bundle
import app.survey.ui.NpsPresenter
import app.survey.ui.SubmitListener
import app.survey.ui.SurveyDisplayOptions
import app.survey.ui.SurveyViewModel
import app.survey.ui.ThemedFragment
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import app.survey.result.SurveyResult
import app.survey.csat.CallbackPoster
import app.survey.csat.CallbackRangeFragment
import app.survey.theme.NamedTheme
import app.survey.logic.RangeLogicEvaluator
import app.survey.smiley.micro.MicroRangeFragment
import app.survey.smiley.micro.MicroThemedFragment
import app.survey.smiley.classic.DefaultRangeFragment
import app.survey.smiley.classic.ThemedRangeFragment

/**
 * A [SurveyViewModel] implementation for point-rating questions:
 * [type] 0 is a CSAT question, any other value a smiley scale question.
 */
public class SurveyPointQuestion (
    point: SurveyQuestionSurveyPoint,
    displayEngine: SubmitListener,

    @JvmField
    val type: Int
) : SurveyViewModel(point, displayEngine) {

    /**
     * Type 0 hides the button indicator and the opt-out, while every other type shows both; both
     * branches show the required marker and the submit button.
     */
    override fun createDisplayOptions(): SurveyDisplayOptions = when (type) {
        0 -> SurveyDisplayOptions(
            showQuestionImage = false,
            showCoverImage = false,
            showButtonIndicator = false,
            showTextInput = false,
            showOptOut = false,
            showRequired = true,
            showSubmitButton = true
        )
        else -> SurveyDisplayOptions(
            showQuestionImage = false,
            showCoverImage = false,
            showButtonIndicator = true,
            showTextInput = false,
            showOptOut = true,
            showRequired = true,
            showSubmitButton = true
        )
    }

    override fun createFragment(): NpsPresenter<*> {
        return when (type) {
            0 -> { // CSAT, only supported by the micro theme
                val point = surveyPoint as SurveyQuestionSurveyPoint
                val namedTheme = theme as NamedTheme
                // Any theme whose name is not "MicroTheme" throws IllegalArgumentException, so a
                // CSAT question cannot be presented under another theme.
                if (namedTheme.name != "MicroTheme")
                    throw IllegalArgumentException("No support for this question type in current theme: " +
                            namedTheme.name)
                // The point reaches the fragment through its arguments bundle under the key
                // "SURVEY_POINT".
                CallbackRangeFragment().apply {
                    val bundle = Bundle()
                    bundle.putParcelable("SURVEY_POINT", point)
                    this.arguments = bundle
                }
            }
            else -> { // smiley scale
                val point = surveyPoint as SurveyQuestionSurveyPoint
                val namedTheme = theme as NamedTheme
                // Under the micro theme, MicroRangeFragment gets the point in its arguments; any
                // other theme gets a DefaultRangeFragment with no arguments.
                if (namedTheme.name == "MicroTheme")
                    MicroRangeFragment().apply {
                        val bundle = Bundle()
                        bundle.putParcelable("SURVEY_POINT", point)
                        this.arguments = bundle
                    }
                else DefaultRangeFragment()
            }
        }
    }

    override fun createView(context: Context?): ThemedFragment<*> {
        return when (type) {
            0 -> { // CSAT, only supported by the micro theme
                // The cast result is not kept; the line only throws ClassCastException when
                // surveyPoint has another type.
                surveyPoint as SurveyQuestionSurveyPoint
                val namedTheme = theme as NamedTheme
                if (namedTheme.name != "MicroTheme")
                    throw IllegalArgumentException("No support for this question type in current theme: " +
                            namedTheme.name)
                CallbackPoster()
            }
            else -> { // smiley scale
                val point = surveyPoint as SurveyQuestionSurveyPoint

                val namedTheme = theme as NamedTheme
                // This is the reverse of createFragment: here the non-micro ThemedRangeFragment
                // receives the point bundle and MicroThemedFragment receives none.
                if (namedTheme.name == "MicroTheme")
                    MicroThemedFragment()
                else ThemedRangeFragment().apply {
                    val bundle = Bundle()
                    bundle.putParcelable("SURVEY_POINT", point)
                    this.arguments = bundle
                }
            }
        }
    }

    override fun createResult(
        answer: SurveyAnswer?,
        unused: List<*>?
    ): SurveyResult {
        // Fallback for settings whose logic is null, so evaluate always receives a non-null list.
        val defaultLogic: List<SurveyPointRangeLogic> = emptyList()

        return when (type) {
            0 -> { // CSAT
                // A null answer throws at the non-null assertion. A null questionAnswerId leaves
                // answerId null and evaluates no logic. Otherwise the settings must be
                // SurveyPointCsatSettings and the evaluator a RangeLogicEvaluator, or a
                // ClassCastException follows.
                val answerId = answer!!.questionAnswerId?.let { idx ->
                    val settings = (surveyPoint as SurveyQuestionSurveyPoint).settings as SurveyPointCsatSettings
                    val theLogic: List<SurveyPointRangeLogic>? = settings.logic
                    (displayEngine.evaluator as RangeLogicEvaluator).evaluate(idx, theLogic ?: defaultLogic)
                }
                // The result pairs the raw answer, the evaluated id (possibly null) and the
                // question id.
                SurveyResult(answer, answerId, (surveyPoint as SurveyQuestionSurveyPoint).id)
            }
            else -> { // smiley scale
                // Same flow as the CSAT branch, but the settings must be
                // SurveyPointSmileyScaleSettings.
                val answerId = answer!!.questionAnswerId?.let { idx ->
                    val settings = (surveyPoint as SurveyQuestionSurveyPoint).settings as SurveyPointSmileyScaleSettings
                    val theLogic: List<SurveyPointRangeLogic>? = settings.logic
                    (displayEngine.evaluator as RangeLogicEvaluator).evaluate(idx, theLogic ?: defaultLogic)
                }
                SurveyResult(answer, answerId, (surveyPoint as SurveyQuestionSurveyPoint).id)
            }
        }
    }
}
