/*
 * Pairs an optional name with a channel number that is passed to MathUtils.checkParameterNotNull
 * on construction.
 */
package outcome

import util.MathUtils

class OutcomeChannel(val name: String?, val channel: Int) {
    init {
        MathUtils.checkParameterNotNull(channel, "channel")
    }
}
