// Stand-in for the game's widgets: bounds, a label, a tooltip, and whether it is active and visible.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;
    private Tooltip tooltip;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBottom() {
        return y + height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Ignores active and visible, unlike the game, where an inactive or hidden widget is never
        // under the mouse.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public abstract void onClick();

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        boolean hovered = isMouseOver(mouseX, mouseY);
        // Flat colour fills take the place of the game's button sprites.
        graphics.fill(x, y, x + width, y + height, active ? (hovered ? 0xFF8A6A3A : 0xFF5A4A32) : 0xFF303030);
        graphics.outline(x, y, width, height, hovered ? 0xFFFFFFFF : 0xFF000000);
        graphics.centeredText(font, message, x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
