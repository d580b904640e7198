/*
 * Unchecked exception thrown for an invalid item span size, with a fixed message.
 */
package tr.com.obbetec.invidyo.views

class InvalidSpanSizeException : RuntimeException(
  "Invalid item span size: 1. " +
    "Span size must be in the range: (1...0)"
)
