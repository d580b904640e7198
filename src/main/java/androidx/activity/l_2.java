/*
 * Each instance pairs a selector r with one object s. run() casts s to the type that selector
 * expects and makes a short call on it, so a mismatched pairing ends in a ClassCastException.
 * Selector values other than 0 to 9 fall through to the default branch.
 */
package androidx.activity;

import androidx.appcompat.widget.e1_2;
import androidx.fragment.app.l0_2;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.ui.PlayerControlView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Semaphore;

import m5.d0_2;

import u1.m1_2;

// Runs one of several small tasks, selected by r, on the object s.
public final class l_2 implements Runnable {
    public final int r;
    public final Object s;

    public l_2(int type, Object data) {
        this.r = type;
        this.s = data;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.r) {
            case 0:
                n_2.a((n_2) this.s);
                return;
            case 1:
                ((e1_2) this.s).c(false);
                return;
            case 2: {
                ArrayList arrayList = (ArrayList) this.s;
                // The list first goes through the fm.Intrinsics.f check under the label
                // $transitioningViews, then to l0_2.c with the value 4.
                fm.Intrinsics.f(arrayList, "$transitioningViews");
                l0_2.c(4, arrayList);
                return;
            }
            case 3:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) this.s);
                return;
            case 4: {
                m_2.r(this.s);
                int ignored = m1_2.a;
                throw null;
            }
            case 5:
                ((x1.a_2) this.s).b(null);
                return;
            case 6: {
                d2.v_2 target = (d2.v_2) this.s;
                Map<String, String> map = d2.v_2.d0;
                target.z();
                return;
            }
            case 7: {
                PlayerControlView playerControlView = (PlayerControlView) this.s;
                float[] values = PlayerControlView.I0;
                playerControlView.k();
                return;
            }
            case 8: {
                // Case 8 calls t on the target F only while holding a permit of host.Z. An
                // interrupt while waiting for the permit skips the call, and the finally returns
                // the permit even if t throws. A null F skips both steps.
                d0_2 host = (d0_2) this.s;
                Semaphore semaphore = host.Z;
                u5.c_2 target = host.F;
                if (target != null) {
                    try {
                        semaphore.acquire();
                    } catch (InterruptedException unused) {
                        return;
                    }
                    try {
                        target.t(host.s.d());
                        return;
                    } finally {
                        semaphore.release();
                    }
                }
                return;
            }
            case 9: {
                h8.n_2.a_2 task = (h8.n_2.a_2) this.s;
                h8.n_2 instance = h8.n_2.a;
                task.a();
                return;
            }
            default: {
                aa.j_2 target = (aa.j_2) this.s;
                // getClass() throws a NullPointerException when s is null, before the new
                // u1.x_2(4, target) task is handed to target.d.e.
                target.getClass();
                target.d.e(new u1.x_2(4, target));
                return;
            }
        }
    }
}
