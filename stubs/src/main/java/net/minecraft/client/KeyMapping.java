// Stand-in for the game's key mappings: a press of the bound key counts a click, consumeClick takes one.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** The mappings the game knows, added by registration. */
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
    }

    /** A key press: every known mapping bound to the key counts one click. */
    public static void click(int keyCode) {
        ALL.stream().filter(mapping -> mapping.keyCode == keyCode).forEach(mapping -> mapping.clickCount++);
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isUnbound() {
        return keyCode == InputConstants.UNKNOWN;
    }

    public String saveString() {
        String key = String.valueOf((char) keyCode).toLowerCase(Locale.ROOT);
        return type == InputConstants.Type.MOUSE ? "key.mouse." + keyCode : "key.keyboard." + key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(String.valueOf((char) keyCode));
    }

    public String getName() {
        return name;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
