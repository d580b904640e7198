package app.model;

import com.android.billingclient.api.d_2;

import java.io.Serializable;
import java.util.List;

public final class Subscription implements Serializable {

    private final static long serialVersionUID = 1L;

    public String note = null;
    public Integer fromIndex = -1;
    public Integer toIndex = -1;
    public d_2 purchase = null;
    public Integer extraSlots = 0;
    public Integer slotUnits = 0;

    /**
     * Reads the last entry of the first group's list. purchase must be non-null and both lists
     * non-empty.
     */
    public final String getToken() {

        final List items = ((d_2.d_3) purchase.h.get(0)).b.a;
        return ((d_2.b_2) items.get(items.size() - 1)).a;
    }

    public final Long getPurchaseTime() {

        final List items = ((d_2.d_3) purchase.h.get(0)).b.a;
        return ((d_2.b_2) items.get(items.size() - 1)).b;
    }

    /**
     * Each slot unit counts as 30: 2 units plus 5 extra gives 65.
     */
    public final int getTotalSlots() {
        return extraSlots + (slotUnits * 30);
    }

    /**
     * Checks the first entry, not the last, for zero.
     */
    public final Boolean isFreeTrial() {
        return ((d_2.b_2) ((d_2.d_3) purchase.h.get(0)).b.a.get(0)).b == 0L;
    }

}
