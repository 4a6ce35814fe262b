/*
 * Creates the Foraging Bag item, registers it, and lists it in the vanilla Tools and Utilities
 * creative tab. The registry call runs during class initialization, which calling register()
 * triggers. The key field is declared first because both the item's properties and its
 * registration use it, and the bag stacks only to 1.
 */
package com.zenvorix.treecapitatorv2;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ModItems {
	public static final ResourceKey<Item> TREE_STORAGE_BAG_KEY = ResourceKey.create(Registries.ITEM, TreeCapitatorV2.id("tree_storage_bag"));
	private static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES_TAB = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("minecraft", "tools_and_utilities"));
	public static final Item TREE_STORAGE_BAG = Registry.register(BuiltInRegistries.ITEM, TREE_STORAGE_BAG_KEY, new TreeStorageBagItem(new Item.Properties().stacksTo(1).setId(TREE_STORAGE_BAG_KEY)));

	private ModItems() {}

	public static void register() {
		// Adds one bag stack to that tab whenever its contents are built.
		CreativeModeTabEvents.modifyOutputEvent(TOOLS_AND_UTILITIES_TAB).register(entries -> entries.accept(new ItemStack(TREE_STORAGE_BAG)));
	}
}
