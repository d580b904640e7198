/*
 * Shows a rating question as a row or a list of shapes inside MicroShapeView and submits the
 * tapped answer. populateShapes reads the question from the fragment arguments. It switches to a
 * vertical scrolling list when there are more than five answers and isWidthRegular is false, picks
 * the shape drawable from the settings, and hands one adapter to both the view and its
 * RecyclerView. shapeView is lateinit, so bindViews must assign it before any other member reads
 * it. The click listener is attached in onStart and cleared in onStop, so taps reach
 * onAnswerSelected only while the fragment is started.
 */
package micro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.shape.micro.MicroShapeView

import question.QuestionFragment

import shape.MicroShapeAdapter
import shape.MicroShapeHorizontalAdapter
import shape.MicroShapeItemDecoration
import shape.MicroShapeVerticalAdapter

import tr.com.obbetec.invidyo.R

import utils.DisplayUtils
import utils.ShapeItemSpacing

class MicroShapeFragment : QuestionFragment(), MicroShapeAdapter.OnShapeItemClickListener {

    private lateinit var shapeView: MicroShapeView


    /**
     * Copies the answer's id and possibleAnswer into a new SurveyAnswer and passes it to
     * answerHandler.
     */
    override fun onAnswerSelected(answer: QuestionPointAnswer) {
        val surveyAnswer = SurveyAnswer()
        surveyAnswer.questionAnswerId = answer.id
        surveyAnswer.answer = answer.possibleAnswer

        answerHandler.submitAnswer(surveyAnswer)
    }

    override fun applyColorScheme(colorScheme: ColorScheme) {
        // Throws ClassCastException for a scheme that is not a MicroColorScheme; after the cast,
        // colorScheme is smart-cast for the lines below.
        colorScheme as MicroColorScheme

        // populateShapes reads shapeView.colorScheme when it builds either adapter.
        shapeView.colorScheme = colorScheme

        shapeView.leftLabel.setTextColor(colorScheme.answer)
        shapeView.rightLabel.setTextColor(colorScheme.answer)


    }

    override fun populateShapes(savedInstanceState: Bundle?) {
        // Missing arguments or a missing key give null, which makes items 0 and answers an empty
        // list.
        val surveyShapePointQuestion = arguments?.getParcelable<SurveyQuestionSurveyPoint>("SURVEY_POINT")
        val isPortrait = resources.getBoolean(R.bool.isWidthRegular)
        val width = DisplayUtils.getScreenWidth(requireActivity().windowManager)
        val pageMargin = requireActivity().getResources().getDimension(R.dimen.talsano_micro_page_padding).toInt()

        val items = surveyShapePointQuestion?.answers?.size ?: 0
        // For example, 7 answers with isWidthRegular false give a vertical list, while 5 answers
        // always give a horizontal row.
        val isScrollMode = items > 5 && !isPortrait
        // The third argument is reverseLayout, so only the vertical scrolling list is laid out
        // from the bottom up.
        val layoutManager =
            LinearLayoutManager(
                shapeView.context,
                if (isScrollMode) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL,
                isScrollMode
            )
        val recyclerView =
            shapeView.recyclerView.apply { this.layoutManager = layoutManager }

        val shapeSettings = surveyShapePointQuestion?.settings as? SurveyPointShapeSettings
        val context = shapeView.context
        // Any shape value other than the three listed, or no settings, leaves pointDrawable null.
        val pointDrawable = when(shapeSettings?.shape) {
            "stars" -> ContextCompat.getDrawable(context, R.drawable.ic_micro_star)
            "thumbs" -> ContextCompat.getDrawable(context, R.drawable.ic_micro_thumb)
            "hearts" -> ContextCompat.getDrawable(context, R.drawable.ic_micro_heart)
            else -> null
        }
        val answers = surveyShapePointQuestion?.answers ?: emptyList()

        if(isScrollMode) {
            MicroShapeVerticalAdapter(answers, shapeView.colorScheme, pointDrawable, shapeSettings).apply {
                shapeView.adapter = this
                recyclerView.adapter = this
            }
        } else {
            val horizontalSpacing = shapeView.context.resources.getDimension(R.dimen.talsano_micro_question_shape_horizontal_item_spacing).toInt()
            val horizontalImageSize = shapeView.context.resources.getDimension(R.dimen.talsano_micro_question_shape_horizontal_image_size).toInt()
            val totalHorizontalSpacing = (items - 1) * horizontalSpacing
            val totalHorizontalWidth = width - pageMargin * 2
            // Images take the space left after the gaps, capped at the image dimension times the
            // item count, so shapes never grow past that size. Example: width 1080, margin 16, 5
            // items, spacing 8, size 48 gives 1016 available, capped at 240, so each image is 48
            // wide.
            val totalImageWidth = (totalHorizontalWidth - totalHorizontalSpacing).toDouble().coerceAtMost((horizontalImageSize * items).toDouble())
            val horizontalImageWidth = (totalImageWidth / items).toInt()
            // The unused width is split evenly to both sides; in the example above, (1048 - 240 -
            // 32) / 2 = 388.
            val padding = ((totalHorizontalWidth - totalImageWidth - totalHorizontalSpacing) / 2).toInt()
            val shapeItemDecoration = ShapeItemSpacing(
                horizontalImageWidth,
                horizontalSpacing,
                padding
            )
            MicroShapeHorizontalAdapter(answers, shapeView.colorScheme, pointDrawable, horizontalImageWidth).apply {
                shapeView.adapter = this
                recyclerView.adapter = this
            }
            recyclerView.addItemDecoration(MicroShapeItemDecoration(items, shapeItemDecoration))
        }

        // The end labels are hidden in the vertical scrolling list and shown in the row; missing
        // label text becomes an empty string.
        val isVisible = if(isScrollMode) View.GONE else View.VISIBLE
        shapeView.leftLabel.visibility = isVisible
        shapeView.leftLabel.text = shapeSettings?.leftText ?: ""
        shapeView.rightLabel.visibility = isVisible
        shapeView.rightLabel.text = shapeSettings?.rightText ?: ""
    }

    override fun bindViews(v: View) {
        // This must run before populateShapes, applyColorScheme or onStart touch shapeView.
        shapeView = v.findViewById(R.id.fragment_micro_shape_view)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so the container supplies only the layout params.
        return inflater.inflate(R.layout.fragment_micro_shape, container, false)
    }

    override fun onStart() {
        super.onStart()
        shapeView.setOnShapeItemClickListener(this)
    }

    override fun onStop() {
        super.onStop()
        shapeView.setOnShapeItemClickListener(null)
    }
}
