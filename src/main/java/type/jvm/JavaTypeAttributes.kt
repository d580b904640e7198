/*
 * Holds immutable options that describe how a Java type is being mapped, with copy helpers that
 * return new instances and leave the original unchanged. Equality and hashing compare the default
 * type, usage, flexibility, raw flag and annotation-parameter flag. They ignore the set of visited
 * type parameters, so two values that differ only in that set are equal.
 */
package type.jvm

import app.compat.TypeRenderer

import descriptors.TypeParameter

import enums.EnumHashes

import types.SimpleType
import types.TypeAttributes

class JavaTypeAttributes(
    override val howThisTypeIsUsed: Int,
    val flexibility: Int = 1,
    val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
    override val visitedTypeParameters: Set<TypeParameter>? = null,
    override val defaultType: SimpleType? = null
) : TypeAttributes<JavaTypeAttributes>(howThisTypeIsUsed, visitedTypeParameters, defaultType) {


    /**
     * Adds x to the visited set, starting a one-element set when none exists yet; this object is
     * left unchanged.
     */
    override fun withNewVisitedTypeParameter(x: TypeParameter) =
        copyWith(visitedTypeParameters = visitedTypeParameters?.plus(x) ?: setOf(x))

    fun withFlexibility(i: Int) = copyWith(flexibility = i)

    fun copyWith(
            howThisTypeIsUsed: Int = this.howThisTypeIsUsed,
            flexibility: Int = this.flexibility,
            isRaw: Boolean = this.isRaw,
            isForAnnotationParameter: Boolean = this.isForAnnotationParameter,
            visitedTypeParameters: Set<TypeParameter>? = this.visitedTypeParameters,
            defaultType: SimpleType? = this.defaultType
    ) = JavaTypeAttributes(
            howThisTypeIsUsed,
            flexibility,
            isRaw,
            isForAnnotationParameter,
            visitedTypeParameters,
            defaultType
    )

    /**
     * A null default type starts the hash at 0. Each later step makes result 32 × result plus the
     * field's hash, so the order of the fields affects the value.
     */
    override fun hashCode(): Int = defaultType.let { defaultType ->
        var result = defaultType?.hashCode() ?: 0
        result += result * 31 + EnumHashes.hash(howThisTypeIsUsed)
        result += result * 31 + EnumHashes.hash(flexibility)
        result += result * 31 + if (isRaw) 1 else 0
        result += result * 31 + if (isForAnnotationParameter) 1 else 0
        result
    }

    override fun equals(other: Any?) = other is JavaTypeAttributes
            && other.defaultType == defaultType
            && other.howThisTypeIsUsed == howThisTypeIsUsed
            && other.flexibility == flexibility
            && other.isRaw == isRaw
            && other.isForAnnotationParameter == isForAnnotationParameter

    /**
     * Renders the two Int codes through TypeRenderer names rather than as raw numbers.
     */
    override fun toString() = "JavaTypeAttributes(" +
            "howThisTypeIsUsed=${TypeRenderer.howUsed(howThisTypeIsUsed)}, " +
            "flexibility=${TypeRenderer.flexibilityName(flexibility)}, " +
            "isRaw=$isRaw, " +
            "isForAnnotationParameter=$isForAnnotationParameter, " +
            "visitedTypeParameters=$visitedTypeParameters, " +
            "defaultType=$defaultType)"

}
