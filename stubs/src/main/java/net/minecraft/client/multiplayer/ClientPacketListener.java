// Stand-in for the game's connection to the server: a command typed on the client runs on the
// integrated server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> server;

    public ClientPacketListener(Consumer<String> server) {
        this.server = server;
    }

    /** The command line without its slash. */
    public void sendCommand(String command) {
        server.accept(command);
    }
}
