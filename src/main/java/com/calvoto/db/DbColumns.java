/*
 * Marker interface inheriting BaseColumns' _id and _count column constants.
 */
package com.calvoto.db;

import android.provider.BaseColumns;

public interface DbColumns extends BaseColumns {
}
