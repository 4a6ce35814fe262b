// Stand-in for the game's server level. Nothing is seen: particles are accepted and dropped.
package net.minecraft.server.level;

import java.util.HashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, new HashMap<>());
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return count;
    }
}
