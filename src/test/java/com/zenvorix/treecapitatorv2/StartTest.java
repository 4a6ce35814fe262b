/*
 * Checks what starting the mod leaves behind: the bag item in the registry and the tools tab, two
 * root commands, two key mappings and the mixin's method on ItemEntity. Also checks how the bag's
 * tooltip reads its stored counts from custom data.
 */
package com.zenvorix.treecapitatorv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import standin.host.Host;

/** The mod's start through fabric.mod.json (S1) and the Foraging Bag item (B1). */
class StartTest {
    @Test
    void startRegistersTheBagItsTabEntryCommandsKeysAndMixin() {
        Host host = Host.start();
        assertEquals(ModItems.TREE_STORAGE_BAG, BuiltInRegistries.ITEM.getValue(TreeCapitatorV2.id("tree_storage_bag")));
        assertEquals(List.of(ModItems.TREE_STORAGE_BAG), host.creativeToolsTab().stream().map(ItemStack::getItem).toList());
        // The dispatcher lists matching roots in the order they were registered.
        assertEquals(List.of("foraging", "foragingprogression"), host.suggest("f"));
        assertEquals(List.of("key.treecapitator_v2.open_foraging_menu", "key.treecapitator_v2.toggle_hud"),
                KeyMapping.ALL.stream().map(KeyMapping::getName).toList());
        // The mixin is detected by reflection, as a method declared on ItemEntity whose name
        // contains captureTreeDrops.
        assertTrue(Arrays.stream(ItemEntity.class.getDeclaredMethods()).anyMatch(method -> method.getName().contains("captureTreeDrops")),
                "ItemEntityMixin is applied");
    }

    @Test
    void bagStacksToOneIsNamedByTheLanguageFileAndShowsItsLargestStores() {
        Host host = Host.start();
        host.give(ModItems.TREE_STORAGE_BAG, 2);
        ItemStack bag = Play.bag(host);
        // Giving 2 still leaves a bag stack of 1, as the item stacks to one.
        assertEquals(1, bag.getCount());
        CompoundTag items = new CompoundTag();
        String[] ids = {"oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "stick", "apple", "vine"};
        for (int i = 0; i < ids.length; i++) {
            // Counts run from 1000 (oak) to 1008 (vine), so the total is 9 x 1000 + 36 = 9,036.
            // The tooltip lists the six largest, highest first, then +3 more.
            items.putLong("minecraft:" + ids[i], 1000L + i);
        }
        CompoundTag custom = new CompoundTag();
        custom.put("StoredTreeItems", items);
        // False here is what makes the tooltip read Auto-store: Disabled.
        custom.putBoolean("AutoStoreEnabled", false);
        bag.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));

        List<String> tooltip = host.tooltip().stream().map(Component::getString).toList();
        assertEquals(List.of("Foraging Bag", "Unlimited Foraging Storage", "Auto-store: Disabled", "Stores natural tree drops from chopping",
                "Stored: 9,036 items", "1,008x Vine", "1,007x Apple", "1,006x Stick", "1,005x Dark Oak Log", "1,004x Acacia Log",
                "1,003x Jungle Log", "+3 more item types", "Right-click: open menu | Toggle inside"), tooltip);
    }
}
