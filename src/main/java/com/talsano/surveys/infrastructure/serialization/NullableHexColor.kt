/*
 * Moshi JSON qualifier that routes tagged Int? values to the nullable hex-color adapter methods.
 */
package com.talsano.surveys.infrastructure.serialization

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class NullableHexColor
