/*
 * Keeps tree items inside a bag item as per-id counts in the bag's custom data, stored as a
 * compound of long values keyed by item id string, and moves items between that store and a server
 * player's inventory. Each public action first locates the bag with findBag. It then reads counts
 * through storageOrEmpty, which works on a copied tag, and writes them back by setting a new
 * custom data component on the bag stack. Counts saturate at Long.MAX_VALUE instead of wrapping,
 * and formatCount shows that value as Unlimited. Player feedback goes to the action bar through
 * tell, with a sound chosen by whether anything moved.
 */
package com.zenvorix.treecapitatorv2;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class ForagingSack {
    /**
     * Key of the compound inside the bag's custom data; every read and write of stored counts goes
     * through it, so changing it leaves counts already saved on existing bags unread.
     */
    private static final String ITEMS_KEY = "StoredTreeItems";

    private ForagingSack() {
    }

    /**
     * Scans slots in index order and returns the first bag stack itself, not a copy, so setting
     * components on it updates the bag in the player's inventory; with several bags only the
     * lowest slot is used.
     */
    public static Optional<ItemStack> findBag(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.getItem() == ModItems.TREE_STORAGE_BAG) {
                return Optional.of(stack);
            }
        }

        return Optional.empty();
    }

    public static long totalStored(ItemStack bag) {
        CompoundTag items = storageOrEmpty(bag);
        long total = 0L;
        for (String key : items.keySet()) {
            long count = items.getLongOr(key, 0L);
            // Saturate instead of overflowing
            if (Long.MAX_VALUE - total < count) {
                // Example: with total at Long.MAX_VALUE - 5 and a count of 10, the headroom of 5
                // is less than 10, so the sum stops at Long.MAX_VALUE, which formatCount renders
                // as Unlimited.
                return Long.MAX_VALUE;
            }
            total += count;
        }
        return total;
    }

    /**
     * Returns a fresh list of ids whose count is above zero; natural order is plain string order,
     * so ids group by namespace, e.g. minecraft:birch_log comes before minecraft:oak_log.
     */
    public static List<String> storedItemIds(ItemStack bag) {
        List<String> ids = new ArrayList<>(storageOrEmpty(bag).keySet());
        ids.removeIf(id -> storedCount(bag, id) <= 0L);
        ids.sort(Comparator.naturalOrder());
        return ids;
    }

    public static long storedCount(ItemStack bag, String itemId) {
        return storageOrEmpty(bag).getLongOr(itemId, 0L);
    }

    /**
     * Withdraws each stored id in turn until the inventory fills; per-item messages are off, so
     * only the summary from finishWithdraw is shown.
     */
    public static long withdrawAllThatFits(ServerPlayer player) {
        Optional<ItemStack> bag = findBag(player);
        if (bag.isEmpty()) {
            tell(player, "You do not have a Foraging Bag.", ChatFormatting.RED);
            return 0L;
        }

        long total = 0L;
        // Iterates over a snapshot of the ids because each withdrawal rewrites the bag's storage;
        // ids that do not parse stay stored.
        for (String itemId : new ArrayList<>(storedItemIds(bag.get()))) {
            Identifier id = Identifier.tryParse(itemId);
            if (id != null) {
                total += withdrawItemInternal(player, bag.get(), id, Long.MAX_VALUE, false);
            }
        }

        finishWithdraw(player, total, "No inventory space for Foraging Bag items.");
        return total;
    }

    public static long withdrawItem(ServerPlayer player, Identifier itemId) {
        return withdrawItem(player, itemId, Long.MAX_VALUE);
    }

    /**
     * maxAmount caps how many items of this id leave the bag; zero or less moves nothing.
     */
    public static long withdrawItem(ServerPlayer player, Identifier itemId, long maxAmount) {
        Optional<ItemStack> bag = findBag(player);
        if (bag.isEmpty()) {
            tell(player, "You do not have a Foraging Bag.", ChatFormatting.RED);
            return 0L;
        }

        // Per-item messages are on here, and finishWithdraw reports the total afterwards, unless
        // nothing of the item is stored, so the unknown or missing message stays on the action bar.
        long total = withdrawItemInternal(player, bag.get(), itemId, maxAmount, true);
        // Example: with a full inventory and 30 logs stored, total is 0 but the stored count is
        // 30, so the no-space message is sent; with no logs stored the summary is skipped.
        if (total > 0L || storedCount(bag.get(), itemId.toString()) > 0L) {
            finishWithdraw(player, total, "No inventory space for that item.");
        }
        return total;
    }

    /**
     * Moves up to maxAmount of one id from the bag into the inventory and returns how many moved.
     * The storage is read as a copy, adjusted, and saved back in one write after the loop, and an
     * id whose count reaches zero is removed instead of being kept as zero.
     */
    private static long withdrawItemInternal(ServerPlayer player, ItemStack bag, Identifier itemId, long maxAmount, boolean sendMissingMessage) {
        if (maxAmount <= 0L) {
            return 0L;
        }
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            if (sendMissingMessage) {
                tell(player, "Unknown item: " + itemId, ChatFormatting.RED);
            }
            return 0L;
        }

        CompoundTag items = storageOrEmpty(bag).copy();
        String key = itemId.toString();
        long stored = items.getLongOr(key, 0L);
        if (stored <= 0L) {
            if (sendMissingMessage) {
                tell(player, "That item is not in the Foraging Bag.", ChatFormatting.YELLOW);
            }
            return 0L;
        }

        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        long remaining = Math.min(stored, maxAmount);
        long total = 0L;
        // Hand out stacks of up to 64 until the inventory stops accepting them
        while (remaining > 0L) {
            // Example: with 150 stored and room for 100, the first batch moves 64, the second
            // moves 36 of its 64, and the third moves none and ends the loop, leaving 50 stored.
            int batch = (int) Math.min(64L, remaining);
            ItemStack toGive = new ItemStack(item, batch);
            int before = toGive.getCount();
            player.getInventory().add(toGive);
            // Inventory.add shrinks toGive by what it placed, so the difference is the amount that
            // actually moved, including partial batches.
            int moved = before - toGive.getCount();
            if (moved <= 0) {
                break;
            }
            total += moved;
            remaining -= moved;
            stored -= moved;
        }

        if (stored <= 0L) {
            items.remove(key);
        } else {
            items.putLong(key, stored);
        }
        saveStorage(bag, items);
        // Sends the changed slots to the client so the updated bag data and the new items show up.
        player.containerMenu.broadcastChanges();
        return total;
    }

    /**
     * Moves each storable tree stack from the inventory into the bag, skipping the bag itself and
     * any stack carrying custom data, since the store keeps only an id and a count per entry.
     */
    public static long depositAll(ServerPlayer player) {
        Optional<ItemStack> maybeBag = findBag(player);
        if (maybeBag.isEmpty()) {
            tell(player, "You do not have a Foraging Bag.", ChatFormatting.RED);
            return 0L;
        }

        ItemStack bag = maybeBag.get();
        Inventory inventory = player.getInventory();
        long total = 0L;

        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty() || stack.getItem() == ModItems.TREE_STORAGE_BAG) {
                continue;
            }
            if (!TreeItems.isStorable(stack)) {
                continue;
            }
            if (stack.hasNonDefault(DataComponents.CUSTOM_DATA)) {
                continue;
            }

            total += stack.getCount();
            // Stores a copy before emptying the slot; storeIntoBag writes the bag component once
            // per stack.
            storeIntoBag(bag, stack.copy());
            inventory.setItem(slot, ItemStack.EMPTY);
        }

        player.containerMenu.broadcastChanges();
        if (total > 0L) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.75F, 1.35F);
            tell(player, "Deposited " + formatCount(total) + " tree items into the Foraging Bag.", ChatFormatting.GREEN);
        } else {
        player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.45F, 0.8F);
            tell(player, "No logs or tree drops to deposit.", ChatFormatting.YELLOW);
        }
        return total;
    }

    /**
     * Uses US grouping regardless of the player's locale, e.g. 1234567 becomes 1,234,567;
     * Long.MAX_VALUE is the saturated value and is shown as a word.
     */
    public static String formatCount(long count) {
        if (count == Long.MAX_VALUE) {
            return "Unlimited";
        }
        return NumberFormat.getIntegerInstance(Locale.US).format(count);
    }

    /**
     * Shared ending for the withdraw actions: syncs the menu, then plays a pickup sound with the
     * total on success, or a chest-close sound with the caller's message when nothing moved.
     */
    private static void finishWithdraw(ServerPlayer player, long total, String emptyMessage) {
        player.containerMenu.broadcastChanges();
        if (total > 0L) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.65F, 1.35F);
            tell(player, "Withdrew " + formatCount(total) + " tree items from the Foraging Bag.", ChatFormatting.GREEN);
        } else {
            player.level().playSound(null, player.blockPosition(), SoundEvents.CHEST_CLOSE, SoundSource.PLAYERS, 0.5F, 0.8F);
            tell(player, emptyMessage, ChatFormatting.YELLOW);
        }
    }

    /**
     * Adds the stack's count to its id's entry, saturating at Long.MAX_VALUE; e.g. 40 stored plus
     * a stack of 24 becomes 64. Returns without changing the bag when the item has no registry
     * key.
     */
    private static void storeIntoBag(ItemStack bag, ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return;
        }

        CompoundTag tag = customTag(bag);
        CompoundTag items = tag.getCompoundOrEmpty(ITEMS_KEY).copy();
        String key = id.toString();
        long current = items.getLongOr(key, 0L);
        long amount = stack.getCount();
        long next = Long.MAX_VALUE - current < amount ? Long.MAX_VALUE : current + amount;
        items.putLong(key, next);
        tag.put(ITEMS_KEY, items);
        // Setting a new component is what persists the change; edits to the copied tag alone are
        // not seen on the stack.
        bag.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Returns a copy of the custom data tag, or an empty tag when there is none, so callers can
     * edit it before writing it back.
     */
    private static CompoundTag customTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static CompoundTag storageOrEmpty(ItemStack bag) {
        return customTag(bag).getCompoundOrEmpty(ITEMS_KEY);
    }

    /**
     * Replaces only the items compound, keeping any other keys already in the bag's custom data.
     */
    private static void saveStorage(ItemStack bag, CompoundTag items) {
        CompoundTag tag = customTag(bag);
        tag.put(ITEMS_KEY, items);
        bag.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * The true flag sends the message to the action bar instead of chat.
     */
    private static void tell(ServerPlayer player, String message, ChatFormatting color) {
        player.sendSystemMessage(Component.literal(message).withStyle(color), true);
    }
}
