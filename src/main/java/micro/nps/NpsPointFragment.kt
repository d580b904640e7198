/*
 * Shows an NPS question's answer options in a RecyclerView, using one of three layouts chosen from
 * the question's answers-layout setting and whether the screen counts as regular width. bindViews
 * must run first, then applyColorScheme, which stores the scheme that setupContent passes to the
 * adapter. setupContent then builds the adapter, layout manager and side labels. onStart attaches
 * a click handler that submits the tapped option through answerListener, and onStop removes it.
 */
package micro.nps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.survey.ThemedSurveyPointBase
import app.util.DisplayUtils
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import micro.nps.adapter.NpsAdapter
import micro.nps.adapter.NpsGridAdapter
import micro.nps.adapter.NpsHorizontalAdapter
import micro.nps.adapter.NpsVerticalAdapter
import tr.com.obbetec.invidyo.R

internal class NpsPointFragment : ThemedSurveyPointBase<MicroColorScheme>() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var leftDescriptionTextView: TextView
    private lateinit var rightDescriptionTextView: TextView
    private lateinit var descriptionsTopBarrier: View
    /**
     * Set only in applyColorScheme, so reading it in setupContent before a scheme was applied
     * throws.
     */
    private lateinit var colorScheme: MicroColorScheme
    /**
     * Stays null until setupContent runs, so the safe calls in onStart and onStop do nothing
     * before then.
     */
    private var adapter: NpsAdapter<out RecyclerView.ViewHolder>? = null

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.fragment_micro_nps_recycler)
        leftDescriptionTextView = view.findViewById(R.id.fragment_micro_nps_label_left)
        rightDescriptionTextView = view.findViewById(R.id.fragment_micro_nps_label_right)
        descriptionsTopBarrier = view.findViewById(R.id.fragment_micro_nps_labels_barrier)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_micro_nps, container, false)

    override fun applyColorScheme(scheme: MicroColorScheme) {
        colorScheme = scheme
        leftDescriptionTextView.setTextColor(scheme.answer)
        rightDescriptionTextView.setTextColor(scheme.answer)
    }

    override fun setupContent(savedInstanceState: Bundle?) {
        // A missing argument or missing settings makes the layout fall back to Default and gives
        // both labels null text.
        val point: SurveyNpsSurveyPoint? = arguments?.getParcelable("SURVEY_POINT")

        val isWidthRegular = resources.getBoolean(R.bool.isWidthRegular)
        val layoutType = paddedLayoutType(point?.settings?.answersLayout ?: AnswerLayout.Default, isWidthRegular)
        val shouldShowDescriptions = layoutType != PaddedLayoutType.Vertical
        when (layoutType) {
            PaddedLayoutType.Horizontal -> {
                adapter = NpsHorizontalAdapter(colorScheme)
                recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            }
            PaddedLayoutType.Vertical -> {
                // reverseLayout is true, so the first option is laid out at the bottom of the
                // list.
                adapter = NpsVerticalAdapter(colorScheme, point?.settings)
                recyclerView.layoutManager =
                    LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, true)
            }
            PaddedLayoutType.PortraitHorizontal -> {
                // Worked example: width 1080, padding dimen 16, spacing 8 and max size 100 give
                // horizontalPadding 32, minMargin 40, itemsWidth min(1008, 600) = 600, photoSize
                // 100 and spacing (1080 - 32 - 600 - 40) / 2 = 204.
                val width = DisplayUtils.getScreenWidth(requireActivity().windowManager)
                val horizontalPadding = resources.getDimension(R.dimen.talsano_micro_page_padding).toInt()
                    .times(2)
                val itemSpacing = resources
                    .getDimension(R.dimen.talsano_micro_question_nps_portrait_horizontal_item_spacing)
                // Reserves five item gaps, one between each pair of the six cells in a row.
                val minMargin = itemSpacing.times(5)
                val maxItemsWidth = resources
                    .getDimension(R.dimen.talsano_micro_question_nps_portrait_horizontal_max_item_size)
                    .times(6)
                // Caps the row at six cells of the maximum size, so wide screens leave extra room
                // instead of growing the items.
                val itemsWidth = minOf(width - horizontalPadding - minMargin, maxItemsWidth).toDouble()
                val photoSize = (itemsWidth / 6).toInt()
                // Half of the leftover width becomes the inset of the first item, which centres
                // each row, and NpsItemSpacingDecoration uses it for the stagger too.
                val spacing = ((width - horizontalPadding - itemsWidth - minMargin) / 2).toInt()
                adapter = NpsGridAdapter(colorScheme, photoSize)
                recyclerView.layoutManager =
                    StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
                recyclerView.addItemDecoration(
                    NpsItemSpacingDecoration(
                        itemSize = photoSize,
                        edgeOffset = itemSpacing.toInt(),
                        spacing = spacing,
                    ),
                )
            }
        }
        recyclerView.adapter = adapter
        // buildDescription extends String?, so a null setting arrives as a null receiver rather
        // than being skipped.
        leftDescriptionTextView.text = point?.settings?.textOnTheLeft.buildDescription(
            true,
            layoutType,
        )
        rightDescriptionTextView.text = point?.settings?.textOnTheRight.buildDescription(
            false,
            layoutType,
        )
        // The barrier is hidden together with the labels, so the vertical layout keeps no room for
        // them.
        val descriptionsVisibility = if (shouldShowDescriptions) View.VISIBLE else View.GONE
        descriptionsTopBarrier.visibility = descriptionsVisibility
        leftDescriptionTextView.visibility = descriptionsVisibility
        rightDescriptionTextView.visibility = descriptionsVisibility
    }

    // The vertical layout shows no descriptions; the grid wraps non-blank texts in a side-specific format.
    private fun String?.buildDescription(onLeft: Boolean, layoutType: PaddedLayoutType): String? =
        when (layoutType) {
            // Null becomes an empty string, so the label shows nothing.
            PaddedLayoutType.Horizontal -> this ?: ""
            PaddedLayoutType.Vertical -> null
            // A null or blank text yields "" instead of a format string wrapped around nothing.
            PaddedLayoutType.PortraitHorizontal -> when {
                // context is null when the fragment is detached, and then the label text is null.
                !isNullOrBlank() && onLeft -> context?.getString(
                    R.string.talsano_micro_nps_portrait_horizontal_left_description,
                    this,
                )
                !isNullOrBlank() && !onLeft -> context?.getString(
                    R.string.talsano_micro_nps_portrait_horizontal_right_description,
                    this,
                )
                else -> ""
            }
        }

    override fun onStart() {
        super.onStart()
        adapter?.apply {
            // Reassigned on every start because onStop clears it.
            onItemClick = { answerValue: TalsanoNpsAnswerOption ->
                answerListener.submitAnswer(
                    answer = SurveyAnswer().apply {
                        // For example, an option value of 7 is sent with content and answer "7"
                        // and answerId 7.
                        content = answerValue.value.toString()
                        answer = content
                        answerId = answerValue.value.toLong()
                    },
                )
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Dropping the lambda means taps made while stopped submit nothing, and the adapter stops
        // referencing answerListener.
        adapter?.onItemClick = null
    }

    companion object {
        const val NO_VALUE = 0
    }
}

// Regular-width screens always get the single-row layout; otherwise the chosen answers layout decides.
private fun paddedLayoutType(layout: AnswerLayout, isWidthRegular: Boolean): PaddedLayoutType =
    when (layout) {
        // Example: Default on a non-regular screen gives the vertical list, while Horizontal there
        // gives the two-row portrait grid.
        AnswerLayout.Default ->
            if (isWidthRegular) PaddedLayoutType.Horizontal else PaddedLayoutType.Vertical
        AnswerLayout.Horizontal ->
            if (isWidthRegular) PaddedLayoutType.Horizontal else PaddedLayoutType.PortraitHorizontal
    }
