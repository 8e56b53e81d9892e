// Stand-in for Play Billing's internal immutable list (zzco); zzl() is the empty list.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;

public final class zzco extends AbstractList<Object> {
    private static final zzco EMPTY = new zzco(new Object[0]);

    private final Object[] items;

    private zzco(Object[] items) {
        this.items = items;
    }

    public static zzco zzl() {
        return EMPTY;
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
