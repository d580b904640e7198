/*
 * A lazy value with two compute paths. When a Function1 computation was supplied, it is called
 * with the postCompute flag and its output is wrapped with false. Otherwise the parent
 * PostComputeLazyValue computes the result, and a null result is turned into an exception through
 * fail. fail picks one of two null-check message templates by its code and throws the matching
 * exception type.
 */
package app.computation;

import app.compute.Computations;

import kotlin.jvm.functions.Function1;

public final class NullableComputation extends ValueStorage.PostComputeLazyValue<Object>
{
    public final Function1 computation;
    public final Function1 fallback;

    public NullableComputation(ValueStorage storage, LazyComputation lazyComputation, Computations.Computation computation, RecursionFallback fallback)
    {
        super(storage, lazyComputation);
        this.computation = computation;
        this.fallback = fallback;
    }

    @Override
    public final ValueStorage.ValueResult<Object> compute(boolean postCompute)
    {
        // The field is read once into a local, so the null check and the call both use the same
        // reference.
        final Function1 computation = this.computation;
        if (computation == null) {
            final ValueStorage.ValueResult<Object> result = super.compute(postCompute);

            if (result == null)
            {
                // fail always throws, so the return below is reached only with a non-null result.
                fail(0);
            }

            return result;
        }

        return new ValueStorage.ValueResult<>(computation.invoke(postCompute), false);
    }

    public static void fail(int code)
    {
        // Code 2 selects the parameter template with three arguments and an
        // IllegalArgumentException. Any other code selects the return template with two arguments
        // and an IllegalStateException, so fail(0) throws IllegalStateException "...
        // recursionDetected must not return null".
        String message = code != 2
                ? "@NotNull method %s.%s must not return null"
                : "Argument for @NotNull parameter '%s' of %s.%s must not be null";

        Object[] args = new Object[code != 2 ? 2 : 3];
        if (code != 2) {
            args[0] = "kotlin/reflect/jvm/internal/impl/storage/LockBasedStorageManager$5";
        } else {
            args[0] = "value";
        }

        if (code != 2) {
            args[1] = "recursionDetected";
        } else {
            args[1] = "kotlin/reflect/jvm/internal/impl/storage/LockBasedStorageManager$5";
        }

        if (code == 2) {
            args[2] = "doPostCompute";
        }

        String formatted = String.format(message, args);
        throw code != 2 ? new IllegalStateException(formatted) : new IllegalArgumentException(formatted);
    }
}
