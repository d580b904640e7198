/*
 * Supplies the per-kind behaviour for one survey point, with one sealed variant for NPS points and
 * one for question points. Each variant picks its display flags and builds a main fragment and a
 * footer or submit view, choosing the fragment classes by whether the theme's name is
 * "MicroTheme". Each also turns a submitted answer into an AnswerResult. It takes an answer id and
 * the point's logic list, and hands them to displayEngine.logicEngine to get the id of the next
 * point. The theme must be a SurveyThemeFactory, or the casts throw ClassCastException.
 */
package app.survey

import android.content.Context
import android.os.Bundle
import answers.AnswerResult
import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.entities.survey.surveyLogic.single.SurveyPointSingleLogic
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import app.survey.ui.NpsPresenter
import app.survey.ui.PointDisplayFlags
import app.survey.ui.SubmitListener
import app.survey.ui.SurveyViewModel
import app.survey.ui.ThemedFragment
import micro.nps.MicroNpsSurveyPointFragment
import micro.nps.NpsColorSchemeUpdater
import micro.question.MicroQuestionFragment
import nps.NpsContentFragment
import nps.NpsFooterFragment
import question.QuestionFragment
import theme.SurveyThemeFactory

sealed class SurveyPointDelegate<T : SurveyPoint> constructor(
  initialSurveyPoint: T, displayEngine: SubmitListener
) : SurveyViewModel
(initialSurveyPoint, displayEngine) {
  class SurveyNpsSurveyPointDelegate(
    surveyPoint: SurveyNpsSurveyPoint,
    displayEngine: SubmitListener
  ) : SurveyPointDelegate<SurveyNpsSurveyPoint>(surveyPoint, displayEngine) {
    /**
     * Seven positional flags. This NPS set differs from the question set in the second, fourth,
     * sixth and seventh positions.
     */
    public override fun defaultFlags(): PointDisplayFlags = PointDisplayFlags(
      false,
      false,
      true,
      false,
      true,
      true,
      true
    )
    /**
     * Under the Micro theme the point is passed as a parcelable argument under "SURVEY_POINT".
     * Otherwise NpsContentFragment is created without arguments.
     */
    public override fun createFragment(): NpsPresenter<*> {
      val this_surveyPoint: SurveyNpsSurveyPoint = this.surveyPoint as SurveyNpsSurveyPoint
      return if ((this.theme as SurveyThemeFactory).themeName == "MicroTheme") {
        MicroNpsSurveyPointFragment().apply {
          arguments = Bundle().apply { putParcelable("SURVEY_POINT", this_surveyPoint) }
        }
      } else NpsContentFragment()
    }

    /**
     * The answer must be non-null, or the `!!` throws, and nextPointAnswer is ignored. A null
     * answerId gives a null next point, and a missing logic list is treated as empty. The result
     * carries this single answer and the point's id.
     */
    public override fun buildAnswerResult(answer: SurveyAnswer?, nextPointAnswer: List<SurveyAnswer?>?): AnswerResult {
      val answerId: Long? = answer!!.answerId
      var next_point: Long? = null
      if (answerId != null) {
        val logic: List<SurveyPointRangeLogic> =
          (this.surveyPoint as SurveyNpsSurveyPoint).settings.logic ?: emptyList()
        next_point = this.displayEngine.logicEngine.getNextPointRange(
          answerId, logic
        )
      }
      return AnswerResult(answer, next_point, (this.surveyPoint as SurveyNpsSurveyPoint).id)
    }

    /**
     * The context is unused. Micro theme gets NpsColorSchemeUpdater, and any other theme gets a
     * footer built for this point.
     */
    public override fun createSurveyView(context: Context?): ThemedFragment<*> {
      val this_surveyPoint: SurveyNpsSurveyPoint = this.surveyPoint as SurveyNpsSurveyPoint
      return if ((this.theme as SurveyThemeFactory).themeName == "MicroTheme") NpsColorSchemeUpdater() else NpsFooterFragment.newInstance(this_surveyPoint)
    }
  }

  class SurveyQuestionSurveyPointDelegate(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: SubmitListener
  ) : SurveyPointDelegate<SurveyQuestionSurveyPoint>(surveyPoint, displayEngine) {
    public override fun defaultFlags(): PointDisplayFlags = PointDisplayFlags(
      false,
      true,
      true,
      true,
      true,
      false,
      false
    )
    public override fun createFragment(): NpsPresenter<*> {
      val this_surveyPoint: SurveyQuestionSurveyPoint = this.surveyPoint as SurveyQuestionSurveyPoint
      return if ((this.theme as SurveyThemeFactory).themeName == "MicroTheme") {
        MicroQuestionFragment().apply {
          arguments = Bundle().apply { putParcelable("SURVEY_POINT", this_surveyPoint) }
        }
      } else QuestionFragment.newInstance(this_surveyPoint)
    }

    /**
     * Only the first element of nextPointAnswer is read, and the list itself must be non-null. An
     * empty list or a null questionAnswerId leaves the next point null. The settings must be
     * SurveyPointSingleSettings or the cast throws. The answer parameter is ignored, and the whole
     * list goes into the result.
     */
    public override fun buildAnswerResult(answer: SurveyAnswer?, nextPointAnswer: List<SurveyAnswer?>?): AnswerResult {
      val answerId: Long? = nextPointAnswer!!.firstOrNull()?.questionAnswerId?.toLong()
      var next_point: Long? = null
      if (answerId != null) {
        val logic: List<SurveyPointSingleLogic> =
          ((this.surveyPoint as SurveyQuestionSurveyPoint).settings as SurveyPointSingleSettings).logic ?: emptyList()
        next_point = this.displayEngine.logicEngine.getNextPointSingle(
          answerId, logic
        )
      }
      return AnswerResult(nextPointAnswer, next_point, (this.surveyPoint as SurveyQuestionSurveyPoint).id)
    }

    /**
     * The submit fragment gets the question's submit text and enabled state, read first, with
     * validation type HIDDEN.
     */
    public override fun createSurveyView(context: Context?): ThemedFragment<*> {
      val submitText: String = getSubmitTextForQuestion(context)
      val submitEnabled: Boolean = isSubmitEnabled()
      return (this.theme as SurveyThemeFactory).createSubmitFragment(submitText, submitEnabled, SubmitValidationType.HIDDEN)
    }
  }
}
