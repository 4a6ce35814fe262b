// Stand-in for the game's blocks: tags, a default state, the item it drops, and where it can stay.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Set<TagKey<Block>> tags;
    private BlockState defaultState = new BlockState(this, Map.of());
    private Item item;

    @SafeVarargs
    public Block(TagKey<Block>... tags) {
        this.tags = Set.of(tags);
    }

    protected void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Set<TagKey<Block>> getTags() {
        return tags;
    }

    /** Called once, when Items registers this block's item. */
    public void setItem(Item item) {
        this.item = item;
    }

    public Item asItem() {
        return item == null ? Items.AIR : item;
    }

    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return true;
    }

    /** A plain stand-in for loot tables: one of the block's own item. */
    protected List<ItemStack> getDrops(BlockState state) {
        return asItem() == Items.AIR ? List.of() : List.of(new ItemStack(asItem()));
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        return state.getBlock().getDrops(state);
    }
}
