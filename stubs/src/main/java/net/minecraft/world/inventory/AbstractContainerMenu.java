// Stand-in for the game's open container menu. The stand-in client shares the server player's
// inventory, so there is nothing to send to it.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
