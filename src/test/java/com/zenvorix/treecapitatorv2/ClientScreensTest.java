/*
 * Runs the client screens on a started Host and checks what they draw and what their buttons
 * change. Tests open screens with the menu key, by using the bag or from other screens' buttons.
 * They click widgets by label and index, then read the texts of a rendered frame and the axe, bag
 * and inventory state. Screens rebuild their widgets on a delay, so tests tick 8 to 10 times
 * before checking refreshed buttons. The window size set with resize decides the layout, the
 * slider's coordinates and the bag's page size.
 */
package com.zenvorix.treecapitatorv2;

import static com.zenvorix.treecapitatorv2.Play.held;
import static com.zenvorix.treecapitatorv2.Play.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.host.Host;

class ClientScreensTest {
    /** Sets the HUD mode (and saves it) once the host has started and read the saved one. */
    static void hudMode(String name) {
        // Stops as soon as the shown name matches, after at most three presses; a name not reached
        // by then leaves whatever mode the third press gave.
        for (int i = 0; i < 3 && !name.equals(ForagingProgressionClient.hudModeDisplayName()); i++) {
            ForagingProgressionClient.cycleHudMode();
        }
    }

    /** The texts one frame draws (HUD, then the open screen). */
    static List<String> texts(Host host) {
        return host.client.renderFrame(0, 0).texts();
    }

    private static void click(Host host, String label, int n) {
        // Fails the test, naming the label, when host.click finds no visible widget of that label
        // and index.
        assertTrue(host.click(label, n), "no visible " + label);
    }

    private static long takeAlls(Host host) {
        // One Take All button is drawn for each bag row on the current page.
        return host.client.screen.children().stream().filter(w -> w.getMessage().getString().equals("Take All")).count();
    }

    private static int fullStacks(Host host, String log) {
        return ForagingExchange.fullStacksInInventory(host.player, "minecraft:" + log);
    }

    /** The logs' names on the exchange screen's two cards, drawn below their titles. */
    private static List<String> cards(Host host) {
        List<String> texts = texts(host);
        // Each card's log name is the text drawn right after its title. If a title were missing,
        // indexOf gives -1 and the frame's first text would be taken.
        return List.of(texts.get(texts.indexOf("Exchange From") + 1), texts.get(texts.indexOf("Exchange For") + 1));
    }

    private static Host withSize(int w, int h) {
        Host host = Host.start();
        host.client.resize(w, h);
        return host;
    }

    private static void open(Host host) {
        // The screen appears only after a tick, so one passes before the assertion.
        host.pressKey(InputConstants.KEY_H);
        host.tick(1);
        assertInstanceOf(ForagingProgressionScreen.class, host.client.screen);
    }

    @Test
    void bagRightClickOpensTheBagScreen() {
        Host host = Host.start();
        host.give(ModItems.TREE_STORAGE_BAG, 1);
        // Using the bag sets no screen at once; it opens after a tick. Opened this way it has no
        // Back button, only Done.
        host.useItem();
        assertNull(host.client.screen);
        host.tick(1);
        assertInstanceOf(ForagingSackScreen.class, host.client.screen);
        assertNull(host.widget("Back", 1));
        click(host, "Done", 1);
        assertNull(host.client.screen);
    }

    @Test
    void menuKeyOpensProgressionWhoseButtonsBuyRepairAndNavigate() {
        Host host = withSize(560, 420);
        hudMode("Always On");
        host.give(Items.IRON_AXE, 1);
        ItemStack axe = held(host);
        // Damage 40 makes the axe repairable. 5100 XP covers XP Boost level 1 (75) and the 5000
        // repair, leaving 25.
        axe.setDamageValue(40);
        ForagingData.addForagingXp(axe, 5100);
        open(host);

        // The second card is Foraging XP Boost: 75 XP for level 1, then 150.
        click(host, "Upgrade", 2);
        assertEquals(1, ForagingData.getLevel(axe, ForagingData.levelKey("foragingxp")));
        click(host, "Repair", 1);
        assertEquals(0, axe.getDamageValue());
        assertEquals(25, ForagingData.getSpendableXp(axe));
        // Buttons keep their old state for seven ticks and rebuild on the eighth. Then 25 XP
        // affords neither the 150 for XP Boost level 2 nor another repair, so both turn inactive.
        host.tick(7);
        assertTrue(host.widget("Upgrade", 2).active && host.widget("Repair", 1).active, "rebuilt too early");
        host.tick(1);
        AbstractWidget boost = host.widget("Upgrade", 2);
        assertFalse(boost.active || host.widget("Repair", 1).active);
        assertEquals("Cost: 150 Foraging XP", boost.getTooltip().message().getString());

        // Each press of the HUD button moves to the next mode, Always On to Auto Hide here.
        click(host, "HUD: Always On", 1);
        assertEquals("Auto Hide", ForagingProgressionClient.hudModeDisplayName());
        click(host, "HUD: Auto Hide", 1);
        click(host, "Exchange", 1);
        assertInstanceOf(ForagingExchangeScreen.class, host.client.screen);
        click(host, "Back", 1);
        click(host, "Done", 1);
        assertNull(host.client.screen);

        // Slot 1 holds no axe, so the reopened menu shows the hint and only the bag and exchange
        // buttons.
        host.player.getInventory().setSelectedSlot(1);
        open(host);
        assertTrue(texts(host).contains("Hold the axe you want to upgrade."));
        assertNull(host.widget("Upgrade", 1));
        assertNull(host.widget("Repair", 1));
        assertTrue(host.widget("Foraging Bag", 1) != null && host.widget("Exchange", 1) != null);
    }

    @Test
    void bagScreenButtonsSendTheirCommandsAndRefresh() {
        Host host = withSize(560, 420);
        // held returns the bag stack itself, so its stored counts can be read directly after each
        // click.
        host.give(ModItems.TREE_STORAGE_BAG, 1);
        ItemStack bag = held(host);
        host.give(Items.OAK_LOG, 10);
        host.give(Items.APPLE, 3);
        open(host);
        click(host, "Foraging Bag", 1);
        assertInstanceOf(ForagingSackScreen.class, host.client.screen);
        // Withdraw All is inactive while the bag is empty.
        assertFalse(host.widget("Withdraw All", 1).active);

        // Deposit stores the logs and apples at once, but the row buttons come only with the
        // rebuild: two rows, apples first, as the first Take All emptying the apples shows.
        click(host, "Deposit", 1);
        assertEquals(10, ForagingSack.storedCount(bag, "minecraft:oak_log"));
        assertEquals(0, takeAlls(host));
        host.tick(8);
        assertEquals(2, takeAlls(host));
        assertTrue(host.widget("Withdraw All", 1).active);

        click(host, "Take All", 1);
        assertEquals(0, ForagingSack.storedCount(bag, "minecraft:apple"));
        host.tick(8);
        assertEquals(1, takeAlls(host));
        // An apple caught while the screen is open comes first again; its row's button takes it.
        host.level.addFreshEntity(new ItemEntity(host.level, 0, 64, 0, new ItemStack(Items.APPLE, 1)));
        // Auto-store is on, so the apple picked up goes into the bag and its row moves ahead of
        // Oak Log again.
        host.tick(1);
        List<String> texts = texts(host);
        assertTrue(texts.contains("Apple") && texts.indexOf("Apple") < texts.indexOf("Oak Log"));
        click(host, "Take All", 1);
        assertEquals(0, ForagingSack.storedCount(bag, "minecraft:apple"));
        assertEquals(10, ForagingSack.storedCount(bag, "minecraft:oak_log"));

        // Turning auto-store off changes the bag at once; the button label follows after the
        // rebuild.
        click(host, "Auto: ON", 1);
        assertFalse(TreeStorageBagItem.isAutoStoreEnabled(bag));
        host.tick(8);
        assertTrue(host.widget("Auto: OFF", 1) != null);

        click(host, "Withdraw All", 1);
        assertEquals(0, ForagingSack.totalStored(bag));
        host.tick(8);
        assertEquals(0, takeAlls(host));

        // Opened from the progression menu, the bag screen has a Back button that returns to it.
        click(host, "Back", 1);
        assertInstanceOf(ForagingProgressionScreen.class, host.client.screen);
        click(host, "Foraging Bag", 1);
        click(host, "Done", 1);
        assertNull(host.client.screen);
    }

    @Test
    void exchangeScreenSelectsLogsAndStacksAndSendsExchanges() {
        Host host = withSize(560, 420);
        // 192 oak logs are three full stacks and 64 birch logs one. Spruce has none, so the source
        // arrows pass over it.
        host.give(Items.OAK_LOG, 192);
        host.give(item("birch_log"), 64);
        open(host);
        click(host, "Exchange", 1);
        assertInstanceOf(ForagingExchangeScreen.class, host.client.screen);
        assertEquals(List.of("Oak Log", "Spruce Log"), cards(host));

        // A new source starts again at the first other log.
        click(host, ">", 2);
        // The second > moves the target from Spruce to Birch. The first > then moves the source
        // from Oak to Birch, skipping Spruce, and the target resets to Oak.
        click(host, ">", 1);
        assertEquals(List.of("Birch Log", "Oak Log"), cards(host));
        // Going back to Oak as source puts the target at Spruce again, and one > makes it Birch.
        click(host, "<", 1);
        click(host, ">", 2);
        assertEquals(List.of("Oak Log", "Birch Log"), cards(host));

        // The slider runs from x 100 to 460 at y 266 in this window; its middle picks 2 of 3.
        host.clickAt(280, 270);
        host.release();
        assertTrue(texts(host).contains("Stacks: 2 / 3"));
        // Exchanging 2 of the 3 oak stacks leaves 1 oak stack and makes 1 + 2 = 3 birch stacks.
        click(host, "Exchange", 1);
        assertEquals(1, fullStacks(host, "oak_log"));
        assertEquals(3, fullStacks(host, "birch_log"));

        // After the ten ticks the screen has rebuilt with the new counts, and Exchange All turns
        // the last oak stack into birch.
        host.tick(10);
        click(host, "Exchange All", 1);
        assertEquals(0, fullStacks(host, "oak_log"));
        assertEquals(4, fullStacks(host, "birch_log"));

        // A stack picked up while the screen is open shifts the sources; the buttons follow what is shown.
        host.tick(10);
        // The new oak stack makes Oak and Birch both sources. The cards stay Oak to Birch with one
        // stack selected, so Exchange makes the fifth birch stack.
        host.give(Items.OAK_LOG, 64);
        assertEquals(List.of("Oak Log", "Birch Log"), cards(host));
        assertTrue(host.widget(">", 1).active, "the source arrows follow the second source");
        click(host, "Exchange", 1);
        assertEquals(0, fullStacks(host, "oak_log"));
        assertEquals(5, fullStacks(host, "birch_log"));
    }

    @Test
    void bagScreenPagesFollowTheWindowAndClampWhenTheBagShrinks() {
        Host host = Host.start();
        host.give(ModItems.TREE_STORAGE_BAG, 1);
        // Seven distinct ids, deposited in one go, make seven rows.
        for (String id : List.of("apple", "birch_log", "oak_leaves", "oak_log", "oak_sapling", "spruce_log", "stick")) {
            host.give(item(id), 2);
        }
        host.command("foraging sack deposit_all");
        host.useItem();
        host.tick(1);
        // 427x240 leaves room for 3 rows: 7 stored ids make 3 pages.
        assertTrue(texts(host).contains("Page 1 / 3"));
        // On the first page < is inactive; on the last, > is, and that page holds only the seventh
        // id.
        assertFalse(host.widget("<", 1).active);
        click(host, ">", 1);
        click(host, ">", 1);
        assertTrue(texts(host).contains("Page 3 / 3"));
        assertFalse(host.widget(">", 1).active);
        assertEquals(1, takeAlls(host));

        // Taking that row's item leaves six ids; after the rebuild the page clamps to 2 of 2, now
        // holding three rows.
        click(host, "Take All", 1);
        host.tick(8);
        assertTrue(texts(host).contains("Page 2 / 2"));
        assertEquals(3, takeAlls(host));
        assertFalse(host.widget(">", 1).active);

        // The taller window fits five rows: six ids still make two pages, the second with one row
        // and the first with five.
        host.client.resize(427, 340);
        assertTrue(texts(host).contains("Page 2 / 2"));
        assertEquals(1, takeAlls(host));
        click(host, "<", 1);
        assertEquals(5, takeAlls(host));

        click(host, ">", 1);
        // Emptying the bag by command while page 2 is shown brings the screen to page 1 of 1 with
        // the empty message, with no tick in between.
        host.command("foraging sack withdraw_all");
        List<String> texts = texts(host);
        assertTrue(texts.contains("Page 1 / 1") && texts.contains("The Foraging Bag is empty."), texts.toString());
    }

    @Test
    void exchangeSliderMapsThePointerAndSelectionStaysWithinFullStacks() {
        Host host = withSize(560, 420);
        // 320 oak logs are five full stacks and the only source, so both source arrows are
        // inactive.
        host.give(Items.OAK_LOG, 320);
        open(host);
        click(host, "Exchange", 1);
        assertFalse(host.widget("<", 1).active || host.widget(">", 1).active);

        // The pointer maps linearly over x 100..460: 100 gives 1, the middle 280 gives 3, and
        // while the drag lasts, points past either end clamp to 5 or 1.
        host.clickAt(100, 270);
        assertTrue(texts(host).contains("Stacks: 1 / 5"));
        host.drag(280, 270);
        assertTrue(texts(host).contains("Stacks: 3 / 5"));
        host.drag(900, 270);
        assertTrue(texts(host).contains("Stacks: 5 / 5"));
        host.drag(0, 270);
        assertTrue(texts(host).contains("Stacks: 1 / 5"));
        // After release, drags are ignored, and a press at x 30, left of the track, starts no
        // drag.
        host.release();
        host.drag(459, 270);
        assertTrue(texts(host).contains("Stacks: 1 / 5"), "dragging after release moved the slider");
        host.clickAt(30, 270);
        assertTrue(texts(host).contains("Stacks: 1 / 5"), "a click beside the track moved the slider");

        host.clickAt(459, 270);
        host.release();
        assertTrue(texts(host).contains("Stacks: 5 / 5"));
        // The oak stacks sit in the first slots, so emptying three leaves two, and the selection
        // falls from 5 to 2 without another click.
        for (int slot = 0; slot < 3; slot++) {
            host.player.getInventory().setItem(slot, ItemStack.EMPTY);
        }
        assertTrue(texts(host).contains("Stacks: 2 / 2"));
        // Spruce is the default target here, so both remaining stacks become spruce.
        click(host, "Exchange", 1);
        assertEquals(0, fullStacks(host, "oak_log"));
        assertEquals(2, fullStacks(host, "spruce_log"));

        // At 427x240 the buttons lie over the slider's hit area: they take their clicks, the slider the rest.
        host = withSize(427, 240);
        host.give(Items.OAK_LOG, 192);
        open(host);
        // Scrolling to the bottom brings the Exchange button onto the body of the small
        // progression menu. On the exchange screen the press at (374, 200) lands where no button
        // covers the slider and selects all 3 stacks.
        host.scroll(-100);
        click(host, "Exchange", 1);
        host.clickAt(374, 200);
        host.release();
        assertTrue(texts(host).contains("Stacks: 3 / 3"));
        click(host, "Exchange", 1);
        assertEquals(0, fullStacks(host, "oak_log"));
        assertEquals(3, fullStacks(host, "spruce_log"));
    }

    @Test
    void progressionScrollStaysInBoundsAndOffBodyButtonsCannotBePressed() {
        // In the default window, with enough XP to buy anything, the first Upgrade button
        // (Foraging Speed) sits at y 144 and Done starts off the visible body.
        Host host = Host.start();
        host.give(Items.IRON_AXE, 1);
        ItemStack axe = held(host);
        ForagingData.addForagingXp(axe, 100_000);
        open(host);
        AbstractWidget speed = host.widget("Upgrade", 1);
        assertEquals(144, speed.getY());
        assertNull(host.widget("Done", 1));

        // Four notches put the first Upgrade button under the header (body starts at y 62).
        host.scroll(-4);
        // Each notch moves the content 28 pixels: 144 - 4 × 28 = 32, above the body. host.widget
        // found no Done while it was off the body, so the hidden button is taken as the screen's
        // first child.
        speed = host.client.screen.children().get(0);
        assertEquals(32, speed.getY());
        assertFalse(speed.visible);
        // Clicking the hidden button's area must not buy a speed level.
        host.clickAt(speed.getX() + 10, speed.getY() + 5);
        assertEquals(0, ForagingData.getLevel(axe, ForagingData.levelKey("speed")));

        // A scroll far past the end stops at the maximum offset with Done at y 210. Another notch
        // changes nothing, and scrolling far back restores the top layout.
        host.scroll(-100);
        AbstractWidget done = host.widget("Done", 1);
        assertEquals(210, done.getY());
        host.scroll(-1);
        assertEquals(210, host.widget("Done", 1).getY());
        host.scroll(100);
        assertEquals(144, host.widget("Upgrade", 1).getY());
        assertNull(host.widget("Done", 1));

        // A taller window has less to scroll: the offset is pulled back to the new maximum (24).
        host.scroll(-100);
        host.client.resize(560, 420);
        // The expected y is 139, the position with the offset clamped to the new maximum of 24.
        assertEquals(23 - 24 + 118 + 22, host.widget("Upgrade", 1).getY());
        assertTrue(host.widget("Done", 1) != null);
    }
}
