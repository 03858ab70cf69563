/*
 * Replacement for the notch-fit library's screen types (com.wcl.notchfit), which no registry here
 * serves: how the game wants its content placed against a display cutout.
 */
package com.wcl.notchfit.args;

public enum NotchScreenType {
    /** Content is laid out into the cutout area, edge to edge. */
    FULL_SCREEN,
    /** Content keeps clear of the cutout, under translucent bars. */
    TRANSLUCENT,
    /** The window's cutout handling is left to the caller. */
    CUSTOM
}
