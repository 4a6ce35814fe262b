/*
 * Implements a bag item that keeps an unbounded count for each kind of storable tree drop, stored
 * as longs keyed by item registry id in a compound inside the stack's custom-data component.
 * Callers use shouldAutoCapture, storeInFirstEnabledBag and storeOrGive, which scan the player's
 * inventory for the first bag whose auto-store flag is on and merge a stack into its counts, or
 * else fall back to the inventory or the ground. The tooltip reads the same compound to show the
 * total and the largest entries. Every read goes through customTag, which returns a copy, so each
 * change must be written back with bag.set.
 */
package com.zenvorix.treecapitatorv2;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class TreeStorageBagItem extends Item {
	private static final String ITEMS_KEY = "StoredTreeItems";
	private static final String AUTO_STORE_KEY = "AutoStoreEnabled";
	private static final int MAX_TOOLTIP_ITEM_LINES = 6;

	public TreeStorageBagItem(Properties settings) {
		super(settings);
	}

	@Override
	public InteractionResult use(Level world, Player user, InteractionHand hand) {
		// Returns SUCCESS without changing the stack or any stored counts.
		return InteractionResult.SUCCESS;
	}

	@Override
	public void appendHoverText(
			ItemStack stack,
			TooltipContext context,
			TooltipDisplay display,
			Consumer<Component> tooltip,
			TooltipFlag flag
	) {
		tooltip.accept(Component.literal("Unlimited Foraging Storage").withStyle(ChatFormatting.GOLD));
		tooltip.accept(Component.literal("Auto-store: " + (isAutoStoreEnabled(stack) ? "Enabled" : "Disabled"))
				.withStyle(isAutoStoreEnabled(stack) ? ChatFormatting.GREEN : ChatFormatting.RED));
		tooltip.accept(Component.literal("Stores natural tree drops from chopping").withStyle(ChatFormatting.GRAY));
		tooltip.accept(Component.literal("Stored: " + formatCount(getTotalStored(stack)) + " items").withStyle(ChatFormatting.GRAY));
		// Stored-item preview lines sit between the total and the usage hint.
		appendStoredPreview(stack, tooltip);
		tooltip.accept(Component.literal("Right-click: open menu | Toggle inside").withStyle(ChatFormatting.DARK_GRAY));
	}

	public static boolean shouldAutoCapture(ServerPlayer player) {
		return findFirstEnabledBag(player).isPresent();
	}

	/**
	 * Returns the input stack untouched when it is not storable, carries custom data (which
	 * storeIntoBag does not keep) or no enabled bag exists. Otherwise it hands the stack to the
	 * first enabled bag and returns EMPTY. broadcastChanges pushes the changed bag to the client.
	 */
	public static ItemStack storeInFirstEnabledBag(ServerPlayer player, ItemStack stack) {
		if (!TreeItems.isStorable(stack) || stack.hasNonDefault(DataComponents.CUSTOM_DATA)) {
			return stack;
		}

		Optional<ItemStack> maybeBag = findFirstEnabledBag(player);
		if (maybeBag.isEmpty()) {
			return stack;
		}

		storeIntoBag(maybeBag.get(), stack);
		player.containerMenu.broadcastChanges();
		return ItemStack.EMPTY;
	}

	public static void storeOrGive(ServerPlayer player, ItemStack stack) {
		if (stack.isEmpty()) {
			return;
		}

		// Both branches work on a copy, so the caller's stack is never changed. A stack the bag
		// refuses, because it is not storable or carries custom data, comes back whole and is
		// given or dropped.
		ItemStack remainder = shouldAutoCapture(player) ? storeInFirstEnabledBag(player, stack.copy()) : stack.copy();
		if (!remainder.isEmpty()) {
			giveOrDrop(player, remainder);
		}
	}

	public static boolean isAutoStoreEnabled(ItemStack bag) {
		// A missing flag reads as true, so a fresh bag auto-stores. Any stack that is not the bag
		// item reports false.
		return bag.getItem() == ModItems.TREE_STORAGE_BAG && customTag(bag).getBooleanOr(AUTO_STORE_KEY, true);
	}

	public static void setAutoStoreEnabled(ItemStack bag, boolean enabled) {
		if (bag.getItem() != ModItems.TREE_STORAGE_BAG) {
			return;
		}

		CompoundTag custom = customTag(bag);
		custom.putBoolean(AUTO_STORE_KEY, enabled);
		// customTag handed back a copy, so the edit only takes effect once the component is set
		// again.
		bag.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
	}

	public static void toggleAutoStore(ServerPlayer player) {
		// The first bag in slot order is flipped whatever its current state, so with several bags
		// only that one changes.
		Optional<ItemStack> maybeBag = findFirstBag(player);
		if (maybeBag.isEmpty()) {
			player.sendSystemMessage(Component.literal("You do not have a Foraging Bag.").withStyle(ChatFormatting.RED), true);
			return;
		}

		ItemStack bag = maybeBag.get();
		boolean enabled = !isAutoStoreEnabled(bag);
		setAutoStoreEnabled(bag, enabled);
		player.containerMenu.broadcastChanges();
		player.playSound(
				enabled ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.NOTE_BLOCK_BASS.value(),
				0.75F,
				enabled ? 1.55F : 0.75F
		);
		player.sendSystemMessage(
				Component.literal("Foraging Bag auto-store " + (enabled ? "enabled." : "disabled."))
						.withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED),
				true
		);
	}

	private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
		ItemStack remaining = stack.copy();
		// add shrinks remaining by whatever fit, and the leftover falls at the player's feet.
		player.getInventory().add(remaining);
		if (!remaining.isEmpty()) {
			player.drop(remaining, false);
		}
		player.containerMenu.broadcastChanges();
	}

	private static void storeIntoBag(ItemStack bag, ItemStack stack) {
		if (!TreeItems.isStorable(stack) || stack.hasNonDefault(DataComponents.CUSTOM_DATA)) {
			return;
		}

		Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		if (id == null) {
			return;
		}

		CompoundTag custom = customTag(bag);
		// Counts are keyed by the registry id string. For example, 64 logs added to 100 stored
		// gives 164.
		CompoundTag storage = custom.getCompoundOrEmpty(ITEMS_KEY).copy();
		String key = id.toString();
		long current = storage.getLongOr(key, 0L);
		long amount = stack.getCount();
		// Saturate at Long.MAX_VALUE instead of overflowing
		long next = Long.MAX_VALUE - current < amount ? Long.MAX_VALUE : current + amount;

		// Example of saturation: with current at Long.MAX_VALUE minus 10 and amount 64, the gap 10
		// is below 64, so next becomes Long.MAX_VALUE, which formatCount shows as Unlimited.
		storage.putLong(key, next);
		custom.put(ITEMS_KEY, storage);
		bag.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
	}

	private static Optional<ItemStack> findFirstEnabledBag(ServerPlayer player) {
		Inventory inventory = player.getInventory();
		// Slots are scanned in index order, and the first match wins.
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.getItem() == ModItems.TREE_STORAGE_BAG && isAutoStoreEnabled(stack)) {
				return Optional.of(stack);
			}
		}
		return Optional.empty();
	}

	private static Optional<ItemStack> findFirstBag(ServerPlayer player) {
		Inventory inventory = player.getInventory();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.getItem() == ModItems.TREE_STORAGE_BAG) {
				return Optional.of(stack);
			}
		}
		return Optional.empty();
	}

	private static long getTotalStored(ItemStack stack) {
		CompoundTag storage = customTag(stack).getCompoundOrEmpty(ITEMS_KEY);
		long total = 0L;
		for (String key : storage.keySet()) {
			long count = storage.getLongOr(key, 0L);
			// Same saturation check as storeIntoBag, so a sum that would overflow reports
			// Long.MAX_VALUE.
			if (Long.MAX_VALUE - total < count) {
				return Long.MAX_VALUE;
			}
			total += count;
		}
		return total;
	}

	private static void appendStoredPreview(ItemStack stack, Consumer<Component> tooltip) {
		CompoundTag storage = customTag(stack).getCompoundOrEmpty(ITEMS_KEY);
		List<StoredItemLine> lines = new ArrayList<>();

		for (String key : storage.keySet()) {
			long count = storage.getLongOr(key, 0L);
			Identifier id = Identifier.tryParse(key);
			// Skips zero counts, keys that do not parse as identifiers and ids no longer in the
			// item registry.
			if (count > 0L && id != null && BuiltInRegistries.ITEM.containsKey(id)) {
				lines.add(new StoredItemLine(BuiltInRegistries.ITEM.getValue(id), count));
			}
		}

		if (lines.isEmpty()) {
			tooltip.accept(Component.literal("Empty").withStyle(ChatFormatting.DARK_GRAY));
			return;
		}

		// Largest counts come first. List.sort is stable, so ties keep the key iteration order.
		lines.sort((left, right) -> Long.compare(right.count(), left.count()));
		// For example, nine stored types give six lines followed by "+3 more item types".
		int shown = Math.min(MAX_TOOLTIP_ITEM_LINES, lines.size());
		for (int i = 0; i < shown; i++) {
			StoredItemLine line = lines.get(i);
			tooltip.accept(
					Component.literal(formatCount(line.count()) + "x ").withStyle(ChatFormatting.YELLOW)
							.append(new ItemStack(line.item()).getHoverName().copy().withStyle(ChatFormatting.GRAY))
			);
		}

		if (lines.size() > shown) {
			tooltip.accept(Component.literal("+" + (lines.size() - shown) + " more item types").withStyle(ChatFormatting.DARK_GRAY));
		}
	}

	private static CompoundTag customTag(ItemStack bag) {
		// A bag without the component yields an empty tag, and the result is always a copy.
		return bag.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
	}

	private static String formatCount(long count) {
		// Long.MAX_VALUE only arises from saturation, so it is shown as Unlimited instead of a
		// number.
		if (count == Long.MAX_VALUE) {
			return "Unlimited";
		}
		// Locale.US fixes comma grouping, e.g. 1234567 becomes "1,234,567".
		return NumberFormat.getIntegerInstance(Locale.US).format(count);
	}

	private record StoredItemLine(Item item, long count) {
	}
}
