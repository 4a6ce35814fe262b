/*
 * Sets up the client side of the foraging mod: two key mappings, a HUD element placed ahead of the
 * chat layer, an end-of-tick handler and a use-item hook. Each tick, tickHud compares a string
 * snapshot of the held axe's XP, durability, feature states and bag state with the previous
 * snapshot, and any change refills the auto-hide countdown. renderHud reads that countdown, the
 * status-message countdown and the current HudMode to draw the full panel, a status-only box, or
 * nothing. The HUD mode is read from a properties file once at startup and rewritten on every
 * cycle.
 */
package com.zenvorix.treecapitatorv2;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ForagingProgressionClient implements ClientModInitializer {
    /**
     * Ticks the panel stays up in auto-hide mode after the last snapshot change or reveal, about
     * six seconds at 20 ticks per second.
     */
    private static final int AUTO_HIDE_TICKS = 120;
    /**
     * Ticks a status message replaces the footer text, and keeps the status-only box drawn when no
     * axe is held or the HUD is hidden.
     */
    private static final int STATUS_TICKS = 50;
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("treecapitator_v2-client.properties");

    /**
     * Static state shared by the tick handler and the HUD render lambda; loadConfig may overwrite
     * this default at startup.
     */
    private static HudMode hudMode = HudMode.ALWAYS;
    private static int hudTicksLeft;
    private static int statusTicks;
    private static String statusText = "";
    /**
     * Empty while no axe is held, so the first snapshot taken after an axe appears always differs
     * and restarts the countdown.
     */
    private static String lastHudSnapshot = "";
    /**
     * Set by the use-item callback and cleared by the tick handler; both lambdas capture this same
     * instance.
     */
    private boolean openBagNextTick;

    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(TreeCapitatorV2.id("keys"));
    private static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.treecapitator_v2.open_foraging_menu",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_H,
            CATEGORY
    );
    private static final KeyMapping TOGGLE_HUD = new KeyMapping(
            "key.treecapitator_v2.toggle_hud",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_J,
            CATEGORY
    );

    @Override
    public void onInitializeClient() {
        // Loaded before anything registers, so the first rendered frame already uses the saved
        // mode.
        loadConfig();
        KeyMappingHelper.registerKeyMapping(OPEN_MENU);
        KeyMappingHelper.registerKeyMapping(TOGGLE_HUD);

        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                TreeCapitatorV2.id("foraging_hud"),
                (graphics, deltaTracker) -> renderHud(graphics)
        );

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            tickHud(client);

            // The loop drains every queued press; without a player and level the presses are still
            // consumed and simply dropped.
            while (OPEN_MENU.consumeClick()) {
                if (client.player != null && client.level != null) {
                    revealHud("Foraging menu opened");
                    client.setScreenAndShow(new ForagingProgressionScreen());
                }
            }

            while (TOGGLE_HUD.consumeClick()) {
                cycleHudMode();
            }

            // The bag screen opens one tick after the use event, from the tick handler rather than
            // inside the item-use callback.
            if (openBagNextTick) {
                openBagNextTick = false;
                if (client.player != null && client.level != null) {
                    client.setScreenAndShow(new ForagingSackScreen(null));
                }
            }
        });

        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Only the client side is handled here; on the server side the event passes through
            // untouched.
            if (!world.isClientSide()) {
                return InteractionResult.PASS;
            }

            // Only the hand that triggered the use is checked, and SUCCESS marks the use as
            // handled on the client.
            if (player.getItemInHand(hand).getItem() == ModItems.TREE_STORAGE_BAG) {
                openBagNextTick = true;
                return InteractionResult.SUCCESS;
            }

            return InteractionResult.PASS;
        });
    }

    private static void tickHud(Minecraft client) {
        // The status countdown runs even with no player, so a message still expires while out of a
        // world.
        if (statusTicks > 0) {
            statusTicks--;
        }

        if (client.player == null || client.level == null) {
            hudTicksLeft = 0;
            lastHudSnapshot = "";
            return;
        }

        ItemStack axe = heldAxe(client.player);
        if (!ForagingData.isAxe(axe)) {
            hudTicksLeft = 0;
            lastHudSnapshot = "";
            return;
        }

        String snapshot = hudSnapshot(axe, client.player);
        // A changed snapshot refills the countdown and returns early, so that tick does not also
        // decrement it.
        if (!snapshot.equals(lastHudSnapshot)) {
            lastHudSnapshot = snapshot;
            hudTicksLeft = AUTO_HIDE_TICKS;
            return;
        }

        if (hudTicksLeft > 0) {
            hudTicksLeft--;
        }
    }

    public static String hudModeDisplayName() {
        return hudMode.displayName();
    }

    public static void cycleHudMode() {
        hudMode = hudMode.next();
        saveConfig();
        revealHud("Foraging HUD: " + hudMode.displayName());
    }

    /**
     * Refills both countdowns, so in auto-hide mode any reveal shows the full panel again, not
     * just the message.
     */
    private static void revealHud(String message) {
        statusText = message;
        statusTicks = STATUS_TICKS;
        hudTicksLeft = AUTO_HIDE_TICKS;
    }

    private static void renderHud(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) {
            return;
        }

        ItemStack axe = heldAxe(client.player);
        // Without an axe only a pending status message can be shown, using the smaller box.
        if (!ForagingData.isAxe(axe)) {
            if (statusTicks > 0) {
                renderStatusOnly(graphics, client.font);
            }
            return;
        }

        if (hudMode == HudMode.HIDDEN) {
            if (statusTicks > 0) {
                renderStatusOnly(graphics, client.font);
            }
            return;
        }

        // Auto-hide draws nothing only when both countdowns have run out; ALWAYS mode never
        // returns here.
        if (hudMode == HudMode.AUTO_HIDE && hudTicksLeft <= 0 && statusTicks <= 0) {
            return;
        }

        Font font = client.font;
        // Non-damageable items report 0, and the max() keeps the value from going negative if
        // damage exceeds the maximum.
        int durabilityLeft = axe.isDamageableItem()
                ? Math.max(0, axe.getMaxDamage() - axe.getDamageValue())
                : 0;
        Component line1 = Component.literal("Foraging Progression").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        Component line2 = Component.literal("XP: " + ForagingData.getSpendableXp(axe)
                + " | Durability: " + durabilityLeft + "/" + axe.getMaxDamage());
        Component line3 = Component.literal("TreeCap: " + ForagingData.featureStatus(axe, "treecapitator")
                + " | Replant: " + ForagingData.featureStatus(axe, "autoreplant")
                + " | Bag: " + bagStatus(client.player));
        // A live, non-blank status message takes over the footer; otherwise the footer shows the
        // mode and current key bindings.
        String footer = statusTicks > 0 && !statusText.isBlank()
                ? statusText
                : "Mode: " + hudMode.displayName() + " | [" + menuKeyLabel() + "] Menu | [" + hudKeyLabel() + "] HUD";
        Component line4 = Component.literal(footer);

        // At least 92 pixels wide; with a 480-wide GUI this gives 448, and each body line is then
        // trimmed to 432 to leave 8 pixels of padding on each side.
        int maxTextWidth = Math.max(92, graphics.guiWidth() - 32);
        line2 = Component.literal(fit(font, line2.getString(), maxTextWidth - 16));
        line3 = Component.literal(fit(font, line3.getString(), maxTextWidth - 16));
        line4 = Component.literal(fit(font, line4.getString(), maxTextWidth - 16));
        // The box is as wide as its widest line plus 16 pixels of padding, capped at maxTextWidth.
        int w = Math.min(maxTextWidth, Math.max(Math.max(font.width(line1), font.width(line2)),
                Math.max(font.width(line3), font.width(line4))) + 16);
        // Four rows spaced 15 pixels apart from y+7 fit within 64 pixels.
        int h = 64;
        int x = 8;
        // Anchored 10 pixels above the bottom edge, but never closer than 8 pixels to the top.
        int y = Math.max(8, graphics.guiHeight() - h - 10);
        // A green border marks auto-hide mode; the other modes use amber.
        int border = hudMode == HudMode.AUTO_HIDE ? 0xAA9FEE7C : 0xAAD59A53;

        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xAA050301);
        graphics.fillGradient(x, y, x + w, y + h, 0xD337210E, 0xD00C0502);
        graphics.outline(x, y, w, h, border);
        graphics.text(font, line1, x + 8, y + 7, 0xFFFFD27D);
        graphics.text(font, line2, x + 8, y + 22, 0xFFE2C59C);
        graphics.text(font, line3, x + 8, y + 37, 0xFF9FEE7C);
        graphics.text(font, line4, x + 8, y + 52, statusTicks > 0 ? 0xFFFFD27D : 0xFFD1A36E);
    }

    /**
     * Draws a 24-pixel-high box at the same anchor as the full panel, showing only the status
     * text.
     */
    private static void renderStatusOnly(GuiGraphicsExtractor graphics, Font font) {
        if (statusText.isBlank()) {
            return;
        }

        int maxTextWidth = Math.max(92, graphics.guiWidth() - 32);
        Component line = Component.literal(fit(font, statusText, maxTextWidth - 16));
        int w = Math.min(maxTextWidth, font.width(line) + 16);
        int h = 24;
        int x = 8;
        int y = Math.max(8, graphics.guiHeight() - h - 10);

        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xAA050301);
        graphics.fillGradient(x, y, x + w, y + h, 0xD337210E, 0xD00C0502);
        graphics.outline(x, y, w, h, 0xAAD59A53);
        graphics.text(font, line, x + 8, y + 8, 0xFFFFD27D);
    }

    /**
     * Prefers the main hand; when neither hand holds an axe it still returns the main-hand stack,
     * so callers must test it with isAxe.
     */
    private static ItemStack heldAxe(Player player) {
        ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (ForagingData.isAxe(main)) {
            return main;
        }
        ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
        return ForagingData.isAxe(off) ? off : main;
    }

    /**
     * Joins every value the panel displays into one colon-separated string, so any visible change
     * makes the string differ from lastHudSnapshot.
     */
    private static String hudSnapshot(ItemStack axe, Player player) {
        int durabilityLeft = axe.isDamageableItem()
                ? Math.max(0, axe.getMaxDamage() - axe.getDamageValue())
                : 0;
        return axe.getItem() + ":" + axe.getDamageValue() + ":" + axe.getMaxDamage()
                + ":" + durabilityLeft + ":" + ForagingData.getSpendableXp(axe)
                + ":" + ForagingData.featureStatus(axe, "treecapitator")
                + ":" + ForagingData.featureStatus(axe, "autoreplant")
                + ":" + bagStatus(player);
    }

    /**
     * The first bag found in slot order decides the result; other bags are ignored, and NONE means
     * no bag was found in any slot.
     */
    private static String bagStatus(Player player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.getItem() == ModItems.TREE_STORAGE_BAG) {
                return TreeStorageBagItem.isAutoStoreEnabled(stack) ? "ON" : "OFF";
            }
        }
        return "NONE";
    }

    /**
     * A missing file keeps the current mode. Only the first hudMode= line counts, unknown values
     * fall back to ALWAYS through byId, and a read error also resets to ALWAYS.
     */
    private static void loadConfig() {
        try {
            if (!Files.exists(CONFIG_PATH)) {
                return;
            }
            for (String line : Files.readAllLines(CONFIG_PATH)) {
                String trimmed = line.trim();
                if (trimmed.startsWith("hudMode=")) {
                    hudMode = HudMode.byId(trimmed.substring("hudMode=".length()).trim());
                    return;
                }
            }
        } catch (IOException ignored) {
            hudMode = HudMode.ALWAYS;
        }
    }

    /**
     * Rewrites the whole file as the single hudMode line, creating the config directory first if
     * needed.
     */
    private static void saveConfig() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, "hudMode=" + hudMode.id() + System.lineSeparator());
        } catch (IOException ignored) {
            // Failing to save only loses the HUD mode preference.
        }
    }

    private static String menuKeyLabel() {
        return keyLabel(OPEN_MENU);
    }

    private static String hudKeyLabel() {
        return keyLabel(TOGGLE_HUD);
    }

    /**
     * Turns a saved key name such as key.keyboard.h into H, and key.mouse.left into Mouse Left.
     * Other names fall back to the translated key text, or to the raw saved string when that text
     * is blank.
     */
    private static String keyLabel(KeyMapping mapping) {
        if (mapping.isUnbound()) {
            return "Unbound";
        }

        String saved = mapping.saveString();
        if (saved.startsWith("key.keyboard.")) {
            return prettyKey(saved.substring("key.keyboard.".length()));
        }
        if (saved.startsWith("key.mouse.")) {
            return prettyKey("mouse " + saved.substring("key.mouse.".length()));
        }

        String translated = mapping.getTranslatedKeyMessage().getString();
        return translated.isBlank() ? saved : translated;
    }

    private static String prettyKey(String raw) {
        // Keys whose generic formatting would read poorly get fixed names.
        return switch (raw) {
            case "grave.accent" -> "Grave";
            case "left.shift" -> "Left Shift";
            case "right.shift" -> "Right Shift";
            case "left.control" -> "Left Control";
            case "right.control" -> "Right Control";
            case "left.alt" -> "Left Alt";
            case "right.alt" -> "Right Alt";
            case "space" -> "Space";
            case "enter" -> "Enter";
            case "escape" -> "Esc";
            case "backspace" -> "Backspace";
            case "tab" -> "Tab";
            default -> {
                // Single-character keys are just uppercased, so h becomes H.
                if (raw.length() == 1) {
                    yield raw.toUpperCase(Locale.ROOT);
                }

                // Underscores are treated like dots, so page.up or page_up both become Page Up,
                // and keypad.1 becomes Keypad 1.
                String[] parts = raw.replace('_', '.').split("\\.");
                StringBuilder label = new StringBuilder();
                for (String part : parts) {
                    if (part.isEmpty()) {
                        continue;
                    }
                    if (!label.isEmpty()) {
                        label.append(' ');
                    }
                    label.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
                    if (part.length() > 1) {
                        label.append(part.substring(1).toLowerCase(Locale.ROOT));
                    }
                }
                // If every part was empty, as with "..", the raw name is returned unchanged.
                yield label.isEmpty() ? raw : label.toString();
            }
        };
    }

    /**
     * Trims one character at a time until the text plus "..." fits within maxWidth. If maxWidth is
     * narrower than the ellipsis, the limit becomes 0, the text is cut to nothing, and only "..."
     * is returned.
     */
    private static String fit(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int limit = Math.max(0, maxWidth - font.width(ellipsis));
        String clipped = text;
        while (!clipped.isEmpty() && font.width(clipped) > limit) {
            clipped = clipped.substring(0, clipped.length() - 1);
        }
        return clipped + ellipsis;
    }

    /**
     * The id is what gets written to the config file, and displayName is what the footer and
     * status messages show.
     */
    private enum HudMode {
        ALWAYS("always", "Always On"),
        AUTO_HIDE("auto", "Auto Hide"),
        HIDDEN("hidden", "Hidden");

        private final String id;
        private final String displayName;

        HudMode(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        String id() {
            return id;
        }

        String displayName() {
            return displayName;
        }

        /**
         * The toggle key cycles ALWAYS to AUTO_HIDE to HIDDEN and back to ALWAYS.
         */
        HudMode next() {
            return switch (this) {
                case ALWAYS -> AUTO_HIDE;
                case AUTO_HIDE -> HIDDEN;
                case HIDDEN -> ALWAYS;
            };
        }

        /**
         * Case-insensitive, so AUTO matches auto; any unknown or empty id yields ALWAYS.
         */
        static HudMode byId(String id) {
            for (HudMode mode : values()) {
                if (mode.id.equalsIgnoreCase(id)) {
                    return mode;
                }
            }
            return ALWAYS;
        }
    }
}
