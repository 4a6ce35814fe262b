/*
 * Tests the foraging exchange commands by filling a fresh host's inventory with logs, running the
 * command text, and checking the last chat line and the log counts left behind. Only full stacks
 * of 64 are traded, one stack for one. Every refusal in the third test must leave the 64 oak logs
 * untouched and give no birch.
 */
package com.zenvorix.treecapitatorv2;

import static com.zenvorix.treecapitatorv2.Play.count;
import static com.zenvorix.treecapitatorv2.Play.item;
import static com.zenvorix.treecapitatorv2.Play.last;
import static com.zenvorix.treecapitatorv2.Play.told;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.Items;

import standin.host.Host;

/** /foraging exchange, exchange_all and ForagingExchange's refusals (C5, C6). */
class ExchangeTest {
    @Test
    void exchangeMenuListsOnlyLogTypesWithFullStacks() {
        Host host = Host.start();
        // 138 oak logs make 2 full stacks with 10 over, while 30 birch logs fill none, so the menu
        // lists oak only.
        host.give(Items.OAK_LOG, 138);
        host.give(item("birch_log"), 30);
        host.command("foraging exchange");
        assertEquals(List.of(" ", "==== Foraging Exchange ====", "Exchange full stacks of one log type for another log type.", "  Oak Log: 2 stacks"),
                told(host.player));
    }

    @Test
    void exchangeTradesFullStacksStackForStack() {
        Host host = Host.start();
        host.give(Items.OAK_LOG, 150);
        host.command("foraging exchange minecraft:oak_log minecraft:spruce_log 1");
        assertEquals("Exchanged 1 stack of Oak Log for Spruce Log.", last(host));
        assertEquals(item("spruce_log"), host.player.getInventory().getItem(0).getItem());
        // 150 less one stack of 64 leaves 86, which is one more full stack plus 22.
        assertEquals(86, count(host, Items.OAK_LOG));

        host.command("foraging exchange_all minecraft:oak_log minecraft:spruce_log");
        assertEquals("Exchanged 1 stack of Oak Log for Spruce Log.", last(host));
        // exchange_all trades the one full stack left in the 86, giving 64 + 64 spruce.
        assertEquals(128, count(host, item("spruce_log")));
        assertEquals(22, count(host, Items.OAK_LOG), "the partial stack stays put");
    }

    @Test
    void exchangeRefusesAndChangesNothing() {
        Host host = Host.start();
        host.give(Items.OAK_LOG, 64);
        host.command("foraging exchange minecraft:oak_log minecraft:oak_log 1");
        assertEquals("Pick two different log types.", last(host));
        host.command("foraging exchange minecraft:oak_log minecraft:stone 1");
        assertEquals("Only log types can be exchanged.", last(host));
        host.command("foraging exchange minecraft:crimson_stem minecraft:oak_log 1");
        assertEquals("Only log types can be exchanged.", last(host));
        host.command("foraging exchange minecraft:oak_log minecraft:birch_log 2");
        // Exactly 64 oak logs count as one full stack, so asking for 2 is refused.
        assertEquals("Not enough full stacks of Oak Log. You have 1.", last(host));
        host.command("foraging exchange_all minecraft:birch_log minecraft:oak_log");
        assertEquals("No full stacks of Birch Log to exchange.", last(host));
        host.command("foraging exchange minecraft:oak_log minecraft:birch_log 0");
        // A count of 0 fails the integer argument's lower bound of 1 during parsing, before the
        // command body runs.
        assertEquals("Integer must not be less than 1, found 0", last(host));
        assertEquals(64, count(host, Items.OAK_LOG));
        assertEquals(0, count(host, item("birch_log")));
    }
}
