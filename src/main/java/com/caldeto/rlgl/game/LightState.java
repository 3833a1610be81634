/*
 * The two light phases; GlobalSession alternates between them and punishes movement on red.
 */
package com.caldeto.rlgl.game;

public enum LightState {
    RED_LIGHT,
    GREEN_LIGHT
}
