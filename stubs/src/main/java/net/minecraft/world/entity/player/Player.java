// Stand-in for the game's players: inventory and hands, game mode, sounds and dropping items.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    private final Inventory inventory;

    protected Player(Level level, UUID uuid, Inventory inventory) {
        super(level, uuid);
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.OFF_HAND_SLOT);
    }

    public abstract GameType gameMode();

    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level().playSound(this, blockPosition(), sound, null, volume, pitch);
    }

    /** Throws the stack on the ground at the player; it can be picked up after 40 ticks. */
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        // The randomly argument is ignored in this stub and the item gets no motion; in the game a
        // true value throws it in a random direction rather than the way the player faces.
        ItemEntity entity = new ItemEntity(level(), getX(), getY() + 1.5, getZ(), stack);
        entity.setPickUpDelay(40);
        level().addFreshEntity(entity);
        return entity;
    }
}
