package com.caldeto.rlgl.game;

/**
 * Which kind of round a plain "/rlgl start" begins.
 */
public enum GameMode {
    GLOBAL,
    ARENA
}
