package com.calvoto.db;

/**
 * Types the cycle can have
 */
public enum CycleType {
    /**
     * Declaration order fixes the ordinals, so add new types at the end.
     */
    CYCLE_NONE, //No cycle selected
    CYCLE_DAY, //Once a day
    CYCLE_WEEK, //Once a week
    CYCLE_MONTH //Once a month
}
