/*
 * Holds the single raw-resource id, roms, which Android's Resources.openRawResource takes to read
 * that file's bytes.
 */
package com.garteza.leo;

public final class R$raw {
    public static final int roms = 2131099648;
}
