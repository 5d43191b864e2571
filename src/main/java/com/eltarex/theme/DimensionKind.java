/*
 * Results of reading the client's current dimension; OTHER and UNKNOWN are fallbacks.
 */
package com.eltarex.theme;

public enum DimensionKind {
    OVERWORLD,
    NETHER,
    END,
    OTHER,
    UNKNOWN
}
