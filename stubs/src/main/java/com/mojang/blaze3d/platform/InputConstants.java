// Stand-in for the game's input constants: key codes are those of the letters' capitals.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int UNKNOWN = -1;
    public static final int KEY_H = 'H';
    public static final int KEY_J = 'J';

    private InputConstants() {
    }

    public enum Type {
        KEYSYM,
        MOUSE
    }
}
