// Stand-in for Fabric's HUD element registry: elements kept in drawing order around the game's own
// (which draw nothing here).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Identifier> IDS = new ArrayList<>();
    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    static {
        clear();
    }

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        int index = IDS.indexOf(beforeThis);
        if (index < 0) {
            throw new IllegalArgumentException("No HUD element " + beforeThis);
        }
        IDS.add(index, id);
        ELEMENTS.add(index, element);
    }

    /** Draws every element in order; the game calls this each frame. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        ELEMENTS.forEach(element -> element.extractRenderState(graphics, deltaTracker));
    }

    /** Back to the game's own elements only, for the stand-in host when it starts the mods again. */
    public static void clear() {
        IDS.clear();
        ELEMENTS.clear();
        IDS.add(VanillaHudElements.CHAT);
        ELEMENTS.add((graphics, deltaTracker) -> {
        });
    }
}
