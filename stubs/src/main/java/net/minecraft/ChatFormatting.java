// Stand-in for the game's chat formatting codes: the colours and styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN(0x00AA00),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    YELLOW(0xFFFF55),
    WHITE(0xFFFFFF),
    BOLD(-1);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public boolean isColor() {
        return color >= 0;
    }

    /** The RGB colour, or null for a style such as BOLD. */
    public Integer getColor() {
        return isColor() ? color : null;
    }
}
