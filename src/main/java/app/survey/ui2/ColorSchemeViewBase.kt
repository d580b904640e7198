package app.survey.ui2

import app.survey.ui.ThemedFragment
import com.talsano.surveys.entities.survey.theme.ColorScheme

/**
 * Base class for themed view that also requires a [ColorScheme] element to provide UI colors.
 */
public abstract class ColorSchemeViewBase<T: ColorScheme?>: ThemedFragment<T & Any>()
