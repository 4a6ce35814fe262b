/*
 * Classifies blocks and item stacks for tree handling: logs and leaves by vanilla block tags, and
 * bag-storable loot by item tags plus a fixed list of single items.
 */
package com.zenvorix.treecapitatorv2;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public final class TreeItems {
	private TreeItems() {}

	public static boolean isLog(BlockState state) {
		return state.is(BlockTags.LOGS);
	}

	public static boolean isLeaf(BlockState state) {
		return state.is(BlockTags.LEAVES);
	}

	/**
	 * Everything considered "tree loot" for bag storage: logs, leaves, saplings,
	 * sticks, apples, vines, mangrove propagules, and azaleas.
	 */
	public static boolean isStorable(ItemStack stack) {
		if (stack.isEmpty()) return false;
		// Empty stacks are rejected first. The tags cover whole families, such as every log or
		// sapling type, while the remaining tree drops are matched one item at a time.
		if (stack.is(ItemTags.LOGS) || stack.is(ItemTags.LEAVES) || stack.is(ItemTags.SAPLINGS)) return true;
		Item item = stack.getItem();
		return item == Items.STICK
			|| item == Items.APPLE
			|| item == Items.VINE
			|| item == Items.MANGROVE_PROPAGULE
			|| item == Items.AZALEA
			|| item == Items.FLOWERING_AZALEA;
	}
}
