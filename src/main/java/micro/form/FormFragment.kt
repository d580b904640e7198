/*
 * Builds a survey form from the SURVEY_POINT fields in the fragment arguments, adding one child
 * view per field to a vertical container. A "confirmation" field gets a themed checkbox view, a
 * "security_info" field gets a themed disclaimer view, and every other type gets a themed text
 * input. Later steps find each field's view by its position, so child i of formContainer is read
 * as belonging to field i. bindViews and setColorScheme must have run before createFormFields,
 * because it reads both lateinit fields. collectAnswers and validateForm then walk the same fields
 * and children to gather answers and run validators.
 */
package micro.form

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.attributes.MicroTalsanoTextInputStyle
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.entities.views.AnswerableView
import com.talsano.surveys.entities.views.InitialValidationView
import com.talsano.surveys.entities.views.ValidationView
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.widgets.MicroTalsanoTextInput
import survey.point.view.BaseSurveyTheme
import drawables.RippleDrawables
import views.ConfirmationInputView
import views.DisclaimerView
import validation.ConfirmationRequiredValidator
import validation.ConfirmationValidator
import validation.EmailValidator
import validation.GeneralValidator
import validation.InitialConfirmationState
import validation.InitialValidationState
import validation.NonEmptyValidator
import tr.com.obbetec.invidyo.R
import kotlin.math.roundToInt

class FormFragment : BaseSurveyTheme() {

    /**
     * Set only through setColorScheme; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var colorScheme: MicroColorScheme

    private lateinit var formContainer: LinearLayout

    /**
     * Null until createFormFields reads the arguments; while it is null, createFormFields adds
     * nothing, collectAnswers returns an empty list and validateForm returns true.
     */
    private var surveyPoint: SurveyFormSurveyPoint? = null

    override fun setColorScheme(colorScheme: ColorScheme) {
        // The cast throws ClassCastException for any scheme that is not a MicroColorScheme.
        this.colorScheme = colorScheme as MicroColorScheme
    }

    override fun createFormFields(savedInstanceState: Bundle?) {
        surveyPoint = arguments?.getParcelable("SURVEY_POINT")

        // Fields are handled in list order and each branch adds at most one child, which keeps
        // child positions matching field positions; when getContext() is null, nothing is added
        // for that field.
        surveyPoint?.allFields?.forEach { field ->
            if (field.fieldType == "confirmation") {
                getContext()?.let {
                    val confirmationInputView = ConfirmationInputView(it)
                    confirmationInputView.inputLabel = field.label
                    // Answer color with the answer-background opacity applied as alpha
                    val answerColor = colorScheme.answer
                    val opacity = MicroColorControlOpacity.AnswerBackground.getOpacityValue()
                    // Keeps the answer color's RGB and replaces its alpha: an opacity of 0.5 gives
                    // 255 * 0.5 = 127.5, which rounds to alpha 128.
                    val backgroundColor = Color.argb(
                        (255 * opacity).roundToInt(),
                        Color.red(answerColor),
                        Color.green(answerColor),
                        Color.blue(answerColor)
                    )
                    // SRC_IN keeps the background drawable's shape but fills it with the
                    // translucent answer color.
                    confirmationInputView.container.background.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            backgroundColor,
                            BlendModeCompat.SRC_IN
                        )
                    )
                    confirmationInputView.label.setTextColor(colorScheme.answer)
                    val button =
                        RippleDrawables.createRipple(colorScheme)
                    val checkbox = ContextCompat.getDrawable(
                        confirmationInputView.context,
                        MicroTalsanoSelectionType.Checkbox.getDrawableRes()
                    )
                    // Tints the checkbox with the full, unfaded answer color; the safe call is
                    // needed because getDrawable can return null.
                    checkbox?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            colorScheme.answer,
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    confirmationInputView.checkBox.background = button
                    confirmationInputView.checkBox.setButtonDrawable(checkbox)
                    val validation = if (field.fieldType == "confirmation") {
                        ConfirmationValidator
                    } else {
                        GeneralValidator
                    }
                    val errorMessage = when (field.fieldType) {
                        "email" -> {
                            it.getString(R.string.talsano_micro_error_invalid_email)
                        }
                        "confirmation" -> {
                            it.getString(R.string.talsano_micro_error_invalid_confirmation_state)
                        }
                        else -> {
                            ""
                        }
                    }
                    confirmationInputView.bindValidation(
                        errorMessage,
                        validation
                    )
                    // Added with default layout params, unlike text inputs, which get a bottom
                    // margin.
                    formContainer.addView(confirmationInputView)
                }
            } else if (field.fieldType == "security_info") {
                getContext()?.let {
                    val confirmationInputView = DisclaimerView(it)
                    // Answer color with the answer-background opacity applied as alpha
                    val answerColor = colorScheme.answer
                    val opacity = MicroColorControlOpacity.AnswerBackground.getOpacityValue()
                    val backgroundColor = Color.argb(
                        (255 * opacity).roundToInt(),
                        Color.red(answerColor),
                        Color.green(answerColor),
                        Color.blue(answerColor)
                    )
                    confirmationInputView.container.background.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            backgroundColor,
                            BlendModeCompat.SRC_IN
                        )
                    )
                    // The disclaimer icon takes the opaque answer color, while its container takes
                    // the faded one.
                    confirmationInputView.icon.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            colorScheme.answer,
                            BlendModeCompat.SRC_IN
                        )
                    )
                    confirmationInputView.label.setTextColor(colorScheme.answer)
                    confirmationInputView.setDisclaimerLabel(field.label)
                    formContainer.addView(confirmationInputView)
                }
            } else {
                val textInput = getContext()?.let {
                    MicroTalsanoTextInput(context = it).apply {
                        inputStyle = MicroTalsanoTextInputStyle.FORM
                        inputType = getInputType(field.fieldType)
                        a(colorScheme)
                        b("", false) {
                            // The lambda checks every existing child that is an
                            // InitialValidationView and enables the footer button only when none
                            // of them reports isInitiallyValid as false.
                            var hasInvalidField = false
                            // getChildAt returns null for indexes past the last child, so fields
                            // whose views are not added yet are skipped by mapIndexedNotNull
                            // instead of failing.
                            surveyPoint?.allFields?.mapIndexedNotNull { index, _ ->
                                formContainer.getChildAt(index)
                            }?.filterIsInstance<InitialValidationView>()?.forEach { validationView ->
                                if (!validationView.isInitiallyValid) {
                                    hasInvalidField = true
                                }
                            }

                            footer.button.setEnabled(!hasInvalidField)
                        }
                        // Required fields get a trailing asterisk; for example, the label "Email"
                        // becomes "Email*".
                        setInputLabel("${field.label}${(if (field.required) "*" else "")}")

                        // Only required text fields get validators, so optional ones have neither
                        // bindValidation nor bindInitialValidation called.
                        if (field.required) {
                            // Picks the validator by field type; for example, an "email" field
                            // gets EmailValidator and a "text" field falls through to
                            // NonEmptyValidator.
                            val validation = when (field.fieldType) {
                                "email" -> EmailValidator
                                "confirmation", "security_info" -> ConfirmationRequiredValidator
                                else -> NonEmptyValidator
                            }
                            // Email has a specific message here, and any type not listed gets an
                            // empty string.
                            val errorMessage = when (field.fieldType) {
                                "email" -> it.getString(R.string.talsano_micro_error_invalid_email)
                                "confirmation" -> it.getString(R.string.talsano_micro_error_invalid_confirmation_state)
                                else -> ""
                            }
                            bindValidation(errorMessage, validation)

                            val initialValidator = when (field.fieldType) {
                                "confirmation", "security_info" -> InitialConfirmationState
                                else -> InitialValidationState
                            }
                            bindInitialValidation(
                                initialValidator
                            )
                        }
                    }
                }

                // Full container width with natural height, plus a small bottom gap taken from
                // talsano_micro_space_xs.
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.bottomMargin = resources.getDimensionPixelSize(R.dimen.talsano_micro_space_xs)
                textInput?.let { formContainer.addView(it, lp) }
            }
        }
    }

    override fun bindViews(view: View) {
        // Must run before createFormFields, collectAnswers and validateForm, since all of them
        // read this container.
        formContainer = view.findViewById(R.id.fragment_micro_form_forms)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_micro_form, container, false)
    }

    override fun collectAnswers(): List<SurveyAnswer> {
        // Pairs field i with child i, and children that are not AnswerableView yield null and are
        // dropped, so the result can be shorter than the field list. Each answer carries the
        // field's type and id plus the view's current answer.
        return surveyPoint?.allFields?.mapIndexed { index, field ->
            val view = formContainer.getChildAt(index)
            if (view is AnswerableView) {
                SurveyAnswer().apply {
                    answerType = field.fieldType
                    content = view.answer
                    answerId = field.id
                }
            } else {
                null
            }
        }?.filterNotNull() ?: emptyList()
    }

    override fun validateForm(): Boolean {
        // map calls validate on every ValidationView before all checks the results, so each view
        // runs its validation even after an earlier one fails. Comparing with false turns a null
        // chain into true, and an empty list also yields true.
        return surveyPoint?.allFields?.mapIndexed { index, _ ->
            formContainer.getChildAt(index)
        }?.filterIsInstance<ValidationView>()?.map { it.validate() }?.all { it } != false
    }
}
