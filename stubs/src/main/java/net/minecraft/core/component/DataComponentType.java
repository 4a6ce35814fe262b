// Stand-in for the game's data component types: a named slot of an item stack.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
