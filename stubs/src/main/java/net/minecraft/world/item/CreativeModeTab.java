// Stand-in for the game's creative tabs: only the output a tab's entries are added to.
package net.minecraft.world.item;

public class CreativeModeTab {
    public interface Output {
        void accept(ItemStack stack);
    }
}
