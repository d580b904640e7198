/*
 * Shows a numerical rating question in the micro theme. bindViews finds the MicroNumericalView.
 * bindContent reads the survey point from the fragment arguments, sets the list's orientation,
 * builds the adapter from its answers and settings, and fills the two end labels. applyColorScheme
 * paints the view. The fragment is the click listener only between onStart and onStop, and each
 * tapped answer is turned into a SurveyAnswer and passed to the shared answerSubmitter.
 */
package com.talsano.surveys.presentation.question.numerical.micro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import base.BaseQuestionFragment
import tr.com.obbetec.invidyo.R

class MicroNumericalFragment : BaseQuestionFragment(), MicroNumericalAdapter.OnAnswerClickListener {

    lateinit var numericalView: MicroNumericalView

    /**
     * Copies the tapped answer's id and possibleAnswer into a new SurveyAnswer, then submits it at
     * once.
     */
    override fun onAnswerClick(answer: QuestionPointAnswer) {
        SurveyAnswer().apply {
            questionAnswerId = answer.id
            this.answer = answer.possibleAnswer
        }.also { surveyAnswer -> answerSubmitter.submitAnswer(surveyAnswer) }
    }

    override fun applyColorScheme(colorScheme: ColorScheme) {
        // Throws ClassCastException for any scheme that is not a MicroColorScheme.
        val microColorScheme = colorScheme as MicroColorScheme
        numericalView.apply {
            this.colorScheme = microColorScheme

            leftLabel.setTextColor(microColorScheme.answer)
            rightLabel.setTextColor(microColorScheme.answer)
        }
    }

    override fun bindContent(savedInstanceState: Bundle?) {
        val isTablet = resources.getBoolean(R.bool.isWidthRegular)
        val surveyPoint = arguments?.getParcelable<SurveyQuestionSurveyPoint>("SURVEY_POINT")

        // Tablets get a horizontal list in normal order. Phones get a vertical list with
        // reverseLayout set, so the first answer is laid out at the bottom.
        val layoutManager = LinearLayoutManager(
            numericalView.context,
            if (isTablet) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL,
            !isTablet
        )

        numericalView.apply {
            recyclerView.layoutManager = layoutManager
        }

        // If the settings are missing or of another type, this is null and both labels fall back
        // to empty text.
        val pointSettings = surveyPoint?.settings as? SurveyPointNumericalSettings
        // The adapter takes the view's colorScheme as it stands when bindContent runs. If there is
        // no survey point, it gets an empty answer list.
        val numericalAdapter = MicroNumericalAdapter(surveyPoint?.answers ?: listOf(),
            isTablet,
            numericalView.colorScheme,
            pointSettings)

        numericalView.apply {
            adapter = numericalAdapter
            recyclerView.adapter = numericalAdapter
            leftLabel.text = pointSettings?.leftText ?: ""
            rightLabel.text = pointSettings?.rightText ?: ""
        }
    }

    override fun bindViews(view: View) {
        numericalView = view.findViewById(R.id.fragment_micro_numerical_view)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_micro_numerical, container, false)

    override fun onStart() {
        super.onStart()
        // The fragment is attached as listener each time it starts.
        numericalView.setOnNumericalItemClickListener(this)
    }

    override fun onStop() {
        super.onStop()
        // The listener is cleared on stop, so this fragment receives no answer clicks while it is
        // stopped.
        numericalView.setOnNumericalItemClickListener(null)
    }
}
