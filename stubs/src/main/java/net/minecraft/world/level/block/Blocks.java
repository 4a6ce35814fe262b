// Stand-in for the game's blocks: the tree blocks of the overworld and nether, and a little ground.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;

public final class Blocks {
    public static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak"};
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block GRASS_BLOCK = register("grass_block", new Block());

    static {
        for (String wood : WOODS) {
            pillars(wood + "_log", wood + "_wood");
            // The mangrove propagule and both azaleas are plain saplings in this stub, unlike the
            // game, where each has its own block class.
            Block sapling = register(wood.equals("mangrove") ? "mangrove_propagule" : wood + "_sapling", new SaplingBlock());
            register(wood + "_leaves", new LeavesBlock(sapling));
        }
        for (String fungus : new String[] {"crimson", "warped"}) {
            pillars(fungus + "_stem", fungus + "_hyphae");
        }
        for (String azalea : new String[] {"azalea", "flowering_azalea"}) {
            register(azalea + "_leaves", new LeavesBlock(register(azalea, new SaplingBlock())));
        }
    }

    public static final Block OAK_LOG = byPath("oak_log");
    public static final Block OAK_LEAVES = byPath("oak_leaves");

    private Blocks() {
    }

    private static void pillars(String... paths) {
        for (String path : paths) {
            register(path, new RotatedPillarBlock(BlockTags.LOGS));
            register("stripped_" + path, new RotatedPillarBlock(BlockTags.LOGS));
        }
    }

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(path), block);
    }

    private static Block byPath(String path) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(path));
    }
}
