package util.random

import java.util.Random

/**
 * A random-number generator backed by a per-thread [Random] instance.
 */
class ThreadLocalRandomSource : BitsRandom() {

    @JvmField
    val implStorage = object : ThreadLocal<Random>() {
        // Each thread gets its own Random, created lazily on that thread's first read.
        override fun initialValue(): Random = Random()
    }

    override val random: Random
        get() = implStorage.get()

}
