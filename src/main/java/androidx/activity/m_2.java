/*
 * Gathers unrelated static helpers: small integer tables mapping to integers, resources or
 * strings, bit masks, string builders, a layout-inflation shortcut and a color-animation starter.
 * Most tables take 1-based codes and, for codes they do not list, either throw a
 * NullPointerException or return the string "null". w and x turn names into such 1-based codes.
 */
package androidx.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.ColorAnimators;

import net.cachapa.expandablelayout.ExpandableLayout;

import tr.com.obbetec.invidyo.R;

// Shared static helpers.
public final class m_2 {

    /**
     * Shifts 0 through 4 up by one, so a(2) gives 3; any other input, negative or above 4, gives
     * 0.
     */
    public static int a(int i) {
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        if (i == 2) {
            return 3;
        }
        if (i == 3) {
            return 4;
        }
        if (i == 4) {
            return 5;
        }
        return 0;
    }

    /**
     * ORs the three arguments together with the 128 bit; the two zero operands change nothing.
     * Example: b(1, 2, 4) = 1 | 2 | 128 | 4 = 135.
     */
    public static int b(int i, int i2, int i3) {
        return i | 0 | 0 | i2 | 128 | i3;
    }

    /**
     * Maps codes 1, 2, 3 and 4 onto 1, 0, 3 and 2 in that order; any other code throws a
     * NullPointerException.
     */
    public static int c(int i) {
        if (i == 1) {
            return 1;
        }
        if (i == 2) {
            return 0;
        }
        if (i == 3) {
            return 3;
        }
        if (i == 4) {
            return 2;
        }
        throw null;
    }

    /**
     * Keeps only bits 256 and 128 (384 = 256 + 128). For example, d(400) = 384 because 400 = 256 +
     * 128 + 16.
     */
    public static int d(int i) {
        return i & 384;
    }

    /**
     * Code 1 picks the regular bubble drawable and code 2 the small one; i below makes the same
     * choice for the text-size dimension.
     */
    public static int e(int i) {
        if (i == 1) {
            return R.drawable.fastscroll_bubble;
        }
        if (i != 2) {
            throw null;
        }
        return R.drawable.fastscroll_bubble_small;
    }

    /**
     * Keeps only the 64 bit, so f(70) gives 64 and f(6) gives 0.
     */
    public static int f(int i) {
        return i & 64;
    }

    public static int g(int i) {
        if (i == 1) {
            return 1;
        }
        if (i != 2) {
            throw null;
        }
        return 2;
    }

    /**
     * Codes 1 to 6 each give a fixed suffix string; any other code throws.
     */
    public static String h(int i) {
        if (i == 1) {
            return "_as";
        }
        if (i == 2) {
            return "_astui";
        }
        if (i == 3) {
            return "_astfd";
        }
        if (i == 4) {
            return "_asti";
        }
        if (i == 5) {
            return "_fs";
        }
        if (i != 6) {
            throw null;
        }
        return "_bs";
    }

    public static int i(int i) {
        if (i == 1) {
            return R.dimen.fastscroll_bubble_text_size;
        }
        if (i != 2) {
            throw null;
        }
        return R.dimen.fastscroll_bubble_text_size_small;
    }

    /**
     * Scales f by the animator's current fraction and adds f2. With fraction 0.5, f = 10 and f2 =
     * 2, the result is 0.5 * 10 + 2 = 7.
     */
    public static float j(ValueAnimator valueAnimator, float f, float f2) {
        return (valueAnimator.getAnimatedFraction() * f) + f2;
    }

    /**
     * Inflates layout i with viewGroup's context against the parent viewGroup2, attaching the
     * result only when z is true.
     */
    public static View k(ViewGroup viewGroup, int i, ViewGroup viewGroup2, boolean z) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(i, viewGroup2, z);
    }

    /**
     * i is only the StringBuilder's starting capacity, not part of the text, so l(16, "id=", 7)
     * yields "id=7".
     */
    public static String l(int i, String str, int i2) {
        StringBuilder sb = new StringBuilder(i);
        sb.append(str);
        sb.append(i2);
        return sb.toString();
    }

    public static String m(String str, int i, String str2, int i2) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(i);
        sb.append(str2);
        sb.append(i2);
        return sb.toString();
    }

    public static String n(String str, long j) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(j);
        return sb.toString();
    }

    public static void o() {
    }

    public static void p(int i, int i2, Class cls) {
        throw null;
    }

    /**
     * Starts, at once, the animator that ColorAnimators.groupColorAnimator builds for the layout
     * from i2 and the color that resource i resolves to in context.
     */
    public static void q(Context context, int i, ExpandableLayout expandableLayout, int i2) {
        ColorAnimators.groupColorAnimator(expandableLayout, i2, context.getResources().getColor(i)).start();
    }

    /**
     * Accepts only null; any non-null object throws ClassCastException.
     */
    public static void r(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    public static String s(int i) {
        if (i == 1) {
            return "SLEEP_TUTORIAL";
        }
        throw null;
    }

    /**
     * t, u and v return the literal string "null" for unlisted codes instead of throwing.
     */
    public static String t(int i) {
        if (i == 1) {
            return "RUN_AS_NON_EXPEDITED_WORK_REQUEST";
        }
        if (i != 2) {
            return "null";
        }
        return "DROP_WORK_REQUEST";
    }

    public static String u(int i) {
        if (i == 1) {
            return "IDLE";
        }
        if (i == 2) {
            return "QUEUING";
        }
        if (i == 3) {
            return "QUEUED";
        }
        if (i != 4) {
            return "null";
        }
        return "RUNNING";
    }

    public static String v(int i) {
        if (i == 1) {
            return "MERGE";
        }
        if (i == 2) {
            return "ADD";
        }
        if (i == 3) {
            return "SUBTRACT";
        }
        if (i == 4) {
            return "INTERSECT";
        }
        if (i != 5) {
            return "null";
        }
        return "EXCLUDE_INTERSECTIONS";
    }

    /**
     * Turns a constant name into its 1-based position; for example, "ANDROID" gives 2. A null name
     * throws NullPointerException and an unknown name throws IllegalArgumentException. x below
     * does the same for "L", "M", "Q" and "H", giving 1 to 4.
     */
    public static int w(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        }
        if (str.equals("EMAIL")) {
            return 1;
        }
        if (str.equals("ANDROID")) {
            return 2;
        }
        if (str.equals("IOS")) {
            return 3;
        }
        throw new IllegalArgumentException("No enum constant tr.com.obbetec.invidyo.items.ClientContactDataModel.ContactType." + str);
    }

    public static int x(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        }
        if (str.equals("L")) {
            return 1;
        }
        if (str.equals("M")) {
            return 2;
        }
        if (str.equals("Q")) {
            return 3;
        }
        if (str.equals("H")) {
            return 4;
        }
        throw new IllegalArgumentException("No enum constant com.google.zxing.qrcode.decoder.ErrorCorrectionLevel." + str);
    }
}
