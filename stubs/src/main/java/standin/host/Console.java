// Stand-in host: the start. Starts the mods and a fresh world, then reads one player action a line
// from standard input (so a file can be piped in) and prints every message the player receives.
package standin.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;

public final class Console {
    private static final String VERBS = "set, fill, give, slot, mode, break, use, useitem, /<command>, tick, inv, blocks, effects, suggest, "
            + "creative, tooltip, key, screen, click, clickat, drag, release, scroll, size, frame, quit";
    private final Host host;

    private Console(Host host) {
        this.host = host;
        host.player.messageListener = Console::print;
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(Host.start());
        System.out.println("Stand-in world started: one survival player at 0 64 0. Actions: " + VERBS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (!line.isBlank()) {
                try {
                    console.run(line.trim().startsWith("suggest ") ? line.stripLeading() : line.trim());
                } catch (RuntimeException e) {
                    System.out.println("? " + e.getMessage() + " (actions: " + VERBS + ")");
                }
            }
        }
    }

    private static void print(ServerPlayer.SystemMessage message) {
        Integer color = message.text() instanceof MutableComponent mutable ? mutable.getColor() : null;
        String colorName = color == null ? "" : "(" + colorName(color) + ") ";
        System.out.println((message.overlay() ? "[action bar] " : "") + colorName + message.text().getString());
    }

    private static String colorName(int color) {
        return Arrays.stream(net.minecraft.ChatFormatting.values()).filter(format -> Integer.valueOf(color).equals(format.getColor()))
                .findFirst().map(format -> format.name().toLowerCase()).orElse("#" + Integer.toHexString(color));
    }

    private void run(String line) throws IOException {
        if (line.startsWith("/")) {
            host.command(line.substring(1));
            return;
        }
        String[] w = line.split(" +");
        switch (w[0]) {
            case "set" -> host.level.setBlock(pos(w, 2), block(w[1]), 3);
            case "fill" -> BlockPos.betweenClosed(pos(w, 2), pos(w, 5)).forEach(pos -> host.level.setBlock(pos, block(w[1]), 3));
            case "give" -> host.give(BuiltInRegistries.ITEM.getValue(id(w[1], BuiltInRegistries.ITEM.containsKey(Identifier.tryParse(w[1])))),
                    w.length > 2 ? Integer.parseInt(w[2]) : 1);
            case "slot" -> host.player.getInventory().setSelectedSlot(Math.floorMod(Integer.parseInt(w[1]), 9));
            case "mode" -> host.player.setGameMode(GameType.valueOf(w[1].toUpperCase()));
            case "break" -> host.breakBlock(pos(w, 1));
            case "use" -> host.useOn(pos(w, 1), Direction.valueOf(w[4].toUpperCase()));
            case "useitem" -> host.useItem();
            case "tick" -> host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "inv" -> inventory();
            case "blocks" -> blocks(pos(w, 1), pos(w, 4));
            case "effects" -> host.player.getActiveEffects().forEach(effect -> System.out.println(effect));
            case "suggest" -> System.out.println(host.suggest(line.substring("suggest ".length()).replaceFirst("^/", "")));
            case "creative" -> host.creativeToolsTab().forEach(stack -> System.out.println(BuiltInRegistries.ITEM.getKey(stack.getItem())));
            case "tooltip" -> host.tooltip().forEach(text -> System.out.println(text.getString()));
            case "key" -> host.pressKey(w[1].toUpperCase().charAt(0));
            case "screen" -> screen();
            case "click" -> {
                boolean numbered = w.length > 2 && w[w.length - 1].matches("\\d+");
                String label = String.join(" ", Arrays.copyOfRange(w, 1, numbered ? w.length - 1 : w.length));
                if (!host.click(label, numbered ? Integer.parseInt(w[w.length - 1]) : 1)) {
                    System.out.println("? no visible widget \"" + label + "\"");
                }
            }
            case "clickat" -> host.clickAt(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            case "drag" -> host.drag(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            case "release" -> host.release();
            case "scroll" -> host.scroll(Double.parseDouble(w[1]));
            case "size" -> host.client.resize(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "frame" -> ImageIO.write(host.frame(), "png", new File(w[1]));
            default -> throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static Identifier id(String text, boolean known) {
        Identifier id = Identifier.tryParse(text);
        if (id == null || !known) {
            throw new IllegalArgumentException("unknown id " + text);
        }
        return id;
    }

    private static BlockState block(String text) {
        return BuiltInRegistries.BLOCK.getValue(id(text, BuiltInRegistries.BLOCK.containsKey(Identifier.tryParse(text)))).defaultBlockState();
    }

    private void inventory() {
        Inventory inventory = host.player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                System.out.println("slot " + slot + (slot == inventory.getSelectedSlot() ? " (held)" : "") + ": "
                        + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount()
                        + (stack.isDamageableItem() ? " damage " + stack.getDamageValue() + "/" + stack.getMaxDamage() : "")
                        + (stack.hasNonDefault(DataComponents.CUSTOM_DATA) ? " " + stack.getOrDefault(DataComponents.CUSTOM_DATA, null) : ""));
            }
        }
    }

    private void blocks(BlockPos from, BlockPos to) {
        if (from.equals(to)) {
            System.out.println(host.level.getBlockState(from));
            return;
        }
        Map<String, Integer> counts = new TreeMap<>();
        BlockPos.betweenClosed(from, to).forEach(pos -> counts.merge(
                BuiltInRegistries.BLOCK.getKey(host.level.getBlockState(pos).getBlock()).toString(), 1, Integer::sum));
        counts.forEach((id, count) -> System.out.println(id + ": " + count));
    }

    private void screen() {
        if (host.client.screen == null) {
            System.out.println("no screen open");
            return;
        }
        System.out.println(host.client.screen.getClass().getSimpleName());
        host.frame();
        for (AbstractWidget widget : host.client.screen.children()) {
            System.out.println("  \"" + widget.getMessage().getString() + "\" active=" + widget.active + " visible=" + widget.visible
                    + " " + widget.getX() + " " + widget.getY() + " " + widget.getWidth() + " " + widget.getHeight());
        }
    }
}
