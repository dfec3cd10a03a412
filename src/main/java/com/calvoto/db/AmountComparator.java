/*
 * Orders ContentValues rows by their "amount" value, largest first, as a raw Comparator.
 */
package com.calvoto.db;

import android.content.ContentValues;

import java.util.Comparator;

class AmountComparator implements Comparator {
    final FinanceDataManager owner;
    
    AmountComparator(FinanceDataManager dataManager) {
        this.owner = dataManager;
    }
    
    public int compareAmounts(ContentValues first, ContentValues second) {
        // Arguments are swapped for descending order: amounts 3.0 and 5.0 compare positive, so 5.0
        // sorts first.
        return Double.compare(second.getAsDouble("amount"),
                first.getAsDouble("amount"));
    }
    
    @Override
    public int compare(Object x, Object y) {
        return compareAmounts((ContentValues) x, (ContentValues) y);
    }
}
