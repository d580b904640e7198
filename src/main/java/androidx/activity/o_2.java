/*
 * Dispatches on the selector r to one of nine actions on the object s, each cast to the type that
 * selector expects. Cases 1 to 4 and 8 make short calls, case 5 starts a one-shot background
 * executor, case 6 reads a stream, and case 7 walks an activity's views. The default records
 * draw-time metrics for an app-start trace, and every value other than 1 to 8, including 0,
 * reaches it.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.e1_2;

import com.google.firebase.perf.metrics.AppStartTrace;

import d2.a0_2;

import f8.f_2;

import fm.f0_2;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs one of several small tasks, selected by r, on the object s.
public final class o_2 implements Runnable {
    public final int r;
    public final Object s;

    public o_2(int type, Object data) {
        this.r = type;
        this.s = data;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.r) {
            case 1:
                ((e1_2) this.s).a();
                return;
            // s is cast through y1.o_2.a_2 and then to y1.m_2.a_2, so it must pass both runtime
            // casts.
            case 2:
                ((y1.m_2.a_2) (y1.o_2.a_2) this.s).a();
                return;
            case 3: {
                d2.v_2 target = (d2.v_2) this.s;
                // The callback H is told about target only while c0 is false; getClass() throws a
                // NullPointerException first if H is null.
                if (!target.c0) {
                    a0_2.a_2 callback = target.H;
                    callback.getClass();
                    callback.b(target);
                }
                return;
            }
            case 4:
                ((o3.r_2) this.s).k();
                return;
            case 5:
                // The pool has no core threads, at most one thread, an unbounded queue and a zero
                // keep-alive. So the d_2 task runs on one new thread, which ends once the queue is
                // empty.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new d_2(5, (Context) this.s));
                return;
            case 6: {
                HashMap ignored = m5.p_2.a;
                y5.h.b((InputStream) this.s);
                return;
            }
            case 7: {
                f8.d_2 observer = (f8.d_2) this.s;
                HashMap observers = f8.d_2.u;
                fm.Intrinsics.f(observer, "this$0");
                // Both the root view and the activity come from reference.get(), which gives null
                // once the referent is cleared; either null ends the task.
                Reference reference = observer.r;
                try {
                    View l = kf.b_2.l((Activity) reference.get());
                    Activity activity = (Activity) reference.get();
                    if (l != null && activity != null) {
                        // Views for which f0_2.H is false and whose f8.b_2.d string has 1 to 300
                        // characters are passed on with the root view and the activity's local
                        // class name. An empty string or one of 301 characters is skipped.
                        for (View view : (ArrayList<View>) f8.b_2.a(l)) {
                            if (!f0_2.H(view)) {
                                String d = f8.b_2.d(view);
                                if (d.length() > 0 && d.length() <= 300) {
                                    HashSet attached = f_2.v;
                                    String localClassName = activity.getLocalClassName();
                                    fm.Intrinsics.e(localClassName, "activity.localClassName");
                                    f_2.a_2.a(view, l, localClassName);
                                }
                            }
                        }
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            }
            case 8: {
                ze.c_2 target = (ze.c_2) this.s;
                Object lock = ze.c_2.m;
                target.c(false);
                return;
            }
            default: {
                AppStartTrace appStartTrace = (AppStartTrace) this.s;
                // H is set at the start of this branch, so a later run finds it non-null and
                // returns, and the metrics are built once per trace.
                if (appStartTrace.H == null) {
                    appStartTrace.t.getClass();
                    appStartTrace.H = new rf.i_2();
                    sf.m_2.a_2 drawMetric = sf.m_2.b0();
                    drawMetric.A("_experiment_onDrawFoQ");
                    drawMetric.y(appStartTrace.d().r);
                    rf.i_2 start = appStartTrace.d();
                    rf.i_2 drawTime = appStartTrace.H;
                    start.getClass();
                    // Each metric's duration is a difference of s fields. For example, a start
                    // with s = 1000 and an H with s = 1500 gives 500.
                    drawMetric.z(drawTime.s - start.s);
                    sf.m_2 built = drawMetric.q();
                    sf.m_2.a_2 builder = appStartTrace.v;
                    builder.w(built);
                    // The second metric, measured from d() to b(), is added only when y is
                    // non-null.
                    if (appStartTrace.y != null) {
                        sf.m_2.a_2 classLoadMetric = sf.m_2.b0();
                        classLoadMetric.A("_experiment_procStart_to_classLoad");
                        classLoadMetric.y(appStartTrace.d().r);
                        rf.i_2 processStart = appStartTrace.d();
                        rf.i_2 classLoad = appStartTrace.b();
                        processStart.getClass();
                        classLoadMetric.z(classLoad.s - processStart.s);
                        builder.w(classLoadMetric.q());
                    }
                    // The builder then gets the M flag as the systemDeterminedForeground
                    // attribute, the K count under onDrawCount and the session from I.a(), before
                    // f(builder) receives it.
                    String str = appStartTrace.M ? "true" : "false";
                    builder.s();
                    sf.m_2.M(builder.s).put("systemDeterminedForeground", str);
                    builder.x(appStartTrace.K, "onDrawCount");
                    sf.k_2 session = appStartTrace.I.a();
                    builder.s();
                    sf.m_2.N(builder.s, session);
                    appStartTrace.f(builder);
                    return;
                }
                return;
            }
        }
    }
}
