/*
 * Shows the survey's submit button and its divider, styled from the survey's color scheme.
 * bindViews must run on the inflated layout before the other methods, since they all use the
 * lateinit submitButton and divider. setupSubmitButton takes the label and footer flag from
 * arguments and routes clicks to SubmitClickListener. applyColorScheme chooses readable text
 * colors and tints the divider, while updateValidationState hides or disables the button according
 * to the configured validation type.
 */
package app.survey.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import util.ExceptionHelper
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.models.SubmitValidationType
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import drawable.RoundedBackgroundDrawable
import tr.com.obbetec.invidyo.R
import display.DisplayUtils

class SubmitButtonFragment : ColorSchemeFragment<ColorScheme>() {

    lateinit var submitButton: Button
    lateinit var divider: View

    override fun setupSubmitButton(savedInstanceState: Bundle?) {

        // Missing arguments give an empty label and the layout used when the footer is shown.
        val text = arguments?.getString("submit") ?: ""
        val hideFooter = arguments?.getBoolean("hide_footer") ?: false
        submitButton.setOnClickListener(SubmitClickListener(this))
        submitButton.text = text

        // Tablets only: with a hidden footer the button wraps its text, otherwise it fills the
        // width; constrainedWidth follows hideFooter.
        if (DisplayUtils.isTablet(resources)) {
            val params = submitButton.layoutParams as ConstraintLayout.LayoutParams
            params.width = if (hideFooter) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            params.constrainedWidth = hideFooter
            submitButton.layoutParams = params
        }
    }

    override fun applyColorScheme(colorScheme: ColorScheme) {
        // Throws ClassCastException when the scheme is not a MicroColorScheme.
        colorScheme as MicroColorScheme
        // The first entry matches enabled buttons and the second disabled ones. The order must
        // line up with the colors array below.
        val states = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled))

        // Weighted brightness on a 0–255 scale. White gives 255×1010/1000 = 257.55, which counts
        // as light; pure red gives 76.245, which counts as dark.
        val isLight: (color: Int) -> Boolean = { color -> (Color.red(color) * 299 + Color.green(color) * 597 + Color.blue(color) * 114).toDouble() / 1000 > 130.0 }

        val textColor = colorScheme.button

        // Black text goes on a light button color and white text on a dark one.
        val color = if (isLight(textColor)) Color.BLACK else Color.WHITE
        // Disabled text keeps the same RGB, with alpha set to the ButtonTextDisabled opacity times
        // 255, rounded.
        val colors = intArrayOf(
            color, Color.argb(
                ExceptionHelper.roundToInt(MicroColorControlOpacity.ButtonTextDisabled.opacityValue * 255),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            )
        )
        val colorStateList = ColorStateList(states, colors)
        submitButton.setTextColor(colorStateList)

        submitButton.background = RoundedBackgroundDrawable(context, colorScheme)

        // The divider takes the question color's RGB, with the Divider opacity scaled to 0–255 as
        // alpha.
        val dividerColor = Color.argb(
            ExceptionHelper.roundToInt(MicroColorControlOpacity.Divider.opacityValue * 255),
            Color.red(colorScheme.question),
            Color.green(colorScheme.question),
            Color.blue(colorScheme.question)
        )
        divider.setBackgroundColor(dividerColor)
    }

    override fun updateValidationState(isValid: Boolean) {
        // A missing value, or one that is not a SubmitValidationType, leaves both views unchanged.
        val validationType = arguments?.getSerializable("submit_validation_type") as? SubmitValidationType
        when (validationType) {
            // Both views are hidden together while the answers are invalid.
            SubmitValidationType.HIDDEN -> {
                divider.isVisible = isValid
                submitButton.isVisible = isValid
            }
            // The button stays visible, and while invalid its text uses the disabled color from
            // applyColorScheme.
            SubmitValidationType.DISABLED -> submitButton.isEnabled = isValid
            else -> {}
        }
    }

    /**
     * Inflates without attaching, since the fragment host attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_micro_default_submit, container, false)

    override fun bindViews(view: View) {
        submitButton = view.findViewById(R.id.fragment_micro_default_submit_button)
        divider = view.findViewById(R.id.fragment_micro_default_submit_divider)
    }
}
