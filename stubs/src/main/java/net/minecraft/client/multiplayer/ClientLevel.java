// Stand-in for the game's client level: the client's view of a level.
package net.minecraft.client.multiplayer;

import java.util.HashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, new HashMap<>());
    }

    @Override
    public boolean isClientSide() {
        return true;
    }
}
