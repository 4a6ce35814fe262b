// Stand-in for the game's mob effects that the mod gives.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> HASTE = Holder.direct(new MobEffect("haste"));

    private MobEffects() {
    }
}
