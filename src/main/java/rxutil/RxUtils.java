/*
 * Error and null-check helpers. schedulerFromCallable calls the callable, passes its result and a
 * message to b_2.d0, casts it to o_2 and returns it; any Throwable is passed to e_2.c and the
 * returned value is thrown. onError turns null into a NullPointerException with an explanation and
 * wraps errors outside isBugError's six types in qk.e_2. It then prints the stack trace and hands
 * the error to the current thread's uncaught-exception handler.
 */
package rxutil;

import a.b_2;

import gl.e_2;

import java.util.concurrent.Callable;

import nk.o_2;

import qk.c_2;

public final class RxUtils {

    public static o_2 schedulerFromCallable(Callable<o_2> callable) {
        try {
            Object result = callable.call();
            b_2.d0(result, "Scheduler Callable result can't be null");
            return (o_2) result;
        } catch (Throwable ex) {
            throw e_2.c(ex);
        }
    }

    public static void onError(Throwable ex) {
        if (ex == null) {
            ex = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else {
            if (!isBugError(ex)) {
                ex = new qk.e_2(ex);
            }
        }
        ex.printStackTrace();
        Thread currentThread = Thread.currentThread();
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, ex);
    }

    private static boolean isBugError(Throwable error) {
        return error instanceof c_2
                || error instanceof qk.b_2
                || error instanceof IllegalStateException
                || error instanceof NullPointerException
                || error instanceof IllegalArgumentException
                || error instanceof qk.a_2;
    }

    public static void checkRunnable(Runnable run) {
        if (run == null) throw new NullPointerException("run is null");
    }
}
