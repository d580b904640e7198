/*
 * A lazy value whose compute ignores both the supplied computation and the postCompute flag,
 * returning a new result that wraps Defaults.VALUE, captured at construction, with false.
 */
package app.computation;

import app.common.Defaults;

import kotlin.jvm.functions.Function0;

public final class ConstantComputation extends ValueStorage.LazyValue<Object> {

    public final Object defaultValue;

    public ConstantComputation(ValueStorage storage, Function0 computation) {
        super(storage, computation);
        this.defaultValue = Defaults.VALUE;
    }

    @Override
    public final ValueStorage.ValueResult<Object> compute(boolean postCompute) {
        return new ValueStorage.ValueResult<>(defaultValue, false);
    }
}
