// Stand-in for the game's server-side player: game mode and the system messages it receives.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final List<SystemMessage> received = new ArrayList<>();
    /** Told of each message as it arrives. */
    public Consumer<SystemMessage> messageListener = message -> {
    };
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(level, uuid, new Inventory());
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** overlay: shown on the action bar instead of in chat. */
    public void sendSystemMessage(Component message, boolean overlay) {
        SystemMessage received = new SystemMessage(message, overlay);
        this.received.add(received);
        messageListener.accept(received);
    }

    public record SystemMessage(Component text, boolean overlay) {
    }
}
