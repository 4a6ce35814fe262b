// Stand-in for the game's dropped item entity and its pick-up by a player.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;
    private UUID target;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, UUID.randomUUID());
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    /** Only that player may pick the stack up. */
    public void setTarget(UUID target) {
        this.target = target;
    }

    /** One server tick: the pick-up delay counts down. */
    public void tick() {
        if (pickupDelay > 0) {
            pickupDelay--;
        }
    }

    /**
     * Picks the stack up into the player's inventory once the pick-up delay is over, unless it is
     * meant for another player; the entity goes once its stack is empty.
     */
    public void playerTouch(Player player) {
        if (isRemoved() || pickupDelay > 0 || target != null && !target.equals(player.getUUID())) {
            return;
        }
        player.getInventory().add(item);
        if (item.isEmpty()) {
            discard();
        }
    }
}
