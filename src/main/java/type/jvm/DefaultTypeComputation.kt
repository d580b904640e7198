/*
 * Resolves a type parameter on demand: each invocation asks the container's resolver, passing the
 * attributes updated with the holder's classifier default type and the mapper's raw flag.
 */
package type.jvm

import descriptors.TypeParameter

import structure.TypeMapper

import types.KotlinType
import types.TypeHolder

class DefaultTypeComputation(
    @JvmField val container: TypeContainer,
    @JvmField val typeParameter: TypeParameter,
    @JvmField val attributes: JavaTypeAttributes,
    @JvmField val type: TypeHolder,
    @JvmField val typeMapper: TypeMapper
) : () -> KotlinType? {

    override fun invoke(): KotlinType? {
        // With no classifier this is null, which replaces any default type the attributes already
        // held.
        val defaultType = type.classifier()?.defaultType()

        return container.typeParameterResolver.resolve(typeParameter, attributes
                .copyWith(defaultType = defaultType)
                .copyWith(isRaw = typeMapper.isRaw()))
    }

}
