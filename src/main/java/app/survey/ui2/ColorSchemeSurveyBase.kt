package app.survey.ui2

import app.survey.ui.NpsPresenter
import com.talsano.surveys.entities.survey.theme.ColorScheme

/**
 * Base class for presenter that also requires a [ColorScheme] element to provide UI colors.
 */
public abstract class ColorSchemeSurveyBase<T : ColorScheme?> : NpsPresenter<T & Any>()
