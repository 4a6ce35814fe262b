// Stand-in for the game's command build context; the mod does not read it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
