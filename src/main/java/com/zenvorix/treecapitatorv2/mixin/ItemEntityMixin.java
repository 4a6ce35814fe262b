/*
 * Hooks the start of an item entity's player-touch handling so that, on the server, an item a
 * player could pick up and that counts as a storable tree drop goes into that player's first
 * auto-store bag. When the bag takes the whole stack, the entity is removed and vanilla pickup is
 * skipped; otherwise vanilla pickup runs unchanged.
 */
package com.zenvorix.treecapitatorv2.mixin;

import java.util.UUID;

import com.zenvorix.treecapitatorv2.TreeItems;
import com.zenvorix.treecapitatorv2.TreeStorageBagItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public abstract class ItemEntityMixin {
	@Shadow
	public abstract ItemStack getItem();

	@Shadow
	public abstract void setItem(ItemStack stack);

	@Shadow
	private int pickupDelay;

	@Shadow
	private UUID target;

	// Routes storable pickups into an enabled storage bag before normal pickup runs
	@Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
	private void treecapitator_v2$captureTreeDrops(Player player, CallbackInfo ci) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		}

		// Like vanilla pickup, the bag waits out the pickup delay and leaves items meant for
		// another player.
		ItemStack stack = getItem();
		if (pickupDelay > 0 || target != null && !target.equals(player.getUUID())
				|| !TreeItems.isStorable(stack) || !TreeStorageBagItem.shouldAutoCapture(serverPlayer)) {
			return;
		}

		// A copy is passed so the entity's own stack stays untouched until the result is known.
		ItemStack remainder = TreeStorageBagItem.storeInFirstEnabledBag(serverPlayer, stack.copy());
		// With everything stored, the entity is discarded and pickup cancelled so the item is not
		// added to the inventory as well.
		if (remainder.isEmpty()) {
			((ItemEntity) (Object) this).discard();
			ci.cancel();
			return;
		}

		// An unchanged count means the bag took nothing, so vanilla pickup proceeds; a smaller
		// count leaves only the remainder on the entity.
		if (remainder.getCount() != stack.getCount()) {
			setItem(remainder);
			ci.cancel();
		}
	}
}
