/*
 * Static drawing helpers paint a wood-and-leaf GUI style: a framed panel with a title, carved
 * boxes, icon frames, section labels and leaf dividers. Each animated piece takes the caller's
 * float anim counter and turns it into positions through sine waves or floorMod wraps, so the
 * caller should advance anim every frame to get motion. The offset arguments shift the phase so
 * that neighbouring elements do not move in step. drawWoodPanel builds on the other helpers and
 * draws the speck overlay last, so the specks sit on top of everything else.
 */
package com.zenvorix.treecapitatorv2;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class ForagingTheme {

    private ForagingTheme() {
    }

    static void drawWoodPanel(
        GuiGraphicsExtractor graphics,
        Font font,
        int x,
        int y,
        int w,
        int h,
        float anim,
        String title,
        String subtitle,
        ItemStack accent
    ) {
        // Truncating sin*18 gives a pulse of 16..52, so the outer outline alpha at 178+pulse
        // swings between 194 and 230.
        int pulse = 34 + (int) (Math.sin(anim * 0.08F) * 18.0);

        // These two fills reach 7 and 3 pixels outside the given rectangle, so the panel paints
        // beyond x, y, w, h.
        graphics.fill(x - 7, y - 7, x + w + 7, y + h + 7, alpha(0x060201, 210));
        graphics.fill(x - 3, y - 3, x + w + 3, y + h + 3, alpha(0x120804, 230));
        graphics.fillGradient(x, y, x + w, y + h, 0xF037210E, 0xF00C0502);
        // This header band covers the top 56 pixels behind the title, the subtitle and the divider
        // at y+50.
        graphics.fillGradient(x + 2, y + 2, x + w - 2, y + 56, 0xF06A3D18, 0xEF2B1507);

        graphics.outline(x, y, w, h, alpha(0xD8A05A, 178 + pulse));
        graphics.outline(x + 3, y + 3, w - 6, h - 6, alpha(0x513018, 132));

        // Horizontal plank seams, stopping before the bottom edge
        for (int i = 0; i < 9; i++) {
            // Seams start 60 below the top and are 27 apart, stopping at the first seam within 28
            // of the bottom; with h=200 the seams fall at 60, 87, 114, 141 and 168, and 195
            // breaks.
            int plankY = y + 60 + i * 27;
            if (plankY >= y + h - 28) {
                break;
            }
            graphics.fill(x + 10, plankY, x + w - 10, plankY + 1, alpha(0x6E4420, 82));
            graphics.fill(x + 16, plankY + 2, x + w - 16, plankY + 3, alpha(0x120804, 72));
        }

        // Drifting wood grain streaks
        for (int i = 0; i < 14; i++) {
            // Streaks move 1, 2 or 3 pixels per anim unit depending on i%3. floorMod keeps the
            // result non-negative even for negative input, and Math.max(1, …) keeps the modulus
            // positive on narrow panels, where floorMod by zero would throw.
            int grainX = x + 22 + Math.floorMod((int) (anim * (1 + (i % 3)) + i * 41), Math.max(1, w - 44));
            int grainY = y + 68 + Math.floorMod(i * 31 + (int) (Math.sin((anim * 0.035F) + i) * 8.0), Math.max(1, h - 112));
            graphics.fill(grainX, grainY, grainX + 2, grainY + 11, alpha(0xC07A35, 48));
        }

        // The corner leaves and the two items appear only on panels at least 420 by 110.
        if (w >= 420 && h >= 110) {
            drawCornerLeaves(graphics, x + 8, y + 9, anim, 0);
            drawCornerLeaves(graphics, x + w - 34, y + 9, anim, 5);
            // An empty accent stack falls back to an oak log.
            graphics.fakeItem(accent.isEmpty() ? new ItemStack(Items.OAK_LOG) : accent, x + 20, y + 20 + bob(anim, 2));
            graphics.fakeItem(new ItemStack(Items.OAK_LEAVES), x + w - 34, y + 20 + bob(anim, 6));
        }

        graphics.centeredText(
            font,
            Component.literal(title).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
            x + w / 2,
            y + 12,
            0xFFFFD27D
        );
        graphics.centeredText(
            font,
            Component.literal(subtitle),
            x + w / 2,
            y + 31,
            0xFFE6C28A
        );

        drawLeafDivider(graphics, x + 54, y + 50, w - 108, anim);
        drawLeafSpecks(graphics, x, y, w, h, anim);
    }

    static void drawCarvedBox(
        GuiGraphicsExtractor graphics,
        int x,
        int y,
        int w,
        int h,
        boolean hover,
        boolean active,
        float anim,
        int offset
    ) {
        int top = active ? 0xB0442B14 : 0xAA2C190A;
        int bottom = active ? 0xA926170A : 0x98201308;
        graphics.fillGradient(x, y, x + w, y + h, top, bottom);

        if (hover) {
            graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0x26F0B35E);
        }

        // For the outline colour, hover takes precedence over active.
        graphics.outline(x, y, w, h, hover ? 0xAAD59A53 : (active ? 0x886F4A25 : 0x665F3A1A));
        graphics.outline(x + 2, y + 2, w - 4, h - 4, active ? 0x445F3A1A : 0x3325140A);

        int lineColor = active ? 0x66C7863F : 0x445B3719;
        // Grooves are 13 apart starting 9 down; for h=40 they fall at y+9 and y+22, and y+35 fails
        // the bound y+35.
        for (int gy = y + 9; gy < y + h - 5; gy += 13) {
            graphics.fill(x + 5, gy, x + w - 5, gy + 1, lineColor);
        }

        // Sliding highlight along the top edge
        if (active || hover) {
            int room = Math.max(1, w - 52);
            // (sin+1)*0.5 maps into 0..1, so the spark starts between x+8 and x+w-44; offset*17
            // staggers boxes that share the same anim.
            int spark = x + 8 + (int) (((Math.sin((anim + (offset * 17.0F)) * 0.08F) + 1.0) * 0.5) * room);
            graphics.fill(spark, y + 2, Math.min(spark + 40, x + w - 6), y + 3, active ? 0xAA9FEE7C : 0xAAF2B565);
        }
    }

    static void drawIconFrame(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean active) {
        graphics.fillGradient(x, y, x + w, y + h, active ? 0x66412712 : 0x44351F0D, active ? 0x55221108 : 0x3325140A);
        graphics.outline(x, y, w, h, active ? 0x88B9773A : 0x55452A12);
        graphics.fill(x + 2, y + h - 3, x + w - 2, y + h - 2, active ? 0x559FEE7C : 0x33452A12);
    }

    static void drawSectionLabel(GuiGraphicsExtractor graphics, Font font, int x, int y, String label, float anim, int offset) {
        graphics.text(
            font,
            Component.literal(label).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
            x + 15,
            y,
            0xFFFFD27D
        );
        graphics.fill(x, y + 4, x + 10, y + 7, 0xFF5DA647);
        graphics.fill(x + 4, y + 1 + bob(anim, offset), x + 9, y + 6 + bob(anim, offset), 0xFF7ED36C);

        // The sweep start moves between x+116 and x+180. Both ends are capped at the line end,
        // x+154, so a start past it draws nothing.
        int sweep = x + 116 + (int) (((Math.sin((anim + (offset * 9.0F)) * 0.06F) + 1.0) * 32.0));
        graphics.fill(x + 15, y + 12, x + 154, y + 13, 0x66351F0D);
        graphics.fill(Math.min(sweep, x + 154), y + 12, Math.min(sweep + 34, x + 154), y + 13, 0xAA9FEE7C);
    }

    static void drawLeafDivider(GuiGraphicsExtractor graphics, int x, int y, int w, float anim) {
        graphics.fill(x, y, x + w, y + 2, 0x66351F0D);
        // The start ranges over x..x+w-76 so the 76-wide highlight fits, and the Math.min clamp
        // covers widths under 76.
        int sweep = x + (int) (((Math.sin(anim * 0.04F) + 1.0) * 0.5) * Math.max(1, w - 76));
        graphics.fill(sweep, y, Math.min(sweep + 76, x + w), y + 2, 0xCCF2B565);

        for (int i = 0; i < 5; i++) {
            // The five leaves alternate speeds 1 and 2, wrapping within w-24 pixels from x+12.
            int leafX = x + 12 + Math.floorMod((int) (anim * (1 + (i % 2)) + i * 53), Math.max(1, w - 24));
            graphics.fill(leafX, y - 2, leafX + 4, y + 3, 0x667ED36C);
        }
    }

    // Small vertical bobbing offset, phase-shifted by offset
    static int bob(float anim, int offset) {
        // sin*1.25 lies in -1.25..1.25, so rounding yields only -1, 0 or 1.
        return (int) Math.round(Math.sin((anim + offset * 11.0F) * 0.12F) * 1.25);
    }

    // Combines an RGB colour with a clamped alpha value
    static int alpha(int rgb, int alpha) {
        // Bits above the low 24 of rgb are dropped; for example alpha(0xD8A05A, 230) gives
        // 0xE6D8A05A, and 300 clamps to 0xFF.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0xFFFFFF);
    }

    private static void drawCornerLeaves(GuiGraphicsExtractor graphics, int x, int y, float anim, int offset) {
        // One bob value shifts all four rectangles, so the cluster moves as a unit.
        int bob = bob(anim, offset);
        graphics.fill(x, y + 8 + bob, x + 18, y + 13 + bob, 0x885DA647);
        graphics.fill(x + 7, y + 2 + bob, x + 13, y + 20 + bob, 0x775DA647);
        graphics.fill(x + 3, y + 6 + bob, x + 11, y + 14 + bob, 0xAA7ED36C);
        graphics.fill(x + 12, y + 8 + bob, x + 20, y + 16 + bob, 0xAA9FEE7C);
    }

    private static void drawLeafSpecks(GuiGraphicsExtractor graphics, int x, int y, int w, int h, float anim) {
        for (int i = 0; i < 16; i++) {
            // The four speeds from i%4 and the stride of 47 spread the specks; the vertical wobble
            // is ±9 inside h-108.
            int chipX = x + 26 + Math.floorMod((int) (anim * (1 + (i % 4)) + i * 47), Math.max(1, w - 52));
            int chipY = y + 68 + Math.floorMod(i * 29 + (int) (Math.sin((anim * 0.035F) + i) * 9.0), Math.max(1, h - 108));
            // Every third speck, where i%3 is 0, is green, and the rest are amber, all at the same
            // alpha.
            int color = i % 3 == 0 ? 0x6680D66A : 0x66C7863F;
            graphics.fill(chipX, chipY, chipX + 3, chipY + 2, color);
        }
    }
}
