/*
 * Holds the seven colors of one scheme, each mapped to the field named by its @FieldName and read
 * through @HexColor. Overlay is the only color that may be absent, via @NullableHexColor.
 */
package com.talsano.surveys.entities.survey.theme

import com.talsano.surveys.infrastructure.serialization.HexColor
import com.talsano.surveys.infrastructure.serialization.NullableHexColor

import json.FieldName

internal data class ClassicColorScheme(
    @HexColor @FieldName(name = "bg_primary") val backgroundPrimary: Int,
    @HexColor @FieldName(name = "bg_secondary") val backgroundSecondary: Int,
    @HexColor @FieldName(name = "accent") val accent: Int,
    @HexColor @FieldName(name = "text_primary") val textPrimary: Int,
    @HexColor @FieldName(name = "text_secondary") val textSecondary: Int,
    @HexColor @FieldName(name = "text_accent") val textAccent: Int,
    @NullableHexColor @FieldName(name = "overlay") val overlay: Int?
) : ColorScheme() {

    /**
     * Replaces the data class default. Colors print as decimal Int values and a missing overlay as
     * null; an Int holding 0xFFFFFFFF prints as -1.
     */
    override fun toString(): String {
        return "ClassicColorScheme{" +
                "backgroundPrimary=" + backgroundPrimary +
                ", backgroundSecondary=" + backgroundSecondary +
                ", accent=" + accent +
                ", textPrimary=" + textPrimary +
                ", textSecondary=" + textSecondary +
                ", textAccent=" + textAccent +
                ", overlay=" + overlay +
                '}'
    }
}
