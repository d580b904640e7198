/*
 * Holds direct and indirect outcome bodies, both mutable and nullable, and prints both in
 * toString.
 */
package outcome

import model.OutcomeBody

class OutcomeSource(
    var directBody: OutcomeBody?,
    var indirectBody: OutcomeBody?
) {
    override fun toString(): String {
        return "OSOutcomeSource{" +
            "directBody=" + directBody +
            ", indirectBody=" + indirectBody +
            "}"
    }
}
