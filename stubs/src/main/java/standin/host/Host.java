// Stand-in host: does what Fabric Loader and the game do for the mods on the class path. It reads
// each fabric.mod.json, creates and calls the "main" entrypoints, then the "client" ones, starts a
// fresh world with one survival player, and performs that player's actions as the game does.
// (The mixins are applied by the Java agent in standin.host.mixin.)
package standin.host;

import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class Host {
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.overworld();
    public final ServerPlayer player = new ServerPlayer(level, UUID.randomUUID());
    public final Minecraft client = new Minecraft(new ClientPacketListener(this::command));
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private double mouseX;
    private double mouseY;

    private Host() {
        player.setPos(0.5, 64, 0.5);
        server.getPlayerList().getPlayers().add(player);
        client.level = new ClientLevel(level.dimension());
        client.player = new LocalPlayer(client.level, player);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
        }, Commands.CommandSelection.INTEGRATED);
    }

    /**
     * Starts the mods on the class path (again, with no listeners left from an earlier start) and
     * returns a fresh world with one survival player.
     */
    public static Host start() {
        // The game's content is registered before any mod runs.
        Items.AIR.getTags();
        EventFactory.clearAllListeners();
        KeyMapping.ALL.clear();
        HudElementRegistry.clear();
        List<JsonObject> mods = modJsons();
        for (JsonObject mod : mods) {
            for (String entrypoint : entrypoints(mod, "main")) {
                ((ModInitializer) create(entrypoint)).onInitialize();
            }
        }
        for (JsonObject mod : mods) {
            for (String entrypoint : entrypoints(mod, "client")) {
                ((ClientModInitializer) create(entrypoint)).onInitializeClient();
            }
        }
        return new Host();
    }

    private static List<JsonObject> modJsons() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return mods;
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> classes = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        JsonArray list = entrypoints == null ? null : entrypoints.getAsJsonArray(kind);
        if (list != null) {
            for (JsonElement entry : list) {
                classes.add(entry.getAsString());
            }
        }
        return classes;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    // ---- the player's actions, as the game performs them ----

    /** Left-click on a block: the attack event, then (if it passed) the block breaks. */
    public void breakBlock(BlockPos pos) {
        if (AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, pos, Direction.UP) != InteractionResult.PASS) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (state.isAir() || !PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) {
            return;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (!player.isCreative()) {
            for (ItemStack drop : Block.getDrops(state, level, pos, blockEntity, player, player.getItemInHand(InteractionHand.MAIN_HAND))) {
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
            }
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
    }

    /**
     * Right-click on a block face with the held item: the use event, then (if it passed) a block
     * item places its block in the clicked spot if that is air, else on the clicked face.
     */
    public void useOn(BlockPos pos, Direction face) {
        if (UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, new BlockHitResult(pos, face)) != InteractionResult.PASS) {
            return;
        }
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        BlockPos target = level.getBlockState(pos).isAir() ? pos : pos.relative(face);
        if (held.getItem() instanceof BlockItem blockItem && level.getBlockState(target).isAir()) {
            level.setBlock(target, blockItem.getBlock().defaultBlockState(), 3);
            held.shrink(1);
        }
    }

    /** Right-click with the held item: the use event on the client, then on the server, then the item's own use. */
    public void useItem() {
        UseItemCallback.EVENT.invoker().interact(client.player, client.level, InteractionHand.MAIN_HAND);
        if (UseItemCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND) == InteractionResult.PASS) {
            player.getItemInHand(InteractionHand.MAIN_HAND).getItem().use(level, player, InteractionHand.MAIN_HAND);
        }
    }

    /** A command typed by the player (without the slash); an error is shown in red. */
    public void command(String line) {
        try {
            dispatcher.execute(line, new CommandSourceStack(player));
        } catch (CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }

    public List<String> suggest(String partialLine) {
        return dispatcher.getCompletionSuggestions(partialLine, new CommandSourceStack(player));
    }

    /** Server ticks, each followed by a client tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }

    public void give(Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    /** What the mods add to the Tools and Utilities creative tab. */
    public List<ItemStack> creativeToolsTab() {
        List<ItemStack> entries = new ArrayList<>();
        CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("tools_and_utilities")))
                .invoker().modifyOutput(entries::add);
        return entries;
    }

    /** The held item's name, then the lines its item adds. */
    public List<Component> tooltip() {
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        List<Component> lines = new ArrayList<>(List.of(held.getHoverName()));
        held.getItem().appendHoverText(held, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        return lines;
    }

    // ---- the player's input on the client ----

    /** A key press; the key mappings take it on the next client tick. */
    public void pressKey(int keyCode) {
        KeyMapping.click(keyCode);
    }

    /** The n-th (from 1) visible widget of the open screen with that label, or null. */
    public AbstractWidget widget(String label, int n) {
        List<AbstractWidget> matches = screen().children().stream()
                .filter(widget -> widget.visible && widget.getMessage().getString().equals(label)).toList();
        return n >= 1 && n <= matches.size() ? matches.get(n - 1) : null;
    }

    /** A left click at the middle of the widget; false when there is no such widget. */
    public boolean click(String label, int n) {
        AbstractWidget widget = widget(label, n);
        if (widget != null) {
            clickAt(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
        }
        return widget != null;
    }

    public void clickAt(double x, double y) {
        mouseX = x;
        mouseY = y;
        screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    public void drag(double x, double y) {
        double dragX = x - mouseX;
        double dragY = y - mouseY;
        mouseX = x;
        mouseY = y;
        screen().mouseDragged(new MouseButtonEvent(x, y, 0), dragX, dragY);
    }

    public void release() {
        screen().mouseReleased(new MouseButtonEvent(mouseX, mouseY, 0));
    }

    public void scroll(double amount) {
        screen().mouseScrolled(mouseX, mouseY, 0, amount);
    }

    /** The open screen, drawn first: the game draws a frame before the player's input reaches it. */
    private Screen screen() {
        if (client.screen == null) {
            throw new IllegalStateException("no screen open");
        }
        frame();
        return client.screen;
    }

    /** A frame (HUD, then the open screen) as an image. */
    public BufferedImage frame() {
        return client.renderFrame((int) mouseX, (int) mouseY).image();
    }
}
