/*
 * Mod entrypoint: onInitialize sets up the bag item, the foraging commands, the server tick hook
 * and tree chopping, in that order. id() builds identifiers in the mod's namespace, including the
 * bag's key.
 */
package com.zenvorix.treecapitatorv2;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreeCapitatorV2 implements ModInitializer {
	public static final String MOD_ID = "treecapitator_v2";
	public static final Logger LOGGER = LoggerFactory.getLogger("Tree Capitator V2");

	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}

	@Override
	public void onInitialize() {
		ModItems.register();
		Menus.registerCommands();
		ForagingData.registerServerTick();
		TreeChopper.register();
	}
}
