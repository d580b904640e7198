package util.random

import java.util.Random

abstract class BitsRandom : RandomGenerator() {

    final override fun nextInt(): Int = random.nextInt()

    // upper bitCount bits of a random int, or 0 when bitCount is 0
    final override fun nextBits(bitCount: Int): Int =
        (-bitCount shr 31) and (random.nextInt() ushr (32 - bitCount))

    /**
     * Read on every call, so an implementation may return a different instance each time.
     */
    abstract val random: Random
}
