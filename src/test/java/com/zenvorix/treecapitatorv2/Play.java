/*
 * Static helpers for the server-side tests. They start a host, look blocks and items up by their
 * path in the minecraft namespace, build trunks with leaves, count items in the inventory or
 * blocks in a box, and turn what the player was told into plain strings. The class holds no state,
 * and its private constructor keeps it from being made.
 */
package com.zenvorix.treecapitatorv2;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import standin.host.Host;

/** Shared set-up for the server-side tests: a started host, blocks by id, and what the player was told. */
final class Play {
    private Play() {
    }

    /** A fresh world whose player holds the given axe with that much spendable Foraging XP. */
    static Host withAxe(Item axe, int xp) {
        // held reads the selected slot, so the XP lands on the axe only if give puts the lone axe
        // there.
        Host host = Host.start();
        host.give(axe, 1);
        ForagingData.addForagingXp(held(host), xp);
        return host;
    }

    static ItemStack held(Host host) {
        return host.player.getInventory().getSelectedItem();
    }

    static Block block(String path) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(path));
    }

    static Item item(String path) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
    }

    static void set(Host host, String path, int x, int y, int z) {
        // Flag 3 updates neighbours and sends the change to clients, as a normal block change in
        // the game does.
        host.level.setBlock(new BlockPos(x, y, z), block(path).defaultBlockState(), 3);
    }

    static String at(Host host, int x, int y, int z) {
        // Gives the id without its namespace, such as oak_log.
        return BuiltInRegistries.BLOCK.getKey(host.level.getBlockState(new BlockPos(x, y, z)).getBlock()).getPath();
    }

    /** A trunk of `size` x `size` logs, `height` tall, from y 64 on the ground block, with a box of leaves around its top. */
    static void tree(Host host, String wood, int x, int z, int size, int height, String ground) {
        // Leaves go in first so the logs overwrite them. For size 1 and height 5, top is 68 and a
        // 5 x 5 leaf box spans y 67 to 69. The trunk at y 64 to 68 then replaces the leaves in its
        // own column, with the ground block at y 63 beneath it.
        int top = 64 + height - 1;
        for (int dx = -2; dx < size + 2; dx++) {
            for (int dz = -2; dz < size + 2; dz++) {
                for (int y = top - 1; y <= top + 1; y++) {
                    set(host, wood + "_leaves", x + dx, y, z + dz);
                }
            }
        }
        for (int dx = 0; dx < size; dx++) {
            for (int dz = 0; dz < size; dz++) {
                set(host, ground, x + dx, 63, z + dz);
                for (int y = 64; y <= top; y++) {
                    set(host, wood + "_log", x + dx, y, z + dz);
                }
            }
        }
    }

    static int count(Host host, Item item) {
        int total = 0;
        for (int slot = 0; slot < host.player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = host.player.getInventory().getItem(slot);
            // Compares the item only, so stacks count whatever components they carry.
            total += stack.getItem() == item ? stack.getCount() : 0;
        }
        return total;
    }

    static int blocks(Host host, Block block, int x1, int y1, int z1, int x2, int y2, int z2) {
        int total = 0;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2))) {
            total += host.level.getBlockState(pos).is(block) ? 1 : 0;
        }
        return total;
    }

    static List<String> told(ServerPlayer player) {
        return player.received.stream().map(message -> message.text().getString()).toList();
    }

    static String last(Host host) {
        List<String> all = told(host.player);
        // Gives an empty string when nothing was told, rather than failing on the index.
        return all.isEmpty() ? "" : all.get(all.size() - 1);
    }

    static ItemStack bag(Host host) {
        // Throws NoSuchElementException when findBag finds no bag.
        return ForagingSack.findBag(host.player).orElseThrow();
    }
}
