/*
 * Adapts one survey point, either a form or a shape rating question, to the survey view model,
 * choosing its flags, fragment, submit control and result routing. The constructor that ran sets
 * variant, and every override branches on it; any value other than 0 takes the question path.
 * Fragments receive the point as a parcelable under the "SURVEY_POINT" key. buildResult matches
 * answers against the point's logic to find a goTo destination, which SurveyResult carries with
 * the point's id. Shape questions need a theme named "MicroTheme", or require throws
 * IllegalArgumentException.
 */
package survey.point.view

import android.content.Context
import android.os.Bundle

import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyPointFormLogic
import com.talsano.surveys.infrastructure.network.SurveyAnswer

import logic.FormLogicComparator
import logic.LogicRoutingUtils

import displayer.FormFlags
import app.survey.ui.NpsPresenter
import app.survey.ui.SubmitListener
import displayer.SubmitPresenter
import app.survey.ui.SurveyViewModel

import themes.ThemeApplier

import micro.form.FormFragment
import micro.MicroShapeFragment
import microshape.MicroShapeSubmitFragment
import classicform.FallbackFormFragment

import result.SurveyResult

class SurveyPointController : SurveyViewModel {
    // 0 displays a form point, 1 displays a shape rating question
    val variant: Int

    constructor(
        surveyPoint: SurveyFormSurveyPoint,
        displayEngine: SubmitListener,
    ) : super(surveyPoint, displayEngine) {
        variant = 0
    }

    constructor(
        surveyPoint: SurveyQuestionSurveyPoint,
        displayEngine: SubmitListener,
    ) : super(surveyPoint, displayEngine) {
        variant = 1
    }

    override val formFlags: FormFlags
        get() = when (variant) {
            0 -> {
                val surveyFormPoint = surveyPoint as SurveyFormSurveyPoint
                // a required field other than security info or confirmation keeps the form from being dismissed
                val hasRequiredField = surveyFormPoint.allFields != null && surveyFormPoint.allFields.any {
                    it.required && it.fieldType != "security_info" && it.fieldType != "confirmation"
                }
                // Only the last of the seven flags depends on the fields, so a null allFields
                // gives hasRequiredField false and that flag true.
                FormFlags(false, true, true, true, true, false, !hasRequiredField)
            }
            else -> FormFlags(false, false, false, false, false, true, true)
        }

    /**
     * As a getter, each read builds a new fragment instance and bundle.
     */
    override val fragment: NpsPresenter<*>
        get() = when (variant) {
            0 -> {
                val surveyFormPoint = (surveyPoint as SurveyFormSurveyPoint)
                val applier = theme as ThemeApplier
                // Only the MicroTheme theme gets FormFragment; every other theme name falls back
                // to FallbackFormFragment, and both are given the point under the same key.
                if (applier.name == "MicroTheme") {
                    FormFragment().apply {
                        arguments = Bundle().apply { putParcelable("SURVEY_POINT", surveyFormPoint) }
                    }
                } else {
                    val bundle = Bundle().apply { putParcelable("SURVEY_POINT", surveyFormPoint) }
                    FallbackFormFragment().apply { arguments = bundle }
                }
            }
            else -> {
                val questionPoint = surveyPoint as SurveyQuestionSurveyPoint
                val applier = theme as ThemeApplier
                // Shape questions are only shown in MicroTheme; any other theme name makes require
                // throw IllegalArgumentException with that name in its message.
                require(applier.name == "MicroTheme") {
                    "No support for this question type in current theme: " + applier.name
                }
                MicroShapeFragment().apply {
                    arguments = Bundle().apply { putParcelable("SURVEY_POINT", questionPoint) }
                }
            }
        }

    override fun getSubmitButton(context: Context): SubmitPresenter<*> {
        return when (variant) {
            0 -> {
                // The submit control comes from the theme's applyColorScheme, which takes this
                // text, the current isSubmitEnabled state and the DISABLED validation type.
                val submitText = getSubmitTextForQuestion(context)
                (theme as ThemeApplier).applyColorScheme(
                    submitText,
                    isSubmitEnabled(),
                    SubmitValidationType.DISABLED
                )
            }
            else -> {
                // This bare cast throws ClassCastException before the theme check if the point is
                // not a question point.
                surveyPoint as SurveyQuestionSurveyPoint
                val applier = theme as ThemeApplier
                require(applier.name == "MicroTheme") {
                    "No support for this question type in current theme: " + applier.name
                }
                // Each call returns a new MicroShapeSubmitFragment with no arguments set.
                MicroShapeSubmitFragment()
            }
        }
    }

    override fun buildResult(
        answer: SurveyAnswer?,
        answers: List<SurveyAnswer>?
    ): SurveyResult {
        return when (variant) {
            0 -> {
                val obtainedPoint = surveyPoint as SurveyFormSurveyPoint
                // A null logic list becomes empty, so nothing matches and the destination stays
                // null.
                val logic: List<SurveyPointFormLogic> = obtainedPoint.settings.logic ?: emptyList()
                // Answers lacking an answerId or content are dropped, so three answers with one
                // null content yield two (answerId, content) pairs for matching.
                val compiledAnswers =
                    answers?.filterNotNull()
                        ?.filter { it.answerId != null && it.content != null }
                        ?.map { Pair(it.answerId!!, it.content!!) } ?: emptyList()

                // first logic entry, in comparator order, whose groups match the answers
                val matchedLogic = logic.sortedWith(FormLogicComparator()).firstOrNull { formLogic ->
                    if (formLogic.logicOperator == null) {
                        // A logic entry with no operator never matches, whatever its groups hold.
                        false
                    } else {
                        when (formLogic.logicOperator) {
                            SurveyLogicOperator.OR -> formLogic.groups.any {
                                LogicRoutingUtils.isGroupSatisfied(compiledAnswers, it)
                            }
                            // AND needs at least one group, because all over an empty list is
                            // true; OR over no groups is already false through any.
                            SurveyLogicOperator.AND -> formLogic.groups.isNotEmpty() && formLogic.groups.all {
                                LogicRoutingUtils.isGroupSatisfied(compiledAnswers, it)
                            }
                        }
                    }
                }

                val goToDestination: Long? = matchedLogic?.goTo
                // A null answers list throws NullPointerException here, although the matching
                // above treats it as empty.
                SurveyResult(answers!!, goToDestination, obtainedPoint.id)
            }
            else -> {
                // Shape questions need a non-null answer; a null one throws NullPointerException.
                val questionAnswerId = answer!!.questionAnswerId
                var goToDestination: Long? = null
                // Without a questionAnswerId no range logic is consulted and the destination stays
                // null.
                if (questionAnswerId != null) {
                    val settings = (surveyPoint as SurveyQuestionSurveyPoint).settings
                    val rangeLogic = (settings as SurveyPointShapeSettings).logic ?: emptyList()
                    // The display engine's logic engine must be a LogicRoutingUtils, which
                    // resolves the destination from the answer id and the range logic list.
                    goToDestination = (displayEngine.logicEngine as LogicRoutingUtils)
                        .getRangeLogicGoTo(questionAnswerId, rangeLogic)
                }
                // This branch stores the single answer, not the answers list, with the question
                // point's id.
                SurveyResult(answer, goToDestination, (surveyPoint as SurveyQuestionSurveyPoint).id)
            }
        }
    }
}
