/*
 * Enumerates two life modes, CONTINUOUS and ONE_LIFE, with no behavior attached.
 */
package com.caldeto.rlgl.game;

public enum LifeMode {
    CONTINUOUS,
    ONE_LIFE
}
