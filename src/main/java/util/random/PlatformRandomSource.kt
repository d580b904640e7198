package util.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * A random-number generator backed by the platform's [ThreadLocalRandom] of the calling thread.
 */
class PlatformRandomSource : BitsRandom() {

    override val random: Random
        get() = ThreadLocalRandom.current()

}
