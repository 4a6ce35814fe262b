/*
 * A client screen lists the contents of the first bag found in the local player's inventory, page
 * by page, and makes every change by sending commands to the server. buildWidgets creates the
 * widgets from the current stored ids. extractRenderState redraws the panel each frame and
 * rebuilds the widgets whenever those ids differ from builtIds. After a command, tick counts
 * refreshDelay down and rebuilds once it reaches zero. Panel size, page size and positions are all
 * derived from the window size, so the layout helpers are shared between building and drawing and
 * must stay in agreement.
 */
package com.zenvorix.treecapitatorv2;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ForagingSackScreen extends Screen {
    /**
     * Largest panel size; panelW and panelH shrink toward the window but never below 300 by 230.
     */
    private static final int BASE_PANEL_W = 500;
    private static final int BASE_PANEL_H = 324;
    /**
     * Each list row is ROW_H tall with ROW_GAP below it, so rows repeat every 34 pixels for both
     * the buttons and the drawn rows.
     */
    private static final int ROW_H = 30;
    private static final int ROW_GAP = 4;
    /**
     * Upper bound on rows per page, even when the panel has room for more.
     */
    private static final int MAX_PAGE_SIZE = 5;

    /**
     * Screen opened by Back; may be null, in which case Back is not added.
     */
    private final Screen parent;
    /**
     * Zero-based page index, clamped whenever widgets are built or the screen is drawn, since the
     * list can shrink under it.
     */
    private int page;
    // Ticks left before rebuilding the widgets after a command was sent
    private int refreshDelay;
    /**
     * Ticks since the screen opened, combined with partialTick as the animation clock.
     */
    private int age;
    /**
     * Ids the current widgets were built for, compared with the live ids each frame.
     */
    private List<String> builtIds = List.of();

    public ForagingSackScreen(Screen parent) {
        super(Component.literal("Foraging Bag"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        buildWidgets();
    }

    @Override
    public void tick() {
        age++;
        // Counts down only after sendCommand has set a delay; at zero the rebuild runs once and
        // the counter stays idle until the next command.
        if (refreshDelay > 0 && --refreshDelay == 0) {
            rebuildWidgets();
        }
    }

    /**
     * Lays out the footer buttons, the auto-store toggle and one Take All button per row of the
     * current page; rebuildWidgets clears the old widgets and calls this again through init.
     */
    private void buildWidgets() {
        int x = left();
        int y = top();
        int panelW = panelW();
        int panelH = panelH();
        int pageSize = pageSize();

        ItemStack bag = findBag();
        List<String> itemIds = storedIds(bag);
        builtIds = itemIds;
        // Ceiling division with a floor of one page, e.g. 12 ids at 5 per page gives 3 pages and 0
        // ids gives 1, so clamping page to maxPage - 1 never goes below zero.
        int maxPage = Math.max(1, (itemIds.size() + pageSize - 1) / pageSize);
        page = Math.min(page, maxPage - 1);

        int footerY = y + panelH - 30;
        Button depositButton = Button.builder(Component.literal("Deposit"), button -> sendCommand("foraging sack deposit_all"))
                .bounds(x + 14, footerY, 70, 20)
                .tooltip(Tooltip.create(Component.literal("Put logs and tree drops from your inventory into the bag")))
                .build();
        // Without a bag, the command buttons stay visible but inactive.
        depositButton.active = !bag.isEmpty();
        addRenderableWidget(depositButton);

        // Below a 420 pixel panel the button uses the short label and width, and the page arrows
        // move left to match.
        Button withdrawAllButton = Button.builder(Component.literal(panelW < 420 ? "All" : "Withdraw All"), button -> sendCommand("foraging sack withdraw_all"))
                .bounds(x + 90, footerY, panelW < 420 ? 44 : 96, 20)
                .tooltip(Tooltip.create(Component.literal("Withdraw everything that fits in your inventory")))
                .build();
        withdrawAllButton.active = !bag.isEmpty() && !itemIds.isEmpty();
        addRenderableWidget(withdrawAllButton);

        if (!bag.isEmpty()) {
            boolean enabled = TreeStorageBagItem.isAutoStoreEnabled(bag);
            Button toggleButton = Button.builder(Component.literal(enabled ? "Auto: ON" : "Auto: OFF"), button -> sendCommand("foraging sack toggle"))
                    .bounds(x + panelW - 124, y + 62, 106, 20)
                    .tooltip(Tooltip.create(Component.literal(enabled ? "Disable automatic natural tree storage" : "Enable automatic natural tree storage")))
                    .build();
            addRenderableWidget(toggleButton);
        }

        // Page arrows appear only when there is more than one page; each click changes page and
        // rebuilds so the row buttons match the new page.
        if (maxPage > 1) {
            int navX = x + (panelW < 420 ? 140 : 194);
            Button prev = Button.builder(Component.literal("<"), button -> {
                page = Math.max(0, page - 1);
                rebuildWidgets();
            }).bounds(navX, footerY, 26, 20).build();
            prev.active = page > 0;
            addRenderableWidget(prev);

            Button next = Button.builder(Component.literal(">"), button -> {
                page = Math.min(maxPage - 1, page + 1);
                rebuildWidgets();
            }).bounds(navX + 32, footerY, 26, 20).build();
            next.active = page < maxPage - 1;
            addRenderableWidget(next);
        }

        // Back is left out on panels narrower than 360 pixels, leaving room for the other footer
        // buttons.
        if (parent != null && panelW >= 360) {
            addRenderableWidget(Button.builder(Component.literal("Back"), button -> minecraft.setScreenAndShow(parent))
                    .bounds(x + panelW - 154, footerY, 68, 20)
                    .build());
        }

        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(x + panelW - 76, footerY, 58, 20)
                .build());

        int rowY = rowY();
        int start = page * pageSize;
        int end = Math.min(itemIds.size(), start + pageSize);

        // Each button captures its own id string, so these buttons must be rebuilt whenever the
        // list or the page changes.
        for (int i = start; i < end; i++) {
            String itemId = itemIds.get(i);
            int slot = i - start;
            Button takeAllButton = Button.builder(Component.literal("Take All"), button -> sendCommand("foraging sack withdraw " + itemId))
                    .bounds(x + panelW - 82, rowY + slot * (ROW_H + ROW_GAP) + 6, 64, 18)
                    .tooltip(Tooltip.create(Component.literal("Withdraw all of this item type")))
                    .build();
            takeAllButton.active = ForagingSack.storedCount(bag, itemId) > 0L;
            addRenderableWidget(takeAllButton);
        }
    }

    /**
     * Draws the panel each frame from the live bag. The no-bag and empty-bag states return early
     * after drawing their notice; otherwise the summary and the rows of the current page are
     * drawn, and the superclass call draws the widgets last so they sit on top.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.extractTransparentBackground(graphics);

        float anim = age + partialTick;
        int x = left();
        int y = top();
        int panelW = panelW();
        drawShell(graphics, x, y, anim);

        ItemStack bag = findBag();
        List<String> itemIds = storedIds(bag);
        // Each Take All button holds the id of its row, so the widgets are rebuilt when the stored
        // ids change, e.g. when auto-store catches a new item while the screen is open.
        if (!itemIds.equals(builtIds)) {
            rebuildWidgets();
        }
        graphics.fakeItem(bag.isEmpty() ? new ItemStack(ModItems.TREE_STORAGE_BAG) : bag, x + 20, y + 18 + bob(anim, 2));

        if (bag.isEmpty()) {
            // The notice sits at half the panel height, but at least 94 pixels below the top,
            // keeping it clear of the header.
            int centerY = y + Math.max(94, panelH() / 2 - 4);
            graphics.fakeItem(new ItemStack(Items.CHEST), x + panelW / 2 - 8, centerY + bob(anim, 5));
            graphics.centeredText(font, Component.literal("You do not have a Foraging Bag."), x + panelW / 2, centerY + 32, 0xFFFF7777);
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }

        long total = ForagingSack.totalStored(bag);
        int pageSize = pageSize();
        // Recomputed here because the stored ids may have changed since the widgets were built;
        // the clamp keeps page in range before the row range is taken.
        int maxPage = Math.max(1, (itemIds.size() + pageSize - 1) / pageSize);
        page = Math.min(page, maxPage - 1);

        drawBagSummary(graphics, x, y, bag, total, maxPage, anim);

        if (itemIds.isEmpty()) {
            int centerY = y + Math.max(114, panelH() / 2 - 4);
            graphics.fakeItem(new ItemStack(Items.OAK_LOG), x + panelW / 2 - 8, centerY + bob(anim, 4));
            graphics.centeredText(font, Component.literal("The Foraging Bag is empty."), x + panelW / 2, centerY + 32, 0xFFE2C59C);
            graphics.centeredText(font, Component.literal("Use Deposit to store logs and tree drops."), x + panelW / 2, centerY + 48, 0xFFD1A36E);
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }

        int start = page * pageSize;
        int end = Math.min(itemIds.size(), start + pageSize);
        for (int i = start; i < end; i++) {
            String itemId = itemIds.get(i);
            int slot = i - start;
            // Uses the same rowY and 34 pixel step as the Take All buttons so each button lines up
            // with its row.
            int drawY = rowY() + slot * (ROW_H + ROW_GAP);
            drawItemRow(graphics, bag, itemId, x + 12, drawY, panelW - 24, mouseX, mouseY, anim, slot);
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void drawShell(GuiGraphicsExtractor graphics, int x, int y, float anim) {
        ForagingTheme.drawWoodPanel(graphics, font, x, y, panelW(), panelH(), anim, "Foraging Bag", "Unlimited tree-drop storage", new ItemStack(ModItems.TREE_STORAGE_BAG));
    }

    /**
     * Draws the auto-store state and the total count in a carved box beside the bag icon, plus the
     * page counter. The box widens with the panel from a minimum of 112 pixels, and the stored
     * column starts between 88 and 112 pixels into it.
     */
    private void drawBagSummary(GuiGraphicsExtractor graphics, int x, int y, ItemStack bag, long total, int maxPage, float anim) {
        int panelW = panelW();
        boolean enabled = TreeStorageBagItem.isAutoStoreEnabled(bag);

        int boxX = x + 54;
        int boxY = y + 58;
        int boxW = Math.max(112, panelW - 190);
        ForagingTheme.drawCarvedBox(graphics, boxX, boxY, boxW, 28, false, enabled, anim, 3);
        graphics.text(font, Component.literal("Auto-store"), boxX + 8, boxY + 4, 0xFFD1A36E);
        graphics.text(font, Component.literal(enabled ? "Enabled" : "Disabled"), boxX + 8, boxY + 17, enabled ? 0xFF9FEE7C : 0xFFFF7777);

        int storedX = boxX + Math.min(112, Math.max(88, boxW / 2));
        graphics.text(font, Component.literal("Stored"), storedX, boxY + 4, 0xFFD1A36E);
        graphics.text(font, Component.literal(ForagingSack.formatCount(total) + " items"), storedX, boxY + 17, 0xFFFFD27D);

        graphics.text(font, Component.literal("Page " + (page + 1) + " / " + maxPage), x + panelW - 92, y + 88, 0xFF9FEE7C);
    }

    private void drawItemRow(GuiGraphicsExtractor graphics, ItemStack bag, String itemId, int x, int y, int w, int mouseX, int mouseY, float anim, int index) {
        // Hover is tested against the row box itself; a hovered row is highlighted and its icon
        // bobs.
        boolean hover = mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + ROW_H;
        ForagingTheme.drawCarvedBox(graphics, x, y, w, ROW_H, hover, true, anim, index);

        ItemStack icon = stackFor(itemId);
        ForagingTheme.drawIconFrame(graphics, x + 6, y + 4, 22, 22, hover);
        graphics.fakeItem(icon, x + 9, y + 7 + (hover ? bob(anim, index) : 0));

        // Columns are placed from the right: the count sits 84 pixels left of the Take All area,
        // and the name and id get the remaining width, at least 56 pixels, trimmed by fit.
        int takeAllX = x + w - 82;
        int countX = takeAllX - 84;
        int nameMax = Math.max(56, countX - x - 42);
        graphics.text(font, itemNameFor(itemId, nameMax), x + 38, y + 5, 0xFFFFF1D1);
        graphics.text(font, Component.literal(shortId(itemId, nameMax)), x + 38, y + 18, 0xFFD1A36E);
        graphics.text(font, Component.literal("x" + ForagingSack.formatCount(ForagingSack.storedCount(bag, itemId))), countX, y + 10, 0xFFFFD27D);
    }

    /**
     * Sends the command only while connected, then schedules a rebuild eight ticks later through
     * tick, so the buttons are rebuilt from the bag data as it stands then.
     */
    private void sendCommand(String command) {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() != null) {
            client.getConnection().sendCommand(command);
            refreshDelay = 8;
        }
    }

    /**
     * Client-side counterpart of ForagingSack.findBag over the local player's inventory; returns
     * the first bag, or an empty stack when there is no bag or no player.
     */
    private ItemStack findBag() {
        if (minecraft == null || minecraft.player == null) {
            return ItemStack.EMPTY;
        }

        for (int slot = 0; slot < minecraft.player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = minecraft.player.getInventory().getItem(slot);
            if (stack.getItem() == ModItems.TREE_STORAGE_BAG) {
                return stack;
            }
        }

        return ItemStack.EMPTY;
    }

    private List<String> storedIds(ItemStack bag) {
        return bag.isEmpty() ? Collections.emptyList() : ForagingSack.storedItemIds(bag);
    }

    /**
     * Uses the item's display name when the id is registered, otherwise the raw id, both trimmed
     * to maxWidth.
     */
    private Component itemNameFor(String rawId, int maxWidth) {
        Identifier id = Identifier.tryParse(rawId);
        if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            return Component.literal(fit(new ItemStack(item).getHoverName().getString(), maxWidth));
        }
        return Component.literal(fit(rawId, maxWidth));
    }

    /**
     * Unparseable or unregistered ids show a barrier icon so the row still renders.
     */
    private ItemStack stackFor(String rawId) {
        Identifier id = Identifier.tryParse(rawId);
        if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
            return new ItemStack(BuiltInRegistries.ITEM.getValue(id));
        }
        return new ItemStack(Items.BARRIER);
    }

    /**
     * Drops only the minecraft namespace, e.g. minecraft:oak_log shows as oak_log, while other
     * namespaces stay in full.
     */
    private String shortId(String itemId, int maxWidth) {
        String value = itemId.startsWith("minecraft:") ? itemId.substring("minecraft:".length()) : itemId;
        return fit(value, maxWidth);
    }

    /**
     * Rows start 94 pixels below the panel top, under the summary box and the page counter.
     */
    private int rowY() {
        return top() + 94;
    }

    /**
     * Fits as many 34 pixel rows as the panel height minus 128 pixels allows, from 1 up to
     * MAX_PAGE_SIZE; e.g. a 324 pixel panel gives 196 / 34 = 5 rows, and the 230 minimum gives 102
     * / 34 = 3.
     */
    private int pageSize() {
        return Math.max(1, Math.min(MAX_PAGE_SIZE, Math.max(1, (panelH() - 128) / (ROW_H + ROW_GAP))));
    }

    /**
     * The window width minus 8, clamped into 300 to 500, e.g. a 400 wide window gives 392; the 300
     * floor wins on very narrow windows, so the panel can be wider than the screen.
     */
    private int panelW() {
        return Math.max(300, Math.min(BASE_PANEL_W, Math.max(1, this.width - 8)));
    }

    private int panelH() {
        return Math.max(230, Math.min(BASE_PANEL_H, Math.max(1, this.height - 8)));
    }

    /**
     * Centres the panel but keeps a 4 pixel margin, so an oversized panel is pinned to the left or
     * top edge.
     */
    private int left() {
        return Math.max(4, (this.width - panelW()) / 2);
    }

    private int top() {
        return Math.max(4, (this.height - panelH()) / 2);
    }

    /**
     * Rounds a sine of amplitude 1.25 to an offset of -1, 0 or 1 pixel; index shifts the phase by
     * 11 ticks per step, so neighbouring rows do not move in step.
     */
    private int bob(float anim, int index) {
        return (int) Math.round(Math.sin((anim + index * 11.0F) * 0.12F) * 1.25D);
    }

    private int alpha(int rgb, int a) {
        return (Math.max(0, Math.min(255, a)) << 24) | (rgb & 0x00FFFFFF);
    }

    // Trims the text and appends ".." until it fits the given width
    private String fit(String value, int maxWidth) {
        // The loop removes one character at a time and stops at a single character, so a very
        // small width still yields one character plus the dots.
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String trimmed = value;
        while (trimmed.length() > 1 && font.width(trimmed + "..") > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + "..";
    }

    /**
     * Returns false so the game keeps running while the bag screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Closes straight back to the game instead of to parent; only Back returns to the parent
     * screen.
     */
    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreenAndShow(null);
        }
    }
}
