package micro

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

import question.ThemeApplier

class MicroThemeApplier : ThemeApplier() {

    /**
     * A null scheme passes the nullable cast without error.
     */
    override fun applyColorScheme(colorScheme: ColorScheme?) {
        // Rejects any scheme that is not a micro one; nothing is themed here.
        colorScheme as MicroColorScheme?
    }

}
