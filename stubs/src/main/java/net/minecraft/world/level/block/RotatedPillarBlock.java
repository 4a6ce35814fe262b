// Stand-in for the game's pillar blocks (logs and wood), which keep an axis.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class RotatedPillarBlock extends Block {
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);

    @SafeVarargs
    public RotatedPillarBlock(TagKey<Block>... tags) {
        super(tags);
        registerDefaultState(new BlockState(this, Map.of(AXIS, Direction.Axis.Y)));
    }
}
