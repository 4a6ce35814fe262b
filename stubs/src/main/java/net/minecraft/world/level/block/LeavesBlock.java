// Stand-in for the game's leaves: a persistent flag, and one of their sapling as the drop.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LeavesBlock extends Block {
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");
    private final Block sapling;

    public LeavesBlock(Block sapling) {
        super(BlockTags.LEAVES);
        this.sapling = sapling;
        registerDefaultState(new BlockState(this, Map.of(PERSISTENT, false)));
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state) {
        return List.of(new ItemStack(sapling.asItem()));
    }
}
