/*
 * On click, tells the SubmitListener to turn submitting off.
 */
package app.survey.ui

import android.view.View

class ValidationClickListener(@JvmField val callback: SubmitListener) : ClickListenerBase() {
    override fun onClick(view: View?) {
        callback.setSubmitEnabled(false)
    }
}
