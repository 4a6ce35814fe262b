package com.zenvorix.treecapitatorv2;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Exchanges full stacks of one log type for the same number of full stacks of another, in the
 * same slots. Partial stacks never take part.
 */
public final class ForagingExchange {
    /**
     * The overworld logs, in the order TreeChopper.woodTypeFromLog names the woods.
     */
    private static final List<String> LOG_IDS = List.of(
            "minecraft:oak_log",
            "minecraft:spruce_log",
            "minecraft:birch_log",
            "minecraft:jungle_log",
            "minecraft:acacia_log",
            "minecraft:dark_oak_log",
            "minecraft:mangrove_log",
            "minecraft:cherry_log",
            "minecraft:pale_oak_log"
    );

    private ForagingExchange() {
    }

    public static List<String> logIds() {
        return LOG_IDS;
    }

    /**
     * Counts the stacks of that item whose count equals their max stack size. Takes Player, since
     * both the server menu and the client screen ask.
     */
    public static int fullStacksInInventory(Player player, String id) {
        Inventory inventory = player.getInventory();
        int stacks = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (isFullStackOf(inventory.getItem(slot), id)) {
                stacks++;
            }
        }
        return stacks;
    }

    public static String niceName(String id) {
        return stackFor(id).getHoverName().getString();
    }

    /**
     * A single item of that id, or EMPTY when the id is not a registered item.
     */
    public static ItemStack stackFor(String id) {
        Identifier parsed = Identifier.tryParse(id);
        if (parsed == null || !BuiltInRegistries.ITEM.containsKey(parsed)) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(BuiltInRegistries.ITEM.getValue(parsed));
    }

    public static void exchange(ServerPlayer player, Identifier from, Identifier to, int stacks) {
        if (!canTrade(player, from, to)) {
            return;
        }

        int available = fullStacksInInventory(player, from.toString());
        if (available < stacks) {
            tell(player, "Not enough full stacks of " + niceName(from.toString()) + ". You have " + available + ".", ChatFormatting.RED);
            return;
        }

        trade(player, from, to, stacks);
    }

    public static void exchangeAll(ServerPlayer player, Identifier from, Identifier to) {
        if (!canTrade(player, from, to)) {
            return;
        }

        int available = fullStacksInInventory(player, from.toString());
        if (available <= 0) {
            tell(player, "No full stacks of " + niceName(from.toString()) + " to exchange.", ChatFormatting.YELLOW);
            return;
        }

        trade(player, from, to, available);
    }

    /**
     * Both ids must be exchangeable logs, and different ones.
     */
    private static boolean canTrade(ServerPlayer player, Identifier from, Identifier to) {
        if (!LOG_IDS.contains(from.toString()) || !LOG_IDS.contains(to.toString())) {
            tell(player, "Only log types can be exchanged.", ChatFormatting.RED);
            return false;
        }
        if (from.equals(to)) {
            tell(player, "Pick two different log types.", ChatFormatting.YELLOW);
            return false;
        }
        return true;
    }

    /**
     * Replaces the first `stacks` full stacks of from, in slot order, with full stacks of to.
     */
    private static void trade(ServerPlayer player, Identifier from, Identifier to, int stacks) {
        Inventory inventory = player.getInventory();
        Item target = BuiltInRegistries.ITEM.getValue(to);
        int done = 0;
        for (int slot = 0; slot < inventory.getContainerSize() && done < stacks; slot++) {
            if (isFullStackOf(inventory.getItem(slot), from.toString())) {
                ItemStack replacement = new ItemStack(target);
                replacement.setCount(replacement.getMaxStackSize());
                inventory.setItem(slot, replacement);
                done++;
            }
        }

        player.containerMenu.broadcastChanges();
        player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.7F, 1.2F);
        tell(player, "Exchanged " + done + " stack" + (done == 1 ? "" : "s") + " of " + niceName(from.toString()) + " for "
                + niceName(to.toString()) + ".", ChatFormatting.GREEN);
    }

    private static boolean isFullStackOf(ItemStack stack, String id) {
        if (stack.isEmpty() || stack.getCount() != stack.getMaxStackSize()) {
            return false;
        }
        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null && itemId.toString().equals(id);
    }

    private static void tell(ServerPlayer player, String message, ChatFormatting color) {
        // true shows the message on the action bar, not in chat.
        player.sendSystemMessage(Component.literal(message).withStyle(color), true);
    }
}
