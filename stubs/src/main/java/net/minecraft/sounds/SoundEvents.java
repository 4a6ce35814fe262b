// Stand-in for the game's sound events that the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent("entity.player.levelup");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent("block.amethyst_block.chime");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(new SoundEvent("block.note_block.bass"));
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(new SoundEvent("block.note_block.hat"));
    public static final SoundEvent ANVIL_USE = new SoundEvent("block.anvil.use");
    public static final SoundEvent ITEM_PICKUP = new SoundEvent("entity.item.pickup");
    public static final SoundEvent CHEST_CLOSE = new SoundEvent("block.chest.close");
    public static final SoundEvent AXE_STRIP = new SoundEvent("item.axe.strip");
    public static final SoundEvent BONE_MEAL_USE = new SoundEvent("item.bone_meal.use");
    public static final SoundEvent WOOD_BREAK = new SoundEvent("block.wood.break");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("entity.experience_orb.pickup");
    public static final SoundEvent GRASS_PLACE = new SoundEvent("block.grass.place");

    private SoundEvents() {
    }
}
