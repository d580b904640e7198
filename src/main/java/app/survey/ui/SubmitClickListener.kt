/*
 * Forwards a submit-button tap to the fragment's submitListener, passing null to submit.
 */
package app.survey.ui

import android.view.View

class SubmitClickListener internal constructor(@JvmField val fragment: SubmitButtonFragment) : ClickListenerBase() {
    override fun onClick(v: View) {
        fragment.submitListener.submit(null)
    }
}
