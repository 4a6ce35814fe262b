// Stand-in for the game's client-side player: it shares the server player's inventory, as an instant sync.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getUUID(), serverPlayer.getInventory());
        this.serverPlayer = serverPlayer;
    }

    @Override
    public GameType gameMode() {
        return serverPlayer.gameMode();
    }
}
