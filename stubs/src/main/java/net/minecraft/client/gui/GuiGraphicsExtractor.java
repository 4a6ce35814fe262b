// Stand-in for the game's GUI drawing: draws into an ARGB image with Java2D, so a frame can be saved.
// Items are drawn as a plain square with the initials of their id. The texts drawn (not the initials)
// are kept in order for the host and tests to read.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D g;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public BufferedImage image() {
        return image;
    }

    /** Every text drawn so far, in order. */
    public List<String> texts() {
        return texts;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** From the top colour down to the bottom one. */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        g.setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** The component's text, in its own colour when it has one, else in the given colour. */
    public void text(Font font, Component text, int x, int y, int color) {
        Integer own = text instanceof MutableComponent mutable ? mutable.getColor() : null;
        texts.add(text.getString());
        draw(font, text.getString(), x, y, own == null ? color : 0xFF000000 | own);
    }

    private void draw(Font font, String string, int x, int y, int color) {
        g.setColor(new Color(color, true));
        for (int i = 0; i < string.length(); i++) {
            g.drawString(string.substring(i, i + 1), x + i * Font.ADVANCE, y + font.lineHeight - 2);
        }
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        fill(x, y, x + 16, y + 16, 0xFF000000 | path.hashCode() & 0x7F7F7F);
        StringBuilder initials = new StringBuilder();
        for (String word : path.split("_")) {
            initials.append(Character.toUpperCase(word.charAt(0)));
        }
        draw(new Font(), initials.substring(0, Math.min(2, initials.length())), x + 2, y + 4, 0xFFFFFFFF);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        g.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        g.setClip(null);
    }
}
