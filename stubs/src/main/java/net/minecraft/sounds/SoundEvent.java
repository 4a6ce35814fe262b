// Stand-in for the game's sound events: only a name, nothing is heard.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
