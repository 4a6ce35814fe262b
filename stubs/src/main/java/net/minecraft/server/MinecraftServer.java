// Stand-in for the game's server: its levels, its players, and the server tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(Level.OVERWORLD);

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    /**
     * Item entities tick, then each player touches every item entity and ticks its effects, then
     * END_SERVER_TICK runs.
     */
    public void tickServer() {
        overworld.getItemEntities().forEach(ItemEntity::tick);
        for (ServerPlayer player : playerList.getPlayers()) {
            for (ItemEntity entity : new ArrayList<>(player.level().getItemEntities())) {
                entity.playerTouch(player);
            }
            player.tickEffects();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
