/*
 * A client screen for trading logs with the server. The player picks a log type they hold full
 * stacks of, picks a different log type to receive, and sets a stack count on a drawn slider.
 * Pressing a button sends a "foraging exchange" or "foraging exchange_all" command. The selection
 * lives in indices into lists rebuilt from the inventory on every call, and normalizeSelection
 * wraps those indices back into range. Buttons capture ids when built, so render rebuilds them
 * when the source list changes, and tick rebuilds them again shortly after a command is sent.
 */
package com.zenvorix.treecapitatorv2;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ForagingExchangeScreen extends Screen {
    /**
     * Upper bounds for the panel size. panelW and panelH shrink below these to fit the window,
     * less an 8-pixel margin.
     */
    private static final int BASE_PANEL_W = 560;
    private static final int BASE_PANEL_H = 340;
    private static final int BODY_PAD = 18;

    private final Screen parent;
    /**
     * Index into sourceIds(). The arrow buttons may push it below zero or past the end, and
     * floorMod wraps it back into range.
     */
    private int sourceIndex;
    private int targetIndex;
    /**
     * Number of full stacks chosen. normalizeSelection and updateSlider keep it between 1 and
     * max(1, maxStacks), so it stays 1 even when nothing is held.
     */
    private int selectedStacks = 1;
    /**
     * Tick counter. Together with partialTick it forms animT, which drives the bobbing items, the
     * arrow fade and the card sweep.
     */
    private int age;
    /**
     * Ticks left before a delayed rebuild; zero means none is pending.
     */
    private int refreshDelay;
    /**
     * Set by a left click on the slider and cleared by any mouse release; while it is set, drags
     * move the slider.
     */
    private boolean draggingSlider;
    /**
     * The source list as it was at the last build, compared every frame against the live list.
     */
    private List<String> builtSources = List.of();

    public ForagingExchangeScreen(Screen parent) {
        super(Component.literal("Foraging Exchange"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        buildWidgets();
    }

    @Override
    public void tick() {
        age++;
        if (refreshDelay > 0) {
            refreshDelay--;
            // The rebuild fires once, on the tick the countdown reaches zero.
            if (refreshDelay == 0) {
                rebuildWidgets();
            }
        }
    }

    private void buildWidgets() {
        // Normalizing first means the ids read below, and the values the button lambdas capture,
        // come from in-range indices.
        normalizeSelection();
        int panelX = left();
        int panelY = top();
        int panelWidth = panelW();
        int panelHeight = panelH();

        String source = sourceId();
        String target = targetId();
        builtSources = sourceIds();
        int maxStacks = maxStacks(source);
        // Both exchange buttons need a source, a target and at least one full stack.
        boolean canExchange = !source.isEmpty() && !target.isEmpty() && maxStacks > 0;

        if (!source.isEmpty()) {
            int leftCardX = sourceCardX();
            int rightCardX = targetCardX();
            int navY = cardY() + cardH() + 4;

            // Target indices point into a list that depends on the source, so changing the source
            // resets the target to the first entry.
            Button sourceLeft = Button.builder(Component.literal("<"), button -> {
                        sourceIndex--;
                        targetIndex = 0;
                        normalizeSelection();
                        rebuildWidgets();
                    })
                    .bounds(Math.max(panelX + 6, leftCardX - 30), navY, 24, 20)
                    .build();
            // With a single source, wrapping would land on the same entry, so the arrows are
            // disabled.
            sourceLeft.active = sourceIds().size() > 1;
            addRenderableWidget(sourceLeft);

            Button sourceRight = Button.builder(Component.literal(">"), button -> {
                        sourceIndex++;
                        targetIndex = 0;
                        normalizeSelection();
                        rebuildWidgets();
                    })
                    .bounds(Math.min(panelX + panelWidth - 30, leftCardX + cardW() + 6), navY, 24, 20)
                    .build();
            sourceRight.active = sourceIds().size() > 1;
            addRenderableWidget(sourceRight);

            Button targetLeft = Button.builder(Component.literal("<"), button -> {
                        targetIndex--;
                        normalizeSelection();
                        rebuildWidgets();
                    })
                    .bounds(Math.max(panelX + 6, rightCardX - 30), navY, 24, 20)
                    .build();
            // targetIds drops the source, so these arrows need at least three log ids before they
            // become active.
            targetLeft.active = targetIds(source).size() > 1;
            addRenderableWidget(targetLeft);

            Button targetRight = Button.builder(Component.literal(">"), button -> {
                        targetIndex++;
                        normalizeSelection();
                        rebuildWidgets();
                    })
                    .bounds(Math.min(panelX + panelWidth - 30, rightCardX + cardW() + 6), navY, 24, 20)
                    .build();
            targetRight.active = targetIds(source).size() > 1;
            addRenderableWidget(targetRight);
        }

        // source and target are captured when the widgets are built, so any selection change must
        // call rebuildWidgets (render does when the inventory changes the source list).
        // selectedStacks is a field and is read at click time.
        Button exchange = Button.builder(Component.literal("Exchange"), button ->
                        sendCommand("foraging exchange " + source + " " + target + " " + selectedStacks))
                .bounds(panelX + BODY_PAD, panelY + panelHeight - 34, panelWidth < 430 ? 76 : 86, 20)
                .tooltip(Tooltip.create(Component.literal("Exchange the selected number of full stacks")))
                .build();
        exchange.active = canExchange;
        addRenderableWidget(exchange);

        // The narrow layout, used below a panel width of 430, shortens the label and the widths.
        // The x offsets of 84 and 96 keep a gap after the Exchange button, which is 76 or 86 wide.
        Button exchangeAll = Button.builder(Component.literal(panelWidth < 430 ? "All" : "Exchange All"), button ->
                        sendCommand("foraging exchange_all " + source + " " + target))
                .bounds(panelX + BODY_PAD + (panelWidth < 430 ? 84 : 96), panelY + panelHeight - 34,
                        panelWidth < 430 ? 54 : 96, 20)
                .tooltip(Tooltip.create(Component.literal("Exchange all full stacks of the selected log")))
                .build();
        exchangeAll.active = canExchange;
        addRenderableWidget(exchangeAll);

        // Back appears only when a parent screen exists and returns to it. Done, by contrast,
        // closes every screen.
        if (parent != null) {
            addRenderableWidget(Button.builder(Component.literal("Back"), button -> minecraft.setScreenAndShow(parent))
                    .bounds(panelX + panelWidth - 154, panelY + panelHeight - 34, 68, 20)
                    .build());
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(panelX + panelWidth - 76, panelY + panelHeight - 34, 58, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        // The inventory can change between frames. If the qualifying sources now differ from those
        // at build time, the widgets are rebuilt so the captured ids match what is drawn.
        normalizeSelection();
        if (!sourceIds().equals(builtSources)) {
            rebuildWidgets();
        }

        float animT = age + partialTick;
        int panelX = left();
        int panelY = top();
        int panelWidth = panelW();

        drawShell(graphics, panelX, panelY, animT);

        String source = sourceId();
        String target = targetId();
        int maxStacks = maxStacks(source);

        // Empty state: only a hint is drawn, but super still runs so the disabled exchange buttons
        // and Back/Done render.
        if (source.isEmpty()) {
            graphics.fakeItem(new ItemStack(Items.OAK_LOG), panelX + panelWidth / 2 - 8,
                    panelY + compactY(104, 94) + bob(animT, 3));
            graphics.centeredText(font, Component.literal("Put a full stack of logs in your inventory."),
                    panelX + panelWidth / 2, panelY + compactY(154, 136), 0xFFFF7777);
            graphics.centeredText(font, Component.literal("Then trade stack-for-stack."),
                    panelX + panelWidth / 2, panelY + compactY(172, 154), 0xFFE2C59C);
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // The count is pluralised, so 1 gives "1 stack" and 3 gives "3 stacks".
        drawExchangeCard(graphics, "Exchange From", source, maxStacks + " stack" + (maxStacks == 1 ? "" : "s"),
                sourceCardX(), cardY(), mouseX, mouseY, animT, 1);
        // Offsets 1 and 4 put the two cards' bob and sweep animations out of phase.
        drawExchangeCard(graphics, "Exchange For", target, "Stack for stack",
                targetCardX(), cardY(), mouseX, mouseY, animT, 4);
        drawArrow(graphics, panelX + panelWidth / 2, panelY + compactY(125, 112), animT);

        drawSlider(graphics, maxStacks, mouseX, mouseY, animT);
        graphics.centeredText(font, Component.literal("Stacks: " + selectedStacks + " / " + Math.max(1, maxStacks)),
                panelX + panelWidth / 2, panelY + compactY(252, 225), 0xFFFFD27D);

        // The extra hint at y 270 appears only in the full-height layout.
        if (!compact()) {
            graphics.centeredText(font, Component.literal("Only full stacks exchange. Partial logs stay put."),
                    panelX + panelWidth / 2, panelY + 270, 0xFFE2C59C);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void drawShell(GuiGraphicsExtractor graphics, int x, int y, float animT) {
        ForagingTheme.drawWoodPanel(graphics, font, x, y, panelW(), panelH(), animT,
                "Foraging Exchange", "Trade logs stack-for-stack", new ItemStack(Items.CHEST));
    }

    private void drawExchangeCard(GuiGraphicsExtractor graphics, String title, String id, String detail,
                                  int x, int y, int mouseX, int mouseY, float animT, int offset) {
        int width = cardW();
        int height = cardH();
        boolean hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        ForagingTheme.drawCarvedBox(graphics, x, y, width, height, hovered, true, animT, offset);

        if (hovered) {
            // sin gives -1..1; adding 1 and halving maps it to 0..1, scaled by width-56. For a
            // 176-wide card the sweep starts between x+12 and x+132, and its 40-pixel line is
            // clipped 6 pixels before the right edge.
            int sweepX = x + 12 + (int) ((Math.sin((animT + offset * 13) * 0.08F) + 1.0D) * 0.5D
                    * Math.max(1, width - 56));
            graphics.fill(sweepX, y + 3, Math.min(sweepX + 40, x + width - 6), y + 4, 0xAAF2B565);
        }

        graphics.centeredText(font, Component.literal(title), x + width / 2, y + 10, 0xFFD1A36E);
        ForagingTheme.drawIconFrame(graphics, x + width / 2 - 22, y + 29, 44, 44, hovered);
        graphics.fakeItem(ForagingExchange.stackFor(id), x + width / 2 - 8, y + 43 + bob(animT, offset));

        // Names are trimmed to width-18, leaving about 9 pixels on each side.
        graphics.centeredText(font, Component.literal(fit(ForagingExchange.niceName(id), width - 18)),
                x + width / 2, y + height - 30, 0xFFFFF1D1);
        graphics.centeredText(font, Component.literal(fit(detail, width - 18)),
                x + width / 2, y + height - 15, 0xFFFFD27D);
    }

    private void drawArrow(GuiGraphicsExtractor graphics, int cx, int y, float animT) {
        // Alpha swings between 65 and 155 as the sine runs from -1 to 1, which makes the arrow
        // pulse.
        int alpha = 110 + (int) (Math.sin(animT * 0.10F) * 45.0D);
        graphics.centeredText(font, Component.literal("=>").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                cx, y, alpha(0xFFD27D, alpha));
        if (!compact()) {
            graphics.fakeItem(new ItemStack(Items.CHEST), cx - 8, y + 19 + bob(animT, 7));
        }
    }

    private void drawSlider(GuiGraphicsExtractor graphics, int maxStacks, int mouseX, int mouseY, float animT) {
        int x = sliderX();
        int y = sliderY();
        int width = sliderW();
        // The hover zone reaches 8 pixels above and 16 below the 8-pixel track, so it covers the
        // knob.
        boolean hovered = mouseX >= x && mouseY >= y - 8 && mouseX < x + width && mouseY < y + 16;

        graphics.text(font, Component.literal("How many stacks?"), x, y - 18, 0xFFD1A36E);
        graphics.fillGradient(x, y, x + width, y + 8, 0x88200F06, 0x66351F0D);
        // The fill maps counts 1..max onto 0..width. For width 360, max 5 and selected 3, that
        // gives 360*2/4 = 180; with max of 1 or less the bar is full.
        int fill = maxStacks <= 1 ? width : (int) Math.round((double) width * (selectedStacks - 1) / (maxStacks - 1));
        graphics.fill(x, y, x + fill, y + 8, 0xFF9FEE7C);
        graphics.outline(x, y, width, 8, hovered || draggingSlider ? 0x99D59A53 : 0x665F3A1A);
        int knobX = x + fill;
        // The knob is 9 wide around knobX (-4 to +5) and 19 tall, overhanging the track.
        graphics.fill(knobX - 4, y - 5, knobX + 5, y + 14, hovered || draggingSlider ? 0xFFFFD27D : 0xFFE2C59C);
        graphics.outline(knobX - 4, y - 5, 9, 19, 0x88452A12);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so a button lying over the slider area keeps its click.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // Only the left button (0) starts a drag, and it sets the value at the click position at
        // once.
        if (event.button() == 0 && overSlider(event.x(), event.y())) {
            draggingSlider = true;
            updateSlider(event.x());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double offsetX, double offsetY) {
        // Once dragging, movement anywhere on screen is accepted; updateSlider clamps the x
        // position.
        if (draggingSlider) {
            updateSlider(event.x());
            return true;
        }
        return super.mouseDragged(event, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Cleared on any release before super runs, so a drag never outlives the mouse button.
        draggingSlider = false;
        return super.mouseReleased(event);
    }

    private boolean overSlider(double mouseX, double mouseY) {
        int x = sliderX();
        int y = sliderY();
        // The click zone runs from 8 above to 18 below, slightly taller than the hover zone drawn
        // in drawSlider.
        return mouseX >= x && mouseX < x + sliderW() && mouseY >= y - 8 && mouseY < y + 18;
    }

    private void updateSlider(double mouseX) {
        int max = Math.max(1, maxStacks(sourceId()));
        if (max <= 1) {
            selectedStacks = 1;
            return;
        }
        double percent = (mouseX - sliderX()) / sliderW();
        percent = Math.max(0.0D, Math.min(1.0D, percent));
        // This is the inverse of the fill mapping. With max 5 and the cursor at 60%, the result is
        // 1 + round(2.4) = 3. The outer clamp keeps the value in 1..max.
        selectedStacks = Math.max(1, Math.min(max, 1 + (int) Math.round(percent * (max - 1))));
    }

    private void normalizeSelection() {
        List<String> sources = sourceIds();
        if (sources.isEmpty()) {
            sourceIndex = 0;
            targetIndex = 0;
            selectedStacks = 1;
            return;
        }
        // floorMod wraps both ways: with 3 sources, -1 becomes 2 and 3 becomes 0.
        sourceIndex = Math.floorMod(sourceIndex, sources.size());
        List<String> targets = targetIds(sources.get(sourceIndex));
        targetIndex = targets.isEmpty() ? 0 : Math.floorMod(targetIndex, targets.size());
        selectedStacks = Math.max(1, Math.min(selectedStacks, Math.max(1, maxStacks(sources.get(sourceIndex)))));
    }

    private List<String> sourceIds() {
        List<String> out = new ArrayList<>();
        // Without a player the list is empty, so the screen shows its empty state.
        if (minecraft == null || minecraft.player == null) return out;
        for (String id : ForagingExchange.logIds()) {
            // A log qualifies only with at least one full stack, and the order follows logIds,
            // which the indices rely on.
            if (ForagingExchange.fullStacksInInventory(minecraft.player, id) > 0) out.add(id);
        }
        return out;
    }

    private List<String> targetIds(String source) {
        List<String> out = new ArrayList<>();
        for (String id : ForagingExchange.logIds()) {
            // With an empty source nothing is excluded, so every log id is returned.
            if (!id.equals(source)) out.add(id);
        }
        return out;
    }

    private String sourceId() {
        List<String> sources = sourceIds();
        if (sources.isEmpty()) return "";
        // The wrapped index is written back, so this getter also changes sourceIndex.
        sourceIndex = Math.floorMod(sourceIndex, sources.size());
        return sources.get(sourceIndex);
    }

    private String targetId() {
        String source = sourceId();
        List<String> targets = targetIds(source);
        if (targets.isEmpty()) return "";
        targetIndex = Math.floorMod(targetIndex, targets.size());
        return targets.get(targetIndex);
    }

    private int maxStacks(String id) {
        // Returns zero for an empty id or a missing player, which disables exchanging.
        if (id.isEmpty() || minecraft == null || minecraft.player == null) return 0;
        return ForagingExchange.fullStacksInInventory(minecraft.player, id);
    }

    private void sendCommand(String command) {
        Minecraft client = Minecraft.getInstance();
        // Without a connection nothing is sent and no refresh is scheduled.
        if (client.getConnection() != null) {
            client.getConnection().sendCommand(command);
            // rebuild the widgets a few ticks later so the counts follow the inventory change
            refreshDelay = 10;
        }
    }

    private int panelW() {
        // For a window 400 wide this is min(560, 392) = 392. The inner and outer max(1) keep tiny
        // windows from producing zero or negative sizes.
        return Math.max(1, Math.min(BASE_PANEL_W, Math.max(1, width - 8)));
    }

    private int panelH() {
        return Math.max(1, Math.min(BASE_PANEL_H, Math.max(1, height - 8)));
    }

    private int left() {
        // Centred, but never closer than 4 pixels to the window edge.
        return Math.max(4, (width - panelW()) / 2);
    }

    private int top() {
        return Math.max(4, (height - panelH()) / 2);
    }

    private boolean compact() {
        // Compact mode starts when the window is under 328 tall, because panelH is height-8.
        return panelH() < 320;
    }

    private int compactY(int normal, int compact) {
        return compact() ? compact : normal;
    }

    private int cardW() {
        // For panelW 560, (560-36-24)/2 = 250, capped at 176; for panelW 300 this gives exactly
        // 120.
        return Math.max(120, Math.min(176, (panelW() - BODY_PAD * 2 - 24) / 2));
    }

    private int cardH() {
        return compact() ? 102 : 112;
    }

    private int cardGap() {
        // For panelW 560 with cards 176 wide, 560-36-352 = 172, capped at 96.
        return Math.max(12, Math.min(96, panelW() - BODY_PAD * 2 - cardW() * 2));
    }

    private int cardY() {
        return top() + compactY(74, 62);
    }

    private int sourceCardX() {
        // The two cards sit symmetrically about the panel centre, half the gap on each side.
        return left() + panelW() / 2 - cardW() - cardGap() / 2;
    }

    private int targetCardX() {
        return left() + panelW() / 2 + cardGap() / 2;
    }

    private int sliderX() {
        return left() + (panelW() - sliderW()) / 2;
    }

    private int sliderY() {
        return top() + compactY(226, 203);
    }

    private int sliderW() {
        // Leaves 96 pixels of margin, but the 140 floor can be wider than a very narrow panel.
        return Math.max(140, Math.min(360, panelW() - 96));
    }

    private int bob(float animT, int offset) {
        // The amplitude is 1.25, so after rounding the offset is -1, 0 or 1 pixels; offset*11
        // shifts the phase.
        return (int) Math.round(Math.sin((animT + offset * 11.0F) * 0.12F) * 1.25D);
    }

    private int alpha(int color, int alpha) {
        int a = Math.max(0, Math.min(255, alpha));
        // The colour's own alpha byte is masked off and replaced by the clamped value.
        return (a << 24) | (color & 0x00FFFFFF);
    }

    private String fit(String string, int maxWidth) {
        if (font.width(string) <= maxWidth) return string;
        String trimmed = string;
        // Characters are dropped from the end until text plus ".." fits. At least one character is
        // kept, so very small widths can still overflow.
        while (trimmed.length() > 1 && font.width(trimmed + "..") > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + "..";
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while this screen is open.
        return false;
    }

    @Override
    public void onClose() {
        // Closes to no screen rather than to the parent.
        if (minecraft != null) {
            minecraft.setScreenAndShow(null);
        }
    }
}
