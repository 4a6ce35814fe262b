// Stand-in for the game's particle types that the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions COMPOSTER = new ParticleOptions() {
    };
    public static final ParticleOptions HAPPY_VILLAGER = new ParticleOptions() {
    };

    private ParticleTypes() {
    }
}
