/*
 * Tests what the server tick does with a held axe: Haste from its speed level, and a max
 * durability kept at base x (1 + durability level) with damage scaled to match. Also tests how an
 * enabled bag takes dropped items. Each test starts its own host and advances it tick by tick,
 * checking effects, item components, bag counts and leftover entities.
 */
package com.zenvorix.treecapitatorv2;

import static com.zenvorix.treecapitatorv2.Play.count;
import static com.zenvorix.treecapitatorv2.Play.held;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import standin.host.Host;

/** The server tick on a held axe and the bag's pick-up capture. */
class TickAndPickupTest {
    @Test
    void aHeldAxeGivesHasteOfItsSpeedLevelAndKeepsItsScaledDurability() {
        // 350 XP pays for two speed upgrades but leaves under 100, so the first durability upgrade
        // is refused.
        Host host = Play.withAxe(Items.IRON_AXE, 350);
        host.command("foraging upgrade speed");
        host.command("foraging upgrade speed");
        // Damage 25 of the iron axe's 250 is 10%, which the durability upgrade below keeps at 50
        // of 500.
        held(host).setDamageValue(25);
        host.tick(1);
        assertEquals(2, host.player.getEffect(MobEffects.HASTE).getAmplifier());

        host.command("foraging upgrade durability");
        assertEquals("Not enough Foraging XP. Need 100.", Play.last(host));
        ForagingData.addForagingXp(held(host), 100);
        host.command("foraging upgrade durability");
        assertEquals(500, held(host).getMaxDamage());
        assertEquals(50, held(host).getDamageValue());

        held(host).set(DataComponents.MAX_DAMAGE, 1000);
        host.tick(1);
        // Raising the max to 1000 by hand is undone on the next tick: 250 x (1 + 1) = 500, and
        // damage 50 of 1000 scales to 25 of 500.
        assertEquals(500, held(host).getMaxDamage(), "the tick puts the max back at base x (1 + level)");
        assertEquals(25, held(host).getDamageValue(), "and scales the damage with it");
        held(host).setDamageValue(600);
        host.tick(1);
        // 600 exceeds the max of 500, so the tick sets damage to 0 instead of scaling it.
        assertEquals(0, held(host).getDamageValue(), "damage past the max counts as corrupted and is reset");

        host.player.getInventory().setSelectedSlot(5);
        host.tick(40);
        // With the axe no longer selected, the Haste it gave is gone within 40 ticks.
        assertNull(host.player.getEffect(MobEffects.HASTE), "Haste runs out once the axe is put away");
    }

    @Test
    void anEnabledBagCatchesStorableDropsOthersArePickedUpNormally() {
        Host host = Host.start();
        host.give(ModItems.TREE_STORAGE_BAG, 1);
        host.level.addFreshEntity(new ItemEntity(host.level, 0, 64, 0, new ItemStack(Items.OAK_LOG, 10)));
        host.level.addFreshEntity(new ItemEntity(host.level, 0, 64, 0, new ItemStack(Items.STICK, 3)));
        host.level.addFreshEntity(new ItemEntity(host.level, 0, 64, 0, new ItemStack(Items.ANVIL, 1)));
        // One tick is enough for all three drops: logs and sticks go into the bag's counts, and
        // the anvil goes into the inventory.
        host.tick(1);
        assertEquals(10, ForagingSack.storedCount(Play.bag(host), "minecraft:oak_log"));
        assertEquals(3, ForagingSack.storedCount(Play.bag(host), "minecraft:stick"));
        assertEquals(0, count(host, Items.OAK_LOG));
        assertEquals(1, count(host, Items.ANVIL));
        assertTrue(host.level.getItemEntities().isEmpty());

        // The bag keeps counts only, so a stick with custom data is picked up whole, not lost.
        ItemStack tagged = new ItemStack(Items.STICK, 2);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Marked", true);
        tagged.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        host.level.addFreshEntity(new ItemEntity(host.level, 0, 64, 0, tagged));
        // A thrown log waits out its pick-up delay; a stick meant for another player stays put.
        host.player.drop(new ItemStack(Items.OAK_LOG, 5), false);
        ItemEntity theirs = new ItemEntity(host.level, 0, 64, 0, new ItemStack(Items.STICK, 1));
        theirs.setTarget(UUID.randomUUID());
        host.level.addFreshEntity(theirs);
        // After 39 ticks only the tagged stick has been picked up; the thrown log joins the bag's
        // count on the 40th tick.
        host.tick(39);
        assertEquals(2, count(host, Items.STICK));
        assertEquals(10, ForagingSack.storedCount(Play.bag(host), "minecraft:oak_log"));
        host.tick(1);
        assertEquals(15, ForagingSack.storedCount(Play.bag(host), "minecraft:oak_log"));
        // Still 3: neither the tagged stick nor the other player's stick reached the bag.
        assertEquals(3, ForagingSack.storedCount(Play.bag(host), "minecraft:stick"));
        assertFalse(theirs.isRemoved());

        // The toggle turns auto-store off, so the next 4 logs land in the inventory.
        host.command("foraging sack toggle");
        host.level.addFreshEntity(new ItemEntity(host.level, 0, 64, 0, new ItemStack(Items.OAK_LOG, 4)));
        host.tick(1);
        assertEquals(4, count(host, Items.OAK_LOG), "a disabled bag leaves pick-up to the inventory");
        assertEquals(15, ForagingSack.storedCount(Play.bag(host), "minecraft:oak_log"));
    }
}
