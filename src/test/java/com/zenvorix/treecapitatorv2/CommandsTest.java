/*
 * Types /foraging commands as a player and checks the reply lines, the axe's XP, levels and
 * damage, and the bag's stored counts. Tests start a Host, often through Play.withAxe with an XP
 * budget that the purchases spend exactly. They then read back the last action-bar text or every
 * line the player was told. The store helper writes bag contents straight into the bag's custom
 * data, so counts near Long.MAX_VALUE and many item types can be set up without depositing.
 */
package com.zenvorix.treecapitatorv2;

import static com.zenvorix.treecapitatorv2.Play.count;
import static com.zenvorix.treecapitatorv2.Play.held;
import static com.zenvorix.treecapitatorv2.Play.last;
import static com.zenvorix.treecapitatorv2.Play.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import standin.host.Host;

/** The /foraging commands typed in chat (C1-C4, C7-C9) and the rules behind them. */
class CommandsTest {
    @Test
    void overviewShowsTheAxeOrOnlyTheHint() {
        // 42 XP buys nothing, so spendable and total XP match and each entry still shows its
        // price.
        Host host = Play.withAxe(Items.IRON_AXE, 42);
        host.command("foraging");
        List<String> lines = told(host.player);
        assertTrue(lines.contains("Axe: Iron Axe"));
        assertTrue(lines.contains("Spendable XP: 42   Total XP Earned: 42"));
        assertTrue(lines.contains("  [Upgrade] /foraging upgrade speed Foraging Speed 0/2  x1  Cost: 100"));
        assertTrue(lines.contains("  [Unlock] /foraging upgrade treecapitator Tree Capitator  Cost: 500"));

        // Without an axe the alias command prints only the blank line, the header and the hint.
        Host bare = Host.start();
        bare.command("foragingprogression");
        assertEquals(List.of(" ", "==== Foraging Progression ====", "Hold an axe, then open the Foraging Menu keybind or run /foraging."), told(bare.player));
    }

    @Test
    void upgradeBuysLevelsAndAbilitiesUpToTheirCaps() {
        // The 1275 XP is spent exactly on Foraging Speed (100, 250), Wood Multiplier (125, 300)
        // and Tree Capitator (500). Spendable XP ends at 0 and total earned stays 1275.
        Host host = Play.withAxe(Items.IRON_AXE, 100 + 250 + 125 + 300 + 500);
        host.command("foraging upgrade speed");
        assertEquals("Foraging Speed upgraded to 1/2.", last(host));
        host.command("foraging upgrade speed");
        // The third speed purchase finds the level at 2/2 and spends nothing.
        host.command("foraging upgrade speed");
        assertEquals("Foraging Speed is already maxed.", last(host));
        host.command("foraging upgrade woodmultiplier");
        host.command("foraging upgrade woodmultiplier");
        assertEquals("Wood Multiplier upgraded to 2/2.", last(host));
        host.command("foraging upgrade treecapitator");
        assertEquals("Tree Capitator unlocked and enabled.", last(host));
        host.command("foraging upgrade treecapitator");
        assertEquals("Tree Capitator is already unlocked.", last(host));
        assertEquals(0, ForagingData.getSpendableXp(held(host)));
        assertEquals(1275, ForagingData.getTotalXp(held(host)));
        // nextCost reports -1 for a maxed upgrade, and Wood Multiplier level 2 multiplies by 3.
        assertEquals(-1, ForagingData.nextCost(held(host), "speed"));
        assertEquals(3, ForagingData.woodMultiplier(held(host)));

        // With 0 XP left, the 300 Strip/Unstrip price is refused and nothing unlocks.
        host.command("foraging upgrade stripunstrip");
        assertEquals("Not enough Foraging XP. Need 300.", last(host));
        assertFalse(ForagingData.isStripUnstripUnlocked(held(host)));
        host.command("foraging upgrade haste");
        assertEquals("Unknown foraging upgrade.", last(host));
        host.player.getInventory().setSelectedSlot(3);
        host.command("foraging upgrade speed");
        assertEquals("Hold the axe you want to upgrade.", last(host));
    }

    @Test
    void toggleFlipsOnlyAnUnlockedAbilityAndUnlockingEnablesIt() {
        // 350 XP is exactly the Auto Replant price. A toggle before the unlock, or of a level
        // upgrade, is refused.
        Host host = Play.withAxe(Items.IRON_AXE, 350);
        host.command("foraging toggle autoreplant");
        assertEquals("Unlock Auto Replant first.", last(host));
        host.command("foraging toggle speed");
        assertEquals("Unknown toggle.", last(host));
        host.command("foraging upgrade autoreplant");
        // Unlocking turns the ability on, so the first toggle turns it off.
        host.command("foraging toggle autoreplant");
        assertEquals("Auto Replant disabled.", last(host));
        assertEquals("OFF", ForagingData.featureStatus(held(host), "autoreplant"));
        host.command("foraging toggle autoreplant");
        assertEquals("ON", ForagingData.featureStatus(held(host), "autoreplant"));
        host.player.getInventory().setSelectedSlot(1);
        host.command("foraging toggle autoreplant");
        assertEquals("Hold the axe you want to change.", last(host));
    }

    @Test
    void repairCostsFiveThousandXpOnADamagedAxe() {
        // 5000 XP pays for one repair. The undamaged axe is refused first and spends nothing.
        Host host = Play.withAxe(Items.DIAMOND_AXE, 5_000);
        host.command("foraging repair");
        assertEquals("That axe is already fully repaired.", last(host));
        held(host).setDamageValue(700);
        host.command("foraging repair");
        assertEquals("Axe repaired for 5000 Foraging XP.", last(host));
        assertEquals(0, held(host).getDamageValue());
        // The repair spent all 5000 XP, so the next one is refused and the damage stays at 5.
        held(host).setDamageValue(5);
        host.command("foraging repair");
        assertEquals("Not enough Foraging XP. Need 5000.", last(host));
        assertEquals(5, held(host).getDamageValue());
        // With MAX_DAMAGE 0 the reply is the durability message even though XP is also short, so
        // that check comes first.
        held(host).set(DataComponents.MAX_DAMAGE, 0);
        host.command("foraging repair");
        assertEquals("That axe does not use durability.", last(host));
        host.player.getInventory().setSelectedSlot(1);
        host.command("foraging repair");
        assertEquals("Hold the axe you want to repair.", last(host));
    }

    @Test
    void sackMenuListsTheBagOrTellsToCraftOne() {
        Host host = Host.start();
        host.command("foraging sack");
        assertEquals("Craft a Foraging Bag first, then use this menu to manage stored wood.", last(host));

        host.give(ModItems.TREE_STORAGE_BAG, 1);
        host.command("foraging sack");
        assertEquals("The Foraging Bag is empty.", last(host));
        // 14 types of 1000 each total 14,000; the listing shows 12 with Take buttons and counts
        // the other 2 in its last line.
        store(host, 14, 1_000L);
        // Clearing the received messages lets told return only this listing, whose third line is
        // the summary after the blank line and header.
        host.player.received.clear();
        host.command("foraging sack");
        List<String> lines = told(host.player);
        assertEquals("Stored: 14,000 tree items   Auto-store: ON", lines.get(2));
        assertEquals(12, lines.stream().filter(line -> line.startsWith("  [Take]")).count());
        assertEquals("...and 2 more item types. Use /foraging sack withdraw_all to pull them out.", last(host));
    }

    @Test
    void sackCommandsMoveItemsBetweenBagAndInventory() {
        Host host = Host.start();
        host.command("foraging sack deposit_all");
        assertEquals("You do not have a Foraging Bag.", last(host));
        host.give(ModItems.TREE_STORAGE_BAG, 1);
        host.command("foraging sack deposit_all");
        assertEquals("No logs or tree drops to deposit.", last(host));
        // The 200 logs and 5 apples count as tree items; the anvil stays in the inventory.
        host.give(Items.OAK_LOG, 200);
        host.give(Items.APPLE, 5);
        host.give(Items.ANVIL, 1);
        host.command("foraging sack deposit_all");
        assertEquals("Deposited 205 tree items into the Foraging Bag.", last(host));
        assertEquals(1, count(host, Items.ANVIL));

        // Withdrawing 70 of the 200 leaves 130 stored.
        host.command("foraging sack withdraw minecraft:oak_log 70");
        assertEquals(70, count(host, Items.OAK_LOG));
        assertEquals(130, ForagingSack.storedCount(Play.bag(host), "minecraft:oak_log"));
        host.command("foraging sack withdraw minecraft:stick");
        assertEquals("That item is not in the Foraging Bag.", last(host));
        host.command("foraging sack withdraw minecraft:nothing_here");
        assertEquals("Unknown item: minecraft:nothing_here", last(host));
        // The amount argument rejects 0 with the command parser's integer-bound message.
        host.command("foraging sack withdraw minecraft:oak_log 0");
        assertEquals("Integer must not be less than 1, found 0", last(host));

        // 31 stacks of stone leave just one free slot beside the bag, the anvil and the 64 + 6
        // withdrawn logs, so withdraw_all can fill only that slot and the partial log stack.
        host.give(Play.item("stone"), 64 * 31);
        host.command("foraging sack withdraw_all");
        assertEquals("Withdrew 63 tree items from the Foraging Bag.", last(host), "only what fits: the 5 apples in the free slot, 58 logs on the partial stack");
        // 130 stored logs minus the 58 withdrawn leave 72, and all 5 apples are out.
        assertEquals(72, ForagingSack.storedCount(Play.bag(host), "minecraft:oak_log") + ForagingSack.storedCount(Play.bag(host), "minecraft:apple"));
        host.command("foraging sack toggle");
        assertEquals("Foraging Bag auto-store disabled.", last(host));
        assertFalse(TreeStorageBagItem.isAutoStoreEnabled(Play.bag(host)));
    }

    @Test
    void bagCountsSaturateInsteadOfOverflowing() {
        Host host = Host.start();
        host.give(ModItems.TREE_STORAGE_BAG, 1);
        // The oak count starts 10 below Long.MAX_VALUE; adding 64 more must stop at the maximum
        // instead of wrapping to a negative number.
        store(host, 1, Long.MAX_VALUE - 10);
        host.give(Items.OAK_LOG, 64);
        host.command("foraging sack deposit_all");
        assertEquals(Long.MAX_VALUE, ForagingSack.storedCount(Play.bag(host), "minecraft:oak_log"));
        // With one apple added, the total across types no longer fits a long, and the summary
        // shows Unlimited.
        host.give(Items.APPLE, 1);
        host.command("foraging sack deposit_all");
        host.command("foraging sack");
        assertTrue(told(host.player).contains("Stored: Unlimited tree items   Auto-store: ON"));
    }

    @Test
    void tabCompletionOffersNamesLogsAndStoredItems() {
        Host host = Host.start();
        assertEquals(List.of("foraging", "foragingprogression"), host.suggest("fora"));
        assertEquals(List.of("upgrade"), host.suggest("foraging up"));
        assertEquals(List.of("speed", "stripunstrip"), host.suggest("foraging upgrade s"));
        assertEquals(List.of("treecapitator", "autoreplant", "gianttree", "stripunstrip"), host.suggest("foraging toggle "));
        // The exchange target suggests every log id; exchange_all filters the ids by the typed
        // prefix.
        assertEquals(ForagingExchange.logIds(), host.suggest("foraging exchange minecraft:oak_log "));
        assertEquals(List.of("minecraft:cherry_log"), host.suggest("foraging exchange_all minecraft:c"));
        host.give(ModItems.TREE_STORAGE_BAG, 1);
        // withdraw suggests only the ids stored in the bag, here the first two that store writes.
        store(host, 2, 5L);
        assertEquals(List.of("minecraft:oak_log", "minecraft:spruce_log"), host.suggest("foraging sack withdraw "));
    }

    /** Writes `types` log and other tree item entries of `each` into the bag's custom data. */
    private static void store(Host host, int types, long each) {
        // The list has 14 entries, so subList throws for a larger count; the first nine follow the
        // order of ForagingExchange's log ids.
        List<String> ids = List.of("oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log",
                "cherry_log", "pale_oak_log", "oak_leaves", "oak_sapling", "stick", "apple", "vine");
        CompoundTag items = new CompoundTag();
        ids.subList(0, types).forEach(id -> items.putLong("minecraft:" + id, each));
        CompoundTag custom = new CompoundTag();
        custom.put("StoredTreeItems", items);
        ItemStack bag = Play.bag(host);
        // Setting CUSTOM_DATA replaces whatever custom data the bag carried, so earlier stored
        // counts are dropped.
        bag.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
    }
}
