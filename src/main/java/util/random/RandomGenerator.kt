/*
 * Draws uniform ints in a half-open range from two primitives that subclasses provide. Default
 * forwards its generator calls to the shared activeInstance, which is chosen once from the SDK
 * version. Default serializes as a marker that resolves back to defaultInstance.
 */
package util.random

import java.io.Serializable

abstract class RandomGenerator {

    open fun nextIntInRange(from: Int, until: Int): Int {
        require(until > from) { "Random range is empty: [$from, $until)." }
        var rn: Int

        val n = until - from
        // A negative n means until − from overflowed, so the range holds more than Int.MAX_VALUE
        // values and is sampled by redrawing full ints. An n equal to Int.MIN_VALUE is exactly
        // 2^31 values and still takes the fast path.
        if (n > 0 || n == Int.MIN_VALUE) {
            if ((n and -n) == n) {  // n is a power of 2
                // For n = 8 there are 28 leading zeros, so 31 − 28 gives 3 bits and rn falls in
                // 0..7.
                rn = nextBits(31 - n.countLeadingZeroBits())
            } else {
                // Draws that land in the last partial block of size n are rejected; for those
                // draws, bits − rn + n − 1 overflows below zero.
                do {
                    val bits = nextInt() ushr 1
                    rn = bits % n
                } while (bits - rn + (n - 1) < 0) // avoid bound bias
            }
            return from + rn
        } else {
            do {
                rn = nextInt()
            } while (rn !in from until until)
            return rn
        }
    }

    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextInt(): Int


    /**
     * Default PRNG which relies on platform capabilities.
     */
    class Default(i: Int) : RandomGenerator(), Serializable {

        override fun nextInt(): Int = activeInstance.nextInt()
        override fun nextBits(bitCount: Int): Int = activeInstance.nextBits(bitCount)
        override fun nextIntInRange(from: Int, until: Int): Int = activeInstance.nextIntInRange(from, until)

        fun nextIntUpTo(i: Int): Int = activeInstance.random.nextInt(i)

        private fun writeReplace(): Any = Serialized

        object Serialized : Serializable {
            private const val serialVersionUID = 0L
            private fun readResolve(): Any = RandomGenerator.defaultInstance
        }
    }

    companion object {
        @JvmField
        val defaultInstance: Default = Default(0)

        // picks the implementation from the reported SDK version
        @JvmField
        val activeInstance: BitsRandom = android.os.Build.VERSION.SDK_INT.let { sdkVersion ->
            if (sdkVersion == null || sdkVersion >= 34) PlatformRandomSource() else ThreadLocalRandomSource()
        }
    }
}
