/*
 * Builds a client-side screen for the held axe, showing its stats, four upgrade cards, four
 * ability cards and a footer of action buttons inside a scrollable panel. Layout is computed from
 * the window size: one or two card columns, a one-row or two-row footer, and a content height that
 * may exceed the panel and drives scrolling. Buttons are real widgets rebuilt from scratch
 * whenever the scroll offset changes or a few ticks after a command is sent, while cards and text
 * are redrawn every frame from the same layout helpers. State changes go to the server as
 * "foraging ..." commands, and the screen only reads the axe's data back through ForagingData.
 */
package com.zenvorix.treecapitatorv2;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ForagingProgressionScreen extends Screen {
    /**
     * Upper bounds for the panel size; panelW() and panelH() shrink below these on small windows.
     */
    private static final int BASE_PANEL_W = 560;
    private static final int BASE_PANEL_H = 374;
    /**
     * Height of the fixed header; the scrollable body and its clip area start this far below the
     * panel top.
     */
    private static final int HEADER_H = 58;
    private static final int BODY_PAD = 18;

    /**
     * Row pitch for upgrade cards is CARD_H + CARD_GAP = 54 px, and for ability cards FEATURE_H +
     * FEATURE_GAP = 50 px.
     */
    private static final int CARD_H = 44;
    private static final int CARD_GAP = 10;
    private static final int FEATURE_H = 42;
    private static final int FEATURE_GAP = 8;

    /**
     * Array index fixes each card's grid slot (column index % columns(), row index / columns()),
     * and each id is also sent verbatim in "foraging upgrade <id>" or "foraging toggle <id>".
     */
    private static final String[] UPGRADE_IDS = {"speed", "foragingxp", "durability", "woodmultiplier"};
    private static final String[] FEATURE_IDS = {"treecapitator", "autoreplant", "gianttree", "stripunstrip"};

    /**
     * Tick counter that, with partialTick, drives the bob and theme animations.
     */
    private int age;
    /**
     * Ticks left before widgets are rebuilt after a command; zero means no rebuild is pending.
     */
    private int refreshDelay;
    /**
     * Pixels the content is shifted up, kept within 0..maxScroll() by clampScroll().
     */
    private int scrollOffset;

    public ForagingProgressionScreen() {
        super(Component.literal("Foraging Progression"));
    }

    @Override
    protected void init() {
        // A resize can shrink maxScroll(), so the offset is clamped before widgets are positioned.
        clampScroll();
        buildWidgets();
    }

    @Override
    public void tick() {
        age++;
        // The pre-decrement fires the rebuild exactly once, on the tick the counter reaches zero,
        // so button states pick up the server's changes.
        if (refreshDelay > 0 && --refreshDelay == 0) {
            rebuildWidgets();
        }
    }

    /**
     * Positions here must match the card positions in extractRenderState, since both use
     * contentTop(), columnX() and row(); buttons sit at fixed offsets inside the drawn cards.
     */
    private void buildWidgets() {
        clampScroll();
        ItemStack axe = heldAxe();
        int x = left();
        int y = contentTop();
        int panelW = panelW();
        int cardW = cardW();
        boolean hasAxe = ForagingData.isAxe(axe);

        if (hasAxe) {
            // 118 px below the content top is where the first upgrade card row is drawn as well.
            int upgradeY = y + 118;

            for (int i = 0; i < UPGRADE_IDS.length; i++) {
                int cx = columnX(x, i);
                int cy = upgradeY + row(i) * (CARD_H + CARD_GAP);
                // The 76 px button starts 84 px from the card's right edge, leaving an 8 px
                // margin, and sits 22 px down in the 44 px card.
                addUpgradeButton(axe, UPGRADE_IDS[i], cx + cardW - 84, cy + 22);
            }

            int featureY = y + featureCardY();

            for (int i = 0; i < FEATURE_IDS.length; i++) {
                int cx = columnX(x, i);
                int cy = featureY + row(i) * (FEATURE_H + FEATURE_GAP);
                // The 70 px ability button likewise keeps an 8 px right margin inside its card.
                addFeatureButton(axe, FEATURE_IDS[i], cx + cardW - 78, cy + 22);
            }
        }

        // Footer sits 30 px above the content bottom, or 54 px in the compact layout to fit a
        // second button row 28 px lower.
        int footerY = y + contentH() - (compactFooter() ? 54 : 30);
        int repairW = panelW < 430 ? 62 : 70;
        int bagW = panelW < 430 ? 78 : 96;
        int exchangeW = panelW < 430 ? 76 : 86;
        int hudW = panelW < 430 ? 90 : 116;

        // Compact footer: repair, bag and exchange on the first row, then HUD on the left and Done
        // on the right of a second row; repair is left out when no axe is held, shifting the
        // others left.
        if (compactFooter()) {
            int cursorX = x + BODY_PAD;

            if (hasAxe) {
                addRepairButton(axe, cursorX, footerY, repairW);
                cursorX += repairW + 8;
            }

            addBagButton(cursorX, footerY, bagW);
            cursorX += bagW + 8;
            addExchangeButton(cursorX, footerY, exchangeW);

            addHudButton(x + BODY_PAD, footerY + 28, hudW);
            addDoneButton(x + panelW - 18 - 58, footerY + 28);
        } else {
            int cursorX = x + BODY_PAD;

            if (hasAxe) {
                addRepairButton(axe, cursorX, footerY, repairW);
                cursorX += repairW + 10;
            }

            addBagButton(cursorX, footerY, bagW);
            cursorX += bagW + 10;
            addExchangeButton(cursorX, footerY, exchangeW);
            // Wide footer keeps one row, with Done inset 18 px from the right edge and HUD 8 px to
            // its left.
            addHudButton(x + panelW - 18 - 58 - hudW - 8, footerY, hudW);
            addDoneButton(x + panelW - 18 - 58, footerY);
        }
    }

    private void addRepairButton(ItemStack axe, int x, int y, int w) {
        Button repair = Button.builder(Component.literal("Repair"), button -> sendCommand("foraging repair"))
                .bounds(x, y, w, 20)
                .tooltip(Tooltip.create(Component.literal("Repair held axe for " + ForagingData.REPAIR_COST + " Foraging XP")))
                .build();

        // Only enabled when the axe can take damage, has some damage, and has enough spendable XP
        // to pay the repair cost.
        repair.active = axe.isDamageableItem()
                && axe.getDamageValue() > 0
                && ForagingData.getSpendableXp(axe) >= ForagingData.REPAIR_COST;

        addBodyWidget(repair);
    }

    private void addBagButton(int x, int y, int w) {
        String label = panelW() < 430 ? "Bag" : "Foraging Bag";

        // The current screen is handed to the bag screen's constructor.
        addBodyWidget(Button.builder(Component.literal(label), button -> minecraft.setScreenAndShow(new ForagingSackScreen(this)))
                .bounds(x, y, w, 20)
                .tooltip(Tooltip.create(Component.literal("Open your unlimited Foraging Bag")))
                .build());
    }

    private void addExchangeButton(int x, int y, int w) {
        addBodyWidget(Button.builder(
                        Component.literal("Exchange"),
                        button -> minecraft.setScreenAndShow(new ForagingExchangeScreen(this))
                )
                .bounds(x, y, w, 20)
                .tooltip(Tooltip.create(Component.literal("Exchange full stacks of logs for another log type")))
                .build());
    }

    private void addHudButton(int x, int y, int w) {
        // The label is updated in place after cycling, so this button needs no widget rebuild.
        addBodyWidget(Button.builder(Component.literal(hudButtonLabel()), button -> {
                    ForagingProgressionClient.cycleHudMode();
                    button.setMessage(Component.literal(hudButtonLabel()));
                })
                .bounds(x, y, w, 20)
                .tooltip(Tooltip.create(Component.literal("Cycle the Foraging HUD visibility mode")))
                .build());
    }

    private void addDoneButton(int x, int y) {
        addBodyWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(x, y, 58, 20)
                .build());
    }

    private void addUpgradeButton(ItemStack axe, String id, int x, int y) {
        int cost = ForagingData.nextCost(axe, id);
        int level = ForagingData.getLevel(axe, ForagingData.levelKey(id));
        int max = ForagingData.maxLevel(id);

        Button button = Button.builder(
                        Component.literal(level < max && cost >= 0 ? "Upgrade" : "MAX"),
                        b -> sendCommand("foraging upgrade " + id)
                )
                .bounds(x, y, 76, 18)
                .tooltip(Tooltip.create(Component.literal(cost > 0 ? "Cost: " + cost + " Foraging XP" : "Already maxed")))
                .build();

        // Label, tooltip and active state each read the level, cost and spendable XP fetched
        // above; a click sends the upgrade command and waits for the delayed rebuild to show the
        // result.
        button.active = level < max && cost > 0 && ForagingData.getSpendableXp(axe) >= cost;
        addBodyWidget(button);
    }

    private void addFeatureButton(ItemStack axe, String id, int x, int y) {
        boolean unlocked = ForagingData.isFeatureUnlocked(axe, id);
        boolean enabled = ForagingData.isFeatureEnabled(axe, id);
        int cost = ForagingData.unlockCost(id);

        // A locked ability offers "Unlock" and sends the upgrade command; an unlocked one toggles
        // between Enable and Disable.
        String label = unlocked
                ? enabled ? "Disable" : "Enable"
                : "Unlock";

        String command = unlocked
                ? "foraging toggle " + id
                : "foraging upgrade " + id;

        Button button = Button.builder(Component.literal(label), b -> sendCommand(command))
                .bounds(x, y, 70, 18)
                .tooltip(Tooltip.create(Component.literal(
                        unlocked
                                ? "Toggle " + ForagingData.displayName(id)
                                : "Cost: " + cost + " Foraging XP"
                )))
                .build();

        // Unlocked abilities can always be toggled; locked ones need spendable XP at least equal
        // to the unlock cost.
        button.active = unlocked || ForagingData.getSpendableXp(axe) >= cost;
        addBodyWidget(button);
    }

    // Widgets scrolled outside the panel body are hidden so they cannot be clicked.
    private <T extends AbstractWidget> T addBodyWidget(T widget) {
        // Visibility is computed once per build from the already-scrolled position, which is why a
        // scroll change triggers rebuildWidgets().
        widget.visible = widget.getBottom() > bodyTop() && widget.getY() < bodyBottom();
        return addRenderableWidget(widget);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Clamped every frame too, in case the window size changed since the last build.
        clampScroll();

        extractTransparentBackground(graphics);
        float anim = age + partialTick;

        int x = left();
        int y = top();
        int contentY = contentTop();

        drawShell(graphics, x, y, anim);

        // Clips cards and widgets to the body below the header, so scrolled content cannot draw
        // over the title area.
        graphics.enableScissor(x + 1, bodyTop(), x + panelW() - 1, bodyBottom());

        ItemStack axe = heldAxe();

        // With no axe held, only a hint is shown; the footer's bag, exchange, HUD and Done buttons
        // still exist because buildWidgets adds them regardless.
        if (!ForagingData.isAxe(axe)) {
            graphics.fakeItem(new ItemStack(Items.IRON_AXE), x + panelW() / 2 - 8, contentY + 124 + bob(anim, 0));
            graphics.centeredText(font, Component.literal("Hold the axe you want to upgrade."), x + panelW() / 2, contentY + 158, 0xFFFF7777);
            graphics.centeredText(font, Component.literal("Each axe has its own XP and upgrades."), x + panelW() / 2, contentY + 174, 0xFFE2C59C);
            graphics.centeredText(font, Component.literal("Foraging Bag can still be opened below."), x + panelW() / 2, contentY + 190, 0xFFD1A36E);
            graphics.disableScissor();
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            drawScrollBar(graphics, x, y);
            return;
        }

        drawStats(graphics, axe, x, contentY, anim);

        // The trailing numbers are animation phase offsets, continued by the card indices below.
        ForagingTheme.drawSectionLabel(graphics, font, x + 18, contentY + 104, "Axe Upgrades", anim, 1);
        int upgradeY = contentY + 118;
        int cardW = cardW();

        for (int i = 0; i < UPGRADE_IDS.length; i++) {
            int cx = columnX(x, i);
            int cy = upgradeY + row(i) * (CARD_H + CARD_GAP);
            drawUpgradeCard(graphics, axe, UPGRADE_IDS[i], cx, cy, cardW, mouseX, mouseY, anim, i);
        }

        ForagingTheme.drawSectionLabel(graphics, font, x + 18, contentY + featureLabelY(), "Axe Abilities", anim, 4);
        int featureY = contentY + featureCardY();

        for (int i = 0; i < FEATURE_IDS.length; i++) {
            int cx = columnX(x, i);
            int cy = featureY + row(i) * (FEATURE_H + FEATURE_GAP);
            // Index i + 5 keeps the ability cards' animation phase apart from the upgrade cards'
            // 0..3.
            drawFeatureCard(graphics, axe, FEATURE_IDS[i], cx, cy, cardW, mouseX, mouseY, anim, i + 5);
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.disableScissor();
        drawScrollBar(graphics, x, y);
    }

    private void drawShell(GuiGraphicsExtractor graphics, int x, int y, float anim) {
        ForagingTheme.drawWoodPanel(
                graphics,
                font,
                x,
                y,
                panelW(),
                panelH(),
                anim,
                "Foraging Progression",
                "Per-axe wood mastery",
                new ItemStack(Items.DIAMOND_AXE)
        );
    }

    private void drawStats(GuiGraphicsExtractor graphics, ItemStack axe, int x, int y, float anim) {
        int durabilityLeft = axe.isDamageableItem()
                ? Math.max(0, axe.getMaxDamage() - axe.getDamageValue())
                : 0;

        int innerW = panelW() - BODY_PAD * 2;
        int gap = 10;
        // Worked widths for a 560 px panel: inner 524, axe 230, XP 125, durability 524 - 230 - 125
        // - 20 = 149.
        int axeW = Math.max(130, innerW * 44 / 100);
        int xpW = Math.max(88, innerW * 24 / 100);
        int durW = innerW - axeW - xpW - gap * 2;

        // Narrow panels: fall back to three equal columns.
        if (durW < 82) {
            // For a 300 px panel the first pass gives durability only 26 px, so all three become
            // 104, 104 and max(72, 36) = 72.
            axeW = Math.max(104, (innerW - gap * 2) / 3);
            xpW = axeW;
            durW = Math.max(72, innerW - axeW - xpW - gap * 2);
        }

        int statX = x + BODY_PAD;

        drawStatCard(
                graphics,
                statX,
                y + 62,
                axeW,
                38,
                new ItemStack(axe.getItem()),
                "Axe",
                fit(axe.getHoverName().getString(), Math.max(32, axeW - 42)),
                0xFFFFE0A3,
                anim,
                0
        );

        drawStatCard(
                graphics,
                statX + axeW + gap,
                y + 62,
                xpW,
                38,
                new ItemStack(Items.EXPERIENCE_BOTTLE),
                "XP",
                String.valueOf(ForagingData.getSpendableXp(axe)),
                0xFF9FEE7C,
                anim,
                2
        );

        drawStatCard(
                graphics,
                statX + axeW + xpW + gap * 2,
                y + 62,
                durW,
                38,
                new ItemStack(Items.ANVIL),
                "Durability",
                durabilityLeft + "/" + axe.getMaxDamage(),
                durabilityColor(axe),
                anim,
                4
        );
    }

    private void drawStatCard(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int w,
            int h,
            ItemStack icon,
            String title,
            String value,
            int valueColor,
            float anim,
            int offset
    ) {
        ForagingTheme.drawCarvedBox(graphics, x, y, w, h, false, true, anim, offset);
        drawIcon(graphics, icon, x + 8, y + 11, anim, offset, true);

        graphics.text(
                font,
                Component.literal(fit(title, Math.max(20, w - 42))),
                x + 32,
                y + 6,
                0xFFD1A36E
        );

        graphics.text(
                font,
                Component.literal(fit(value, Math.max(20, w - 42))),
                x + 32,
                y + 21,
                valueColor
        );
    }

    private void drawUpgradeCard(
            GuiGraphicsExtractor graphics,
            ItemStack axe,
            String id,
            int x,
            int y,
            int w,
            int mouseX,
            int mouseY,
            float anim,
            int index
    ) {
        int level = ForagingData.getLevel(axe, ForagingData.levelKey(id));
        int max = ForagingData.maxLevel(id);
        int cost = ForagingData.nextCost(axe, id);
        boolean hover = inBounds(mouseX, mouseY, x, y, w, CARD_H);
        boolean maxed = level >= max;

        // A card is highlighted once it has at least one level, and framed as hovered when the
        // mouse is over it.
        ForagingTheme.drawCarvedBox(graphics, x, y, w, CARD_H, hover, level > 0 || maxed, anim, index);
        drawIcon(graphics, upgradeIcon(id), x + 10, y + 14, anim, index, level > 0 || hover);

        int rightTextW = 82;

        // Reserving 126 px keeps the name and value text clear of the cost label and button on the
        // right.
        graphics.text(
                font,
                Component.literal(fit(display(id), Math.max(20, w - 126))),
                x + 38,
                y + 5,
                0xFFFFF1D1
        );

        graphics.text(
                font,
                Component.literal(fit(value(axe, id) + "  " + level + "/" + max, Math.max(20, w - 126))),
                x + 38,
                y + 20,
                0xFFFFD27D
        );

        // The cost label starts 82 px from the right edge, above the button.
        graphics.text(
                font,
                Component.literal(cost > 0 ? cost + " XP" : "Maxed"),
                x + w - rightTextW,
                y + 5,
                cost > 0 ? 0xFF9FEE7C : 0xFFB18B5B
        );

        // The bar is 132 px narrower than the card so it ends before the button column.
        drawLevelBar(
                graphics,
                x + 38,
                y + CARD_H - 8,
                Math.max(0, w - 132),
                level,
                max
        );
    }

    private void drawFeatureCard(
            GuiGraphicsExtractor graphics,
            ItemStack axe,
            String id,
            int x,
            int y,
            int w,
            int mouseX,
            int mouseY,
            float anim,
            int index
    ) {
        boolean unlocked = ForagingData.isFeatureUnlocked(axe, id);
        boolean enabled = ForagingData.isFeatureEnabled(axe, id);
        boolean hover = inBounds(mouseX, mouseY, x, y, w, FEATURE_H);

        ForagingTheme.drawCarvedBox(graphics, x, y, w, FEATURE_H, hover, enabled, anim, index);
        drawIcon(graphics, featureIcon(id), x + 10, y + 13, anim, index, enabled || hover);

        graphics.text(
                font,
                Component.literal(fit(ForagingData.displayName(id), Math.max(20, w - 118))),
                x + 38,
                y + 5,
                0xFFFFF1D1
        );

        // Status text reads ON or OFF once unlocked and LOCK before, each with its own color.
        String sub = unlocked ? (enabled ? "ON" : "OFF") : "LOCK";
        int color = unlocked
                ? (enabled ? 0xFF9FEE7C : 0xFFFF7777)
                : 0xFFFFD27D;

        graphics.text(font, Component.literal(sub), x + 38, y + 22, color);
    }

    private void drawIcon(
            GuiGraphicsExtractor graphics,
            ItemStack stack,
            int x,
            int y,
            float anim,
            int offset,
            boolean animated
    ) {
        // Only animated icons bob; others stay at the given position.
        int bob = animated ? bob(anim, offset) : 0;

        ForagingTheme.drawIconFrame(graphics, x - 4, y - 4, 24, 24, animated);
        graphics.fakeItem(stack, x, y + bob);
    }

    private void drawLevelBar(GuiGraphicsExtractor graphics, int x, int y, int w, int level, int max) {
        graphics.fill(x, y, x + w, y + 4, 0x66170903);

        // Fill is the level share of the width, capped at full: w = 100, level 3, max 5 gives
        // round(100 * 3 / 5) = 60 px; max of zero or less draws only the track.
        int filled = max <= 0
                ? 0
                : (int) Math.round(w * Math.min((double) max, level) / max);

        if (filled > 0) {
            graphics.fill(x, y, x + filled, y + 4, 0xFF9FEE7C);
        }
    }

    private void drawScrollBar(GuiGraphicsExtractor graphics, int x, int y) {
        int maxScroll = maxScroll();

        // No bar is drawn when the content fits the panel.
        if (maxScroll <= 0) {
            return;
        }

        int trackTop = y + HEADER_H + 4;
        int trackBottom = y + panelH() - 6;
        int trackH = Math.max(12, trackBottom - trackTop);
        // The thumb is scaled by visible height over content height: for a 374 px panel and 398 px
        // content, trackH 306 gives thumbH 306 * 374 / 398 = 287.
        int thumbH = Math.max(18, trackH * panelH() / contentH());
        // Thumb travels the leftover track in proportion to the offset: with maxScroll 24, offset
        // 12 puts it (306 - 287) * 12 / 24 = 9 px below the track top.
        int thumbY = trackTop + (trackH - thumbH) * scrollOffset / maxScroll;
        int trackX = x + panelW() - 7;

        graphics.fill(trackX, trackTop, trackX + 3, trackBottom, 0x55351F0D);
        graphics.fill(trackX - 1, thumbY, trackX + 4, thumbY + thumbH, 0xCC9FEE7C);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = maxScroll();

        if (maxScroll <= 0) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        int old = scrollOffset;
        // Each wheel step moves 28 px, and scrolling up (positive scrollY) lowers the offset; one
        // step up from 10 clamps to 0.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) Math.round(scrollY * 28)));

        if (old != scrollOffset) {
            // Widget positions and visibility are baked in at build time, so they must be rebuilt
            // to follow the new offset.
            rebuildWidgets();
            return true;
        }

        // At either end the offset does not change, so the event is passed on to the parent
        // screen.
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // Sends the command and schedules a widget rebuild once the server has had time to respond.
    private void sendCommand(String command) {
        Minecraft client = Minecraft.getInstance();

        // Without a connection nothing is sent and no rebuild is scheduled.
        if (client.getConnection() != null) {
            client.getConnection().sendCommand(command);
            // Eight ticks is the wait before the buttons are rebuilt with the updated axe data.
            refreshDelay = 8;
        }
    }

    private ItemStack heldAxe() {
        // Returns the empty stack before the screen has a client or player, which isAxe then
        // rejects.
        if (minecraft == null || minecraft.player == null) {
            return ItemStack.EMPTY;
        }

        ItemStack main = minecraft.player.getItemInHand(InteractionHand.MAIN_HAND);

        if (ForagingData.isAxe(main)) {
            return main;
        }

        ItemStack off = minecraft.player.getItemInHand(InteractionHand.OFF_HAND);

        // The main hand wins when both hands hold axes; if neither does, the non-axe main-hand
        // stack comes back and callers treat it as no axe.
        return ForagingData.isAxe(off) ? off : main;
    }

    private ItemStack upgradeIcon(String id) {
        return switch (id) {
            case "speed" -> new ItemStack(Items.GOLDEN_AXE);
            case "foragingxp" -> new ItemStack(Items.EXPERIENCE_BOTTLE);
            case "durability" -> new ItemStack(Items.ANVIL);
            case "woodmultiplier" -> new ItemStack(Items.OAK_LOG);
            default -> new ItemStack(Items.IRON_AXE);
        };
    }

    private ItemStack featureIcon(String id) {
        return switch (id) {
            case "treecapitator" -> new ItemStack(Items.DIAMOND_AXE);
            case "autoreplant" -> new ItemStack(Items.OAK_SAPLING);
            case "gianttree" -> new ItemStack(Items.BONE_MEAL);
            // Any id without its own case, such as the strip ability, gets the iron axe icon.
            default -> new ItemStack(Items.IRON_AXE);
        };
    }

    private String display(String id) {
        return switch (id) {
            case "foragingxp" -> "Foraging XP Boost";
            case "woodmultiplier" -> "Wood Multiplier";
            // Two ids get longer card titles here; the rest use ForagingData's display name.
            default -> ForagingData.displayName(id);
        };
    }

    private String value(ItemStack axe, String id) {
        return switch (id) {
            case "speed" -> "x" + ForagingData.speedMultiplier(axe);
            case "foragingxp" -> "x" + ForagingData.foragingXpMultiplier(axe);
            case "durability" -> "x" + ForagingData.durabilityMultiplier(axe);
            case "woodmultiplier" -> "x" + ForagingData.woodMultiplier(axe);
            default -> "";
        };
    }

    private int durabilityColor(ItemStack axe) {
        if (!axe.isDamageableItem()) {
            return 0xFF9FEE7C;
        }

        // Ratio is remaining durability: 150 damage on a 250 max gives 1 - 0.6 = 0.4, which falls
        // in the middle band; Math.max avoids division by zero.
        double ratio = 1.0D - ((double) axe.getDamageValue() / Math.max(1.0D, axe.getMaxDamage()));

        if (ratio > 0.55D) {
            return 0xFF9FEE7C;
        }

        if (ratio > 0.25D) {
            return 0xFFFFD27D;
        }

        return 0xFFFF7777;
    }

    private int panelW() {
        // Leaves a 4 px margin on each side of the window, capped at 560 and never below 1.
        return Math.max(1, Math.min(BASE_PANEL_W, Math.max(1, width - 8)));
    }

    private int panelH() {
        return Math.max(1, Math.min(BASE_PANEL_H, Math.max(1, height - 8)));
    }

    private int contentH() {
        // Content height never falls below the base panel height; for a 560 px panel footerY() is
        // 354, so content is max(374, 354 + 44) = 398 and maxScroll() is 24 at full panel height.
        return Math.max(BASE_PANEL_H, footerY() + (compactFooter() ? 72 : 44));
    }

    private int footerY() {
        // Sum of the ability rows minus the trailing gap, plus 28 px spacing: two rows give 234 +
        // 100 - 8 + 28 = 354.
        return featureCardY() + rowsFor(FEATURE_IDS.length) * (FEATURE_H + FEATURE_GAP) - FEATURE_GAP + 28;
    }

    private int maxScroll() {
        return Math.max(0, contentH() - panelH());
    }

    private void clampScroll() {
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
    }

    private int columns() {
        // Two card columns need a panel at least 430 px wide; the same threshold shortens several
        // button labels.
        return panelW() >= 430 ? 2 : 1;
    }

    private int row(int index) {
        return index / columns();
    }

    private int rowsFor(int count) {
        // Ceiling division: four cards in two columns need (4 + 1) / 2 = 2 rows, and in one column
        // 4 rows.
        return (count + columns() - 1) / columns();
    }

    private int columnX(int panelX, int index) {
        // Column stride is card width plus 12 px, so on a 560 px panel the second column starts at
        // 18 + 268 = 286 and ends 18 px from the right edge.
        return panelX + BODY_PAD + (index % columns()) * (cardW() + CARD_GAP + 2);
    }

    private int cardW() {
        // Two columns share the inner width minus a 12 px gutter: (560 - 36 - 12) / 2 = 256.
        return columns() == 1
                ? panelW() - BODY_PAD * 2
                : (panelW() - BODY_PAD * 2 - 12) / 2;
    }

    private boolean compactFooter() {
        // Below 500 px the footer uses two rows, which also adds height through contentH().
        return panelW() < 500;
    }

    private int featureLabelY() {
        // Label goes 4 px below the last upgrade row: two rows give 118 + 108 - 10 + 4 = 220, and
        // ability cards start 14 px lower at 234.
        return 118 + rowsFor(UPGRADE_IDS.length) * (CARD_H + CARD_GAP) - CARD_GAP + 4;
    }

    private int featureCardY() {
        return featureLabelY() + 14;
    }

    private int bodyTop() {
        return top() + HEADER_H;
    }

    private int bodyBottom() {
        return top() + panelH() - 1;
    }

    private int contentTop() {
        // Every content position is measured from here, so scrolling moves cards and buttons up
        // together while the header stays fixed.
        return top() - scrollOffset;
    }

    private int left() {
        // Centers the panel but keeps it at least 4 px from the window edge.
        return Math.max(4, (width - panelW()) / 2);
    }

    private int top() {
        return Math.max(4, (height - panelH()) / 2);
    }

    private int bob(float anim, int offset) {
        // A sine wave of amplitude 1.25 rounded to whole pixels, so icons move between -1 and 1;
        // each offset step shifts the phase by 11 ticks.
        return (int) Math.round(Math.sin((anim + offset * 11.0F) * 0.12F) * 1.25D);
    }

    private boolean inBounds(int mouseX, int mouseY, int x, int y, int w, int h) {
        // Right and bottom edges are exclusive, matching how fills of width w are drawn.
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    private String fit(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }

        String trimmed = text;

        // Drops one character at a time until the text plus ".." fits, always keeping at least one
        // character, so very narrow widths can still overflow.
        while (trimmed.length() > 1 && font.width(trimmed + "..") > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }

        return trimmed + "..";
    }

    private String hudButtonLabel() {
        String mode = ForagingProgressionClient.hudModeDisplayName();

        // On narrow panels the three known mode names are shortened; any other mode keeps its full
        // name.
        if (panelW() < 430) {
            if ("Always On".equals(mode)) {
                return "HUD: On";
            }

            if ("Auto Hide".equals(mode)) {
                return "HUD: Auto";
            }

            if ("Hidden".equals(mode)) {
                return "HUD: Off";
            }
        }

        return "HUD: " + mode;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    @Override
    public void onClose() {
        // Setting no screen closes this one and returns control to the game.
        if (minecraft != null) {
            minecraft.setScreenAndShow(null);
        }
    }
}
