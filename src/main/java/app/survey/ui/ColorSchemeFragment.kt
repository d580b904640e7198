/*
 * Requires ThemedFragment's theme type to be a ColorScheme subtype.
 */
package app.survey.ui

import com.talsano.surveys.entities.survey.theme.ColorScheme

abstract class ColorSchemeFragment<T : ColorScheme> : ThemedFragment<T>()
