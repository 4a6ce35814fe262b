/*
 * Tests the client HUD panel for a held axe: its four text lines, the J key cycling the display
 * mode and writing it to a properties file, and the Auto Hide countdown. Drawn lines are read, and
 * the mode is set, through ClientScreensTest's texts and hudMode helpers.
 */
package com.zenvorix.treecapitatorv2;

import static com.zenvorix.treecapitatorv2.ClientScreensTest.hudMode;
import static com.zenvorix.treecapitatorv2.ClientScreensTest.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.host.Host;

class HudTest {
    /**
     * Holds one hudMode=<key> line; it is checked after each key press and rewritten before a
     * restart to test loading.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("treecapitator_v2-client.properties");

    /**
     * The panel counts as drawn when its title line is among the drawn texts.
     */
    private static boolean panelShown(Host host) {
        return texts(host).contains("Foraging Progression");
    }

    @Test
    void hudShowsTheHeldAxeAndItsKeyCyclesAndSavesTheMode() throws IOException {
        Host host = Host.start();
        hudMode("Always On");
        host.give(Items.IRON_AXE, 1);
        ForagingData.addForagingXp(host.player.getItemInHand(InteractionHand.MAIN_HAND), 40);
        host.tick(60);
        // An iron axe shows 250/250 durability and the 40 XP just added.
        assertEquals(List.of("Foraging Progression", "XP: 40 | Durability: 250/250", "TreeCap: LOCKED | Replant: LOCKED | Bag: NONE",
                "Mode: Always On | [H] Menu | [J] HUD"), texts(host));

        // Each press moves Always On to Auto Hide to Hidden and back again, and one tick later the
        // file holds the short key: auto, hidden or always.
        for (String[] step : new String[][] {{"Auto Hide", "auto"}, {"Hidden", "hidden"}, {"Always On", "always"}}) {
            host.pressKey(InputConstants.KEY_J);
            host.tick(1);
            assertEquals(step[0], ForagingProgressionClient.hudModeDisplayName());
            assertEquals("hudMode=" + step[1], Files.readString(CONFIG).trim());
        }
        assertTrue(texts(host).contains("Foraging HUD: Always On"));

        Files.writeString(CONFIG, "hudMode=hidden\n");
        // Starting a new host reads the rewritten file, so the mode comes back as Hidden.
        Host.start();
        assertEquals("Hidden", ForagingProgressionClient.hudModeDisplayName());
    }

    @Test
    void autoHideCountsDownAndAChangeGivesTheFullTimeAgain() {
        Host host = Host.start();
        host.give(Items.IRON_AXE, 1);
        ItemStack axe = host.player.getItemInHand(InteractionHand.MAIN_HAND);
        host.tick(1);
        hudMode("Always On");
        host.tick(200);
        assertTrue(panelShown(host));

        hudMode("Auto Hide");
        // Auto Hide keeps the panel for 119 ticks and drops it on the 120th.
        host.tick(119);
        assertTrue(panelShown(host));
        host.tick(1);
        assertFalse(panelShown(host));

        ForagingData.addForagingXp(axe, 5);
        // New XP restarts the countdown: the panel is still up after 120 more ticks and gone after
        // 121.
        host.tick(120);
        assertTrue(panelShown(host));
        host.tick(1);
        assertFalse(panelShown(host));

        // Hidden draws no panel, only the status line for its 50 ticks.
        hudMode("Hidden");
        assertEquals(List.of("Foraging HUD: Hidden"), texts(host));
        host.tick(50);
        assertEquals(List.of(), texts(host));
    }
}
