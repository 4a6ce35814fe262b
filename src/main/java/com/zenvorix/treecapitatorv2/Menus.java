/*
 * Builds chat-based menus for axe progression and connects them to server commands.
 * registerCommands hooks a Brigadier tree into Fabric's command registration callback. Each action
 * leaf resolves the calling player and hands off to ForagingData, ForagingExchange, ForagingSack
 * or TreeStorageBagItem, while the bare menu commands print status screens instead. sendMain,
 * sendExchangeMenu and sendSackMenu read the current axe, inventory or bag state and send one
 * system message per line through tell. commandHint renders each action as a bold bracketed label
 * followed by the gray command text the player would type.
 */
package com.zenvorix.treecapitatorv2;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class Menus {
	/**
	 * Tab-completion names for /foraging upgrade. The list also holds the four feature names
	 * because sendMain's Unlock hints route locked features through the upgrade command. The word
	 * argument accepts any single word, so this list only shapes suggestions.
	 */
	private static final List<String> UPGRADES = List.of("speed", "foragingxp", "durability", "woodmultiplier", "treecapitator", "autoreplant", "gianttree", "stripunstrip");
	/**
	 * Tab-completion names for /foraging toggle, the same four features that sendMain prints
	 * through toggleLine.
	 */
	private static final List<String> TOGGLES = List.of("treecapitator", "autoreplant", "gianttree", "stripunstrip");

	private Menus() {}

	/** Registers the /foraging command tree (upgrade, toggle, repair, exchange, exchange_all, sack) and /foragingprogression. */
	public static void registerCommands() {
		// The callback runs each time the server builds its command dispatcher, so
		// registerCommands only needs one call at startup. Every handler returns 1 as its
		// Brigadier result, whatever the downstream call did. getPlayerOrException fails the
		// command when the source is not a player, such as the console.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			dispatcher.register(literal("foraging")
				.executes(context -> {
					sendMain(context.getSource().getPlayerOrException());
					return 1;
				})
				.then(literal("upgrade").then(argument("name", StringArgumentType.word()).suggests((context, builder) -> SharedSuggestionProvider.suggest(UPGRADES, builder)).executes(context -> {
					ServerPlayer player = context.getSource().getPlayerOrException();
					// The held stack is passed as is; whether it is really an axe is left to
					// ForagingData.
					ForagingData.buyUpgrade(player, heldAxe(player), StringArgumentType.getString(context, "name"));
					return 1;
				})))
				.then(literal("toggle").then(argument("name", StringArgumentType.word()).suggests((context, builder) -> SharedSuggestionProvider.suggest(TOGGLES, builder)).executes(context -> {
					ServerPlayer player = context.getSource().getPlayerOrException();
					ForagingData.toggleFeature(player, heldAxe(player), StringArgumentType.getString(context, "name"));
					return 1;
				})))
				.then(literal("repair").executes(context -> {
					ServerPlayer player = context.getSource().getPlayerOrException();
					ForagingData.repairAxe(player, heldAxe(player));
					return 1;
				}))
				.then(literal("exchange").executes(context -> {
					sendExchangeMenu(context.getSource().getPlayerOrException());
					return 1;
				}).then(argument("from", IdentifierArgument.id()).suggests((context, builder) -> SharedSuggestionProvider.suggest(ForagingExchange.logIds(), builder)).then(argument("to", IdentifierArgument.id()).suggests((context, builder) -> SharedSuggestionProvider.suggest(ForagingExchange.logIds(), builder)).then(argument("stacks", IntegerArgumentType.integer(1)).executes(context -> {
					ServerPlayer player = context.getSource().getPlayerOrException();
					Identifier from = IdentifierArgument.getId(context, "from");
					Identifier to = IdentifierArgument.getId(context, "to");
					int stacks = IntegerArgumentType.getInteger(context, "stacks");
					ForagingExchange.exchange(player, from, to, stacks);
					return 1;
				})))))
				.then(literal("exchange_all").then(argument("from", IdentifierArgument.id()).suggests((context, builder) -> SharedSuggestionProvider.suggest(ForagingExchange.logIds(), builder)).then(argument("to", IdentifierArgument.id()).suggests((context, builder) -> SharedSuggestionProvider.suggest(ForagingExchange.logIds(), builder)).executes(context -> {
					ServerPlayer player = context.getSource().getPlayerOrException();
					Identifier from = IdentifierArgument.getId(context, "from");
					Identifier to = IdentifierArgument.getId(context, "to");
					ForagingExchange.exchangeAll(player, from, to);
					return 1;
				}))))
				.then(literal("sack")
					.executes(context -> {
						sendSackMenu(context.getSource().getPlayerOrException());
						return 1;
					})
					.then(literal("toggle").executes(context -> {
						ServerPlayer player = context.getSource().getPlayerOrException();
						TreeStorageBagItem.toggleAutoStore(player);
						return 1;
					}))
					.then(literal("deposit_all").executes(context -> {
						ServerPlayer player = context.getSource().getPlayerOrException();
						ForagingSack.depositAll(player);
						return 1;
					}))
					.then(literal("withdraw_all").executes(context -> {
						ServerPlayer player = context.getSource().getPlayerOrException();
						ForagingSack.withdrawAllThatFits(player);
						return 1;
					}))
					.then(literal("withdraw").then(argument("item", IdentifierArgument.id()).suggests((context, builder) -> {
						ServerPlayer player = context.getSource().getPlayerOrException();
						Optional<ItemStack> bag = ForagingSack.findBag(player);
						if (bag.isPresent()) {
							for (String id : ForagingSack.storedItemIds(bag.get())) {
								builder.suggest(id);
							}
						}
						return builder.buildFuture();
					}).executes(context -> {
						ServerPlayer player = context.getSource().getPlayerOrException();
						Identifier id = IdentifierArgument.getId(context, "item");
						ForagingSack.withdrawItem(player, id);
						return 1;
					}).then(argument("amount", IntegerArgumentType.integer(1)).executes(context -> {
						ServerPlayer player = context.getSource().getPlayerOrException();
						Identifier id = IdentifierArgument.getId(context, "item");
						int amount = IntegerArgumentType.getInteger(context, "amount");
						ForagingSack.withdrawItem(player, id, amount);
						return 1;
					}))))));
			// Alias that shows the same overview screen as bare /foraging.
			dispatcher.register(literal("foragingprogression").executes(context -> {
				sendMain(context.getSource().getPlayerOrException());
				return 1;
			}));
		});
	}

	/** Prints the Foraging Progression overview with levels, costs, multipliers, and toggles. */
	public static void sendMain(ServerPlayer player) {
		// The stack is read once and reused for every row, so the whole screen describes one item.
		ItemStack axe = heldAxe(player);
		tell(player, Component.literal(" "));
		tell(player, Component.literal("==== Foraging Progression ====").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
		// Without an axe only the header and a red hint are printed, so none of the ForagingData
		// lookups below run on a non-axe stack.
		if (!ForagingData.isAxe(axe)) {
			tell(player, Component.literal("Hold an axe, then open the Foraging Menu keybind or run /foraging.").withStyle(ChatFormatting.RED));
			return;
		}
		tell(player, Component.literal("Axe: ").withStyle(ChatFormatting.GRAY).append(axe.getHoverName().copy().withStyle(ChatFormatting.AQUA)));
		tell(player, Component.literal("Spendable XP: ").withStyle(ChatFormatting.GRAY)
			.append(Component.literal(String.valueOf(ForagingData.getSpendableXp(axe))).withStyle(ChatFormatting.GREEN))
			.append(Component.literal("   Total XP Earned: ").withStyle(ChatFormatting.GRAY))
			.append(Component.literal(String.valueOf(ForagingData.getTotalXp(axe))).withStyle(ChatFormatting.GOLD)));
		if (axe.isDamageableItem()) {
			// Remaining uses are clamped at zero, so an over-damaged stack shows 0 rather than a
			// negative number; max 250 with damage 100 gives "150 / 250". Non-damageable axes skip
			// this line, repair hint included.
			int left = Math.max(0, axe.getMaxDamage() - axe.getDamageValue());
			tell(player, Component.literal("Durability: ").withStyle(ChatFormatting.GRAY)
				.append(Component.literal(left + " / " + axe.getMaxDamage()).withStyle(ChatFormatting.GOLD))
				.append(Component.literal("   "))
				.append(commandHint("Repair", "/foraging repair", ChatFormatting.GREEN))
				.append(Component.literal(" Cost: " + ForagingData.REPAIR_COST).withStyle(ChatFormatting.DARK_GREEN)));
		}
		tell(player, Component.literal("-- Upgrades --").withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD));
		// Each multiplier is shown as "x" plus Java's default string form of whatever ForagingData
		// returns.
		upgradeLine(player, axe, "speed", "x" + ForagingData.speedMultiplier(axe));
		upgradeLine(player, axe, "foragingxp", "x" + ForagingData.foragingXpMultiplier(axe));
		upgradeLine(player, axe, "durability", "x" + ForagingData.durabilityMultiplier(axe));
		upgradeLine(player, axe, "woodmultiplier", "x" + ForagingData.woodMultiplier(axe));
		tell(player, Component.literal("-- Axe Abilities --").withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD));
		toggleLine(player, axe, "treecapitator");
		toggleLine(player, axe, "autoreplant");
		toggleLine(player, axe, "gianttree");
		toggleLine(player, axe, "stripunstrip");
		tell(player, Component.literal("-- Foraging Tools --").withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD));
		tell(player, Component.literal("  ").append(commandHint("Open Foraging Bag", "/foraging sack", ChatFormatting.AQUA))
			.append(Component.literal("   "))
			.append(commandHint("Open Exchange", "/foraging exchange", ChatFormatting.GREEN)));
	}

	/**
	 * Renders one upgrade row: an Upgrade hint or a MAX label, then the display name, level over
	 * max, the current value and, when relevant, the next cost.
	 */
	private static void upgradeLine(ServerPlayer player, ItemStack axe, String upgrade, String value) {
		int level = ForagingData.getLevel(axe, ForagingData.levelKey(upgrade));
		int max = ForagingData.maxLevel(upgrade);
		int cost = ForagingData.nextCost(axe, upgrade);
		MutableComponent line = Component.literal("  ");
		// A negative cost is treated like reaching the cap. For example, level 2, max 5 and cost
		// -1 still shows "[MAX]" with "2/5".
		if (level < max && cost >= 0) {
			line.append(commandHint("Upgrade", "/foraging upgrade " + upgrade, ChatFormatting.GREEN));
		} else {
			line.append(label("MAX", ChatFormatting.DARK_GRAY));
		}
		line.append(Component.literal(" "))
			.append(Component.literal(ForagingData.displayName(upgrade)).withStyle(ChatFormatting.WHITE))
			.append(Component.literal(" " + level + "/" + max + "  ").withStyle(ChatFormatting.GRAY))
			.append(Component.literal(value).withStyle(ChatFormatting.GOLD));
		// The cost text appears only when the cost is positive. At level 2 of 5 with cost 0, the
		// row shows the Upgrade hint but no Cost.
		if (cost > 0 && level < max) {
			line.append(Component.literal("  Cost: " + cost).withStyle(ChatFormatting.DARK_GREEN));
		}
		tell(player, line);
	}

	/**
	 * Locked features show an Unlock hint pointing at the upgrade command, together with
	 * unlockCost. Unlocked features offer the opposite of their current state: an enabled one gets
	 * a yellow Disable hint and a green ON.
	 */
	private static void toggleLine(ServerPlayer player, ItemStack axe, String upgrade) {
		MutableComponent line = Component.literal("  ");
		if (!ForagingData.isFeatureUnlocked(axe, upgrade)) {
			line.append(commandHint("Unlock", "/foraging upgrade " + upgrade, ChatFormatting.GREEN))
				.append(Component.literal(" "))
				.append(Component.literal(ForagingData.displayName(upgrade)).withStyle(ChatFormatting.WHITE))
				.append(Component.literal("  Cost: " + ForagingData.unlockCost(upgrade)).withStyle(ChatFormatting.DARK_GREEN));
		} else {
			boolean enabled = ForagingData.isFeatureEnabled(axe, upgrade);
			line.append(commandHint(enabled ? "Disable" : "Enable", "/foraging toggle " + upgrade, enabled ? ChatFormatting.YELLOW : ChatFormatting.GREEN))
				.append(Component.literal(" "))
				.append(Component.literal(ForagingData.displayName(upgrade)).withStyle(ChatFormatting.WHITE))
				.append(Component.literal(enabled ? "  ON" : "  OFF").withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
		}
		tell(player, line);
	}

	/**
	 * Lists only log types that have at least one full stack in the inventory, one line each, with
	 * "stack" pluralized when the count is not 1. If no type qualifies, only the header and
	 * description appear. The player types the full /foraging exchange command to trade.
	 */
	public static void sendExchangeMenu(ServerPlayer player) {
		tell(player, Component.literal(" "));
		tell(player, Component.literal("==== Foraging Exchange ====").withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD));
		tell(player, Component.literal("Exchange full stacks of one log type for another log type.").withStyle(ChatFormatting.GRAY));
		for (String from : ForagingExchange.logIds()) {
			int stacks = ForagingExchange.fullStacksInInventory(player, from);
			if (stacks <= 0) continue;
			tell(player, Component.literal("  ")
				.append(Component.literal(ForagingExchange.niceName(from) + ": " + stacks + " stack" + (stacks == 1 ? "" : "s")).withStyle(ChatFormatting.GOLD)));
		}
	}

	/** Prints the Foraging Bag menu: storage summary, auto-store toggle, command hints, and up to 12 stored item types. */
	public static void sendSackMenu(ServerPlayer player) {
		// Without a bag only the header and a craft hint are shown. The auto-store state is read
		// from the bag stack itself through TreeStorageBagItem.
		Optional<ItemStack> maybeBag = ForagingSack.findBag(player);
		tell(player, Component.literal(" "));
		tell(player, Component.literal("==== Foraging Bag ====").withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD));
		if (maybeBag.isEmpty()) {
			tell(player, Component.literal("Craft a Foraging Bag first, then use this menu to manage stored wood.").withStyle(ChatFormatting.YELLOW));
			return;
		}
		ItemStack bag = maybeBag.get();
		boolean autoStore = TreeStorageBagItem.isAutoStoreEnabled(bag);
		tell(player, Component.literal("Stored: ").withStyle(ChatFormatting.GRAY)
			.append(Component.literal(ForagingSack.formatCount(ForagingSack.totalStored(bag)) + " tree items").withStyle(ChatFormatting.GOLD))
			.append(Component.literal("   Auto-store: ").withStyle(ChatFormatting.GRAY))
			.append(Component.literal(autoStore ? "ON" : "OFF").withStyle(autoStore ? ChatFormatting.GREEN : ChatFormatting.RED)));
		tell(player, Component.literal("  ")
			.append(commandHint(autoStore ? "Disable Auto" : "Enable Auto", "/foraging sack toggle", autoStore ? ChatFormatting.YELLOW : ChatFormatting.GREEN))
			.append(Component.literal("   "))
			.append(commandHint("Deposit All", "/foraging sack deposit_all", ChatFormatting.GREEN))
			.append(Component.literal("   "))
			.append(commandHint("Withdraw All That Fits", "/foraging sack withdraw_all", ChatFormatting.AQUA)));
		// Each listed id gets a Take hint for withdraw with no amount, so the single-argument
		// withdrawItem decides how much comes out.
		List<String> ids = ForagingSack.storedItemIds(bag);
		if (ids.isEmpty()) {
			tell(player, Component.literal("The Foraging Bag is empty.").withStyle(ChatFormatting.GRAY));
			return;
		}
		int shown = 0;
		for (String id : ids) {
			// The cap is checked at the top of each pass. Exactly 12 types print in full with no
			// trailer, while 15 print 12 rows and then "...and 3 more item types".
			if (shown >= 12) {
				tell(player, Component.literal("...and " + (ids.size() - shown) + " more item types. Use /foraging sack withdraw_all to pull them out.").withStyle(ChatFormatting.GRAY));
				break;
			}
			long count = ForagingSack.storedCount(bag, id);
			tell(player, Component.literal("  ")
				.append(commandHint("Take", "/foraging sack withdraw " + id, ChatFormatting.AQUA))
				.append(Component.literal(" " + id + " x" + ForagingSack.formatCount(count)).withStyle(ChatFormatting.WHITE)));
			shown++;
		}
	}

	/**
	 * Delegates to ForagingData.heldAxe; every command and screen in this class fetches the axe
	 * through here.
	 */
	public static ItemStack heldAxe(ServerPlayer player) {
		return ForagingData.heldAxe(player);
	}

	/**
	 * The hint is plain styled text: a bold bracketed label, a space, then the command in gray, as
	 * in "[Repair] /foraging repair". No click action is attached here.
	 */
	private static MutableComponent commandHint(String label, String command, ChatFormatting color) {
		return Component.literal("[" + label + "] ").withStyle(color, ChatFormatting.BOLD)
			.append(Component.literal(command).withStyle(ChatFormatting.GRAY));
	}

	/**
	 * Uses the same bold bracket style as commandHint but has no command text or trailing space;
	 * it is used for the MAX marker.
	 */
	private static MutableComponent label(String label, ChatFormatting color) {
		return Component.literal("[" + label + "]").withStyle(color, ChatFormatting.BOLD);
	}

	/**
	 * Each menu line goes out as a separate system message, so a screen arrives as several chat
	 * lines in call order.
	 */
	private static void tell(ServerPlayer player, Component message) {
		player.sendSystemMessage(message);
	}
}
