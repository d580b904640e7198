/*
 * Casts its single argument to ValueStorage.KeyWithComputation and returns the result of running
 * that key's zero-argument computation.
 */
package app.computation;

import kotlin.jvm.functions.Function1;

public final class ComputationInvoker implements Function1 {

    @Override
    public final Object invoke(Object input) {

        final ValueStorage.KeyWithComputation key = (ValueStorage.KeyWithComputation) input;
        return key.computation.invoke();
    }
}
