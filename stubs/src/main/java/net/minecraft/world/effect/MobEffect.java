// Stand-in for the game's mob effects: only a name.
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
