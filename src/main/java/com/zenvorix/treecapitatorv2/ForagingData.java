/*
 * Keeps per-axe foraging progression inside the stack's custom data component. It tracks XP
 * balances, numbered upgrade levels, unlockable features with on/off switches, and a remembered
 * base durability. Every read goes through readRoot on a copied tag, and every write goes through
 * updateRoot, which copies, mutates and stores the whole custom tag back. Purchase, toggle and
 * repair methods check the axe, charge spendable XP through spend, write the new state, then sync
 * the open menu, play a sound and show an action-bar message. A server tick hook re-applies
 * durability scaling and Haste to the axe each player holds.
 */
package com.zenvorix.treecapitatorv2;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Stores foraging progression data directly on each upgraded axe.
 *
 * Data is saved under the custom item component:
 *
 * ForagingProgression: {
 *   SpendableXp: 0,
 *   TotalXp: 0,
 *   SpeedLevel: 0,
 *   ForagingXpLevel: 0,
 *   DurabilityLevel: 0,
 *   WoodMultiplierLevel: 0,
 *   TreeCapitatorUnlocked: false,
 *   TreeCapitatorEnabled: true,
 *   AutoReplantUnlocked: false,
 *   AutoReplantEnabled: true,
 *   GiantTreeUnlocked: false,
 *   GiantTreeEnabled: true,
 *   StripUnstripUnlocked: false,
 *   StripUnstripEnabled: true,
 *   BaseMaxDamage: 59,
 * }
 */
public final class ForagingData {
    /**
     * Every field lives in a compound under this key; updateRoot writes back the rest of the
     * stack's custom data unchanged.
     */
    public static final String ROOT = "ForagingProgression";

    public static final int BASE_LOG_XP = 5;

    /**
     * A flat charge taken by repairAxe however much damage the axe has.
     */
    public static final int REPAIR_COST = 5_000;
    /**
     * Unlock prices returned by unlockCost and charged once by buyFeature; after that nextCost
     * reports -1 for the feature.
     */
    public static final int TREE_CAPITATOR_COST = 500;
    public static final int AUTO_REPLANT_COST = 350;
    public static final int GIANT_TREE_COST = 750;
    public static final int STRIP_UNSTRIP_COST = 300;

    // Foraging Speed: the level is used as the Haste amplifier.
    private static final int[] SPEED_COSTS = {100, 250};

    /**
     * The table length sets the max level (4 here), and the entry at the current level is the
     * price of the next one: at level 2 the next level costs 275.
     */
    private static final int[] FORAGING_XP_COSTS = {75, 150, 275, 450};

    // The durability cost gets more expensive by level.
    private static final int[] DURABILITY_COSTS = {100, 225, 400, 650};

    /**
     * Two entries, so woodMultiplier ranges from 1 at level 0 to 3 at level 2.
     */
    private static final int[] WOOD_MULTIPLIER_COSTS = {125, 300};

    /**
     * Remembered base max durability, used only when the item type's own default max is 1 or less.
     */
    private static final String BASE_MAX_DAMAGE_KEY = "BaseMaxDamage";

    private static int tickCounter = 0;

    private ForagingData() {
    }

    /**
     * Each call adds another listener, so calling this twice would run tickPlayer twice per player
     * per tick; it is meant to be called once at startup.
     */
    public static void registerServerTick() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickCounter++;

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                tickPlayer(player);
            }
        });
    }

    /**
     * Runs every tick for every online player; if the held stack is not an axe, nothing is
     * changed.
     */
    private static void tickPlayer(ServerPlayer player) {
        ItemStack axe = heldAxe(player);

        if (!isAxe(axe)) {
            return;
        }

        // Rescales any axe the moment it is held, including ones upgraded elsewhere, so max
        // durability matches the stored level without an explicit call.
        applyDurabilityUpgrade(axe);

        int speedLevel = getLevel(axe, "SpeedLevel");

        // The level is passed as the amplifier, and amplifier 0 is Haste I, so level 1 gives Haste
        // II. The 40-tick effect is renewed every tick, so it ends about two seconds after the axe
        // is put away. It is ambient, shows no particles and shows its icon.
        if (speedLevel > 0) {
            player.addEffect(new MobEffectInstance(
                    MobEffects.HASTE,
                    40,
                    speedLevel,
                    true,
                    false,
                    true
            ));
        }
    }

    // -------------------------------------------------------------------------
    // Axe / NBT access
    // -------------------------------------------------------------------------

    public static boolean isAxe(ItemStack stack) {
        // Any item in the axes tag qualifies, whether or not it has progression data yet.
        return !stack.isEmpty() && stack.is(ItemTags.AXES);
    }

    /**
     * The main hand wins when both hands hold axes. With no axe in either hand it returns the
     * main-hand stack, which may be empty or another item, so callers still need isAxe.
     */
    public static ItemStack heldAxe(ServerPlayer player) {
        ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);

        if (isAxe(main)) {
            return main;
        }

        ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);

        if (isAxe(off)) {
            return off;
        }

        return main;
    }

    private static CompoundTag customTag(ItemStack stack) {
        // copyTag gives a detached tag, so edits to it have no effect on the stack until
        // updateRoot stores it with stack.set.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static CompoundTag readRoot(ItemStack stack) {
        // A missing root becomes an empty compound, so on a fresh axe every getter falls back to
        // its default: 0 for numbers, false for unlock flags.
        return customTag(stack).getCompoundOrEmpty(ROOT);
    }

    /**
     * The mutator edits a copy of the root. The edited root is then put back into the full custom
     * tag, and the whole component is replaced in one set call.
     */
    private static void updateRoot(ItemStack stack, Consumer<CompoundTag> mutator) {
        CompoundTag custom = customTag(stack);
        CompoundTag data = custom.getCompoundOrEmpty(ROOT).copy();

        mutator.accept(data);

        custom.put(ROOT, data);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
    }

    // -------------------------------------------------------------------------
    // XP
    // -------------------------------------------------------------------------

    public static int getSpendableXp(ItemStack stack) {
        return readRoot(stack).getIntOr("SpendableXp", 0);
    }

    public static int getTotalXp(ItemStack stack) {
        return readRoot(stack).getIntOr("TotalXp", 0);
    }

    /**
     * Non-positive amounts and non-axes are ignored. Both balances grow by the same amount, and
     * the max(0, …) clamp turns an int overflow past the maximum into 0 rather than a negative
     * value.
     */
    public static void addForagingXp(ItemStack stack, int amount) {
        if (amount <= 0 || !isAxe(stack)) {
            return;
        }

        updateRoot(stack, data -> {
            data.putInt("SpendableXp", Math.max(0, data.getIntOr("SpendableXp", 0) + amount));
            data.putInt("TotalXp", Math.max(0, data.getIntOr("TotalXp", 0) + amount));
        });
    }

    /**
     * Checks the balance, then writes the deduction; on failure the stack is left untouched.
     * Example: 300 XP and a cost of 250 leaves 50 and returns true.
     */
    private static boolean spend(ItemStack stack, int cost) {
        int xp = getSpendableXp(stack);

        if (xp < cost) {
            return false;
        }

        updateRoot(stack, data -> data.putInt("SpendableXp", xp - cost));
        return true;
    }

    // -------------------------------------------------------------------------
    // Upgrade levels / costs
    // -------------------------------------------------------------------------

    public static int getLevel(ItemStack stack, String key) {
        // An empty key, which levelKey returns for unknown names and features, yields 0 without
        // reading the tag.
        return key.isEmpty() ? 0 : readRoot(stack).getIntOr(key, 0);
    }

    /**
     * Maps the lowercase upgrade names used by callers to stored tag keys; feature names map to
     * "".
     */
    public static String levelKey(String upgrade) {
        return switch (upgrade) {
            case "speed" -> "SpeedLevel";
            case "foragingxp" -> "ForagingXpLevel";
            case "durability" -> "DurabilityLevel";
            case "woodmultiplier" -> "WoodMultiplierLevel";
            default -> "";
        };
    }

    /**
     * Equal to the cost table length: speed 2, foragingxp 4, durability 4, woodmultiplier 2,
     * anything else 0.
     */
    public static int maxLevel(String upgrade) {
        return switch (upgrade) {
            case "speed" -> SPEED_COSTS.length;
            case "foragingxp" -> FORAGING_XP_COSTS.length;
            case "durability" -> DURABILITY_COSTS.length;
            case "woodmultiplier" -> WOOD_MULTIPLIER_COSTS.length;
            default -> 0;
        };
    }

    /**
     * Returns -1 when there is nothing to buy: a feature is already unlocked, a level has reached
     * the end of its table, or the name is unknown. Example: durability at level 1 returns
     * DURABILITY_COSTS[1] = 225.
     */
    public static int nextCost(ItemStack stack, String upgrade) {
        if (isFeatureUpgrade(upgrade)) {
            return isFeatureUnlocked(stack, upgrade) ? -1 : unlockCost(upgrade);
        }

        int level = getLevel(stack, levelKey(upgrade));

        return switch (upgrade) {
            case "speed" -> level < SPEED_COSTS.length ? SPEED_COSTS[level] : -1;
            case "foragingxp" -> level < FORAGING_XP_COSTS.length ? FORAGING_XP_COSTS[level] : -1;
            case "durability" -> level < DURABILITY_COSTS.length ? DURABILITY_COSTS[level] : -1;
            case "woodmultiplier" -> level < WOOD_MULTIPLIER_COSTS.length ? WOOD_MULTIPLIER_COSTS[level] : -1;
            default -> -1;
        };
    }

    public static int unlockCost(String feature) {
        return switch (feature) {
            case "treecapitator" -> TREE_CAPITATOR_COST;
            case "autoreplant" -> AUTO_REPLANT_COST;
            case "gianttree" -> GIANT_TREE_COST;
            case "stripunstrip" -> STRIP_UNSTRIP_COST;
            default -> -1;
        };
    }

    /**
     * Features are routed to buyFeature before any level lookup, since they have no level key.
     */
    public static void buyUpgrade(ServerPlayer player, ItemStack axe, String upgrade) {
        if (!isAxe(axe)) {
            tell(player, "Hold the axe you want to upgrade.", ChatFormatting.RED);
            return;
        }

        if (isFeatureUpgrade(upgrade)) {
            buyFeature(player, axe, upgrade);
            return;
        }

        String key = levelKey(upgrade);
        int max = maxLevel(upgrade);
        int level = getLevel(axe, key);
        int cost = nextCost(axe, upgrade);

        // This check must come before the max check: for an unknown name max and level are both 0,
        // which would otherwise be reported as already maxed.
        if (key.isEmpty()) {
            tell(player, "Unknown foraging upgrade.", ChatFormatting.RED);
            return;
        }

        // level >= max also catches a stored level beyond the table; cost < 0 comes from nextCost
        // for the same cases.
        if (level >= max || cost < 0) {
            tell(player, displayName(upgrade) + " is already maxed.", ChatFormatting.YELLOW);
            return;
        }

        if (!spend(axe, cost)) {
            tell(player, "Not enough Foraging XP. Need " + cost + ".", ChatFormatting.RED);
            return;
        }

        // The level read before spend is reused here; spend has only changed SpendableXp, so the
        // level is still current.
        updateRoot(axe, data -> data.putInt(key, level + 1));

        // Rescales straight away so the new max durability shows before the next tick.
        if (upgrade.equals("durability")) {
            applyDurabilityUpgrade(axe);
        }

        // Pushes the changed stack to the player's open menu so the client sees it.
        player.containerMenu.broadcastChanges();
        player.playSound(SoundEvents.PLAYER_LEVELUP, 0.8f, 1.35f);
        tell(player, displayName(upgrade) + " upgraded to " + (level + 1) + "/" + max + ".", ChatFormatting.GREEN);
    }

    /**
     * Unknown names are rejected through unlockCost returning -1. A successful unlock also forces
     * Enabled to true, replacing any value stored earlier.
     */
    private static void buyFeature(ServerPlayer player, ItemStack axe, String feature) {
        int cost = unlockCost(feature);

        if (cost < 0) {
            tell(player, "Unknown foraging upgrade.", ChatFormatting.RED);
            return;
        }

        if (isFeatureUnlocked(axe, feature)) {
            tell(player, displayName(feature) + " is already unlocked.", ChatFormatting.YELLOW);
            return;
        }

        if (!spend(axe, cost)) {
            tell(player, "Not enough Foraging XP. Need " + cost + ".", ChatFormatting.RED);
            return;
        }

        updateRoot(axe, data -> {
            data.putBoolean(unlockKey(feature), true);
            data.putBoolean(enabledKey(feature), true);
        });

        player.containerMenu.broadcastChanges();
        player.playSound(SoundEvents.PLAYER_LEVELUP, 0.9f, 1.55f);
        tell(player, displayName(feature) + " unlocked and enabled.", ChatFormatting.GREEN);
    }

    /**
     * Only unlocked features can be switched; the message names which check failed.
     */
    public static void toggleFeature(ServerPlayer player, ItemStack axe, String feature) {
        if (!isAxe(axe)) {
            tell(player, "Hold the axe you want to change.", ChatFormatting.RED);
            return;
        }

        if (!isFeatureUpgrade(feature)) {
            tell(player, "Unknown toggle.", ChatFormatting.RED);
            return;
        }

        if (!isFeatureUnlocked(axe, feature)) {
            tell(player, "Unlock " + displayName(feature) + " first.", ChatFormatting.YELLOW);
            return;
        }

        // Built on isFeatureEnabled, so an unlocked feature with no stored Enabled key counts as
        // on and its first toggle turns it off.
        boolean next = !isFeatureEnabled(axe, feature);

        updateRoot(axe, data -> data.putBoolean(enabledKey(feature), next));

        player.containerMenu.broadcastChanges();
        // Chime at a higher pitch for on, bass at a lower pitch for off; the bass sound is a
        // registry holder, so value() unwraps it.
        player.playSound(
                next ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.NOTE_BLOCK_BASS.value(),
                0.8f,
                next ? 1.5f : 0.75f
        );

        tell(player, displayName(feature) + (next ? " enabled." : " disabled."), next ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    public static void repairAxe(ServerPlayer player, ItemStack axe) {
        if (!isAxe(axe)) {
            tell(player, "Hold the axe you want to repair.", ChatFormatting.RED);
            return;
        }

        if (!axe.isDamageableItem()) {
            tell(player, "That axe does not use durability.", ChatFormatting.YELLOW);
            return;
        }

        // Normalises durability before the damage check: an axe with corrupted durability has its
        // damage reset here, so it reports fully repaired and nothing is charged.
        applyDurabilityUpgrade(axe);

        if (axe.getDamageValue() <= 0) {
            tell(player, "That axe is already fully repaired.", ChatFormatting.YELLOW);
            return;
        }

        if (!spend(axe, REPAIR_COST)) {
            tell(player, "Not enough Foraging XP. Need " + REPAIR_COST + ".", ChatFormatting.RED);
            return;
        }

        // Runs the scaling again before damage is cleared, so the zero damage applies to the axe's
        // current target max.
        applyDurabilityUpgrade(axe);
        axe.setDamageValue(0);

        player.containerMenu.broadcastChanges();
        player.playSound(SoundEvents.ANVIL_USE, 0.8f, 1.2f);
        tell(player, "Axe repaired for " + REPAIR_COST + " Foraging XP.", ChatFormatting.GREEN);
    }

    // -------------------------------------------------------------------------
    // Feature checks
    // -------------------------------------------------------------------------

    public static boolean isTreeCapitatorUnlocked(ItemStack axe) {
        return isFeatureUnlocked(axe, "treecapitator");
    }

    public static boolean isTreeCapitatorEnabled(ItemStack axe) {
        return isFeatureEnabled(axe, "treecapitator");
    }

    public static boolean isAutoReplantUnlocked(ItemStack axe) {
        return isFeatureUnlocked(axe, "autoreplant");
    }

    public static boolean isAutoReplantEnabled(ItemStack axe) {
        return isFeatureEnabled(axe, "autoreplant");
    }

    public static boolean isGiantTreeUnlocked(ItemStack axe) {
        return isFeatureUnlocked(axe, "gianttree");
    }

    public static boolean isGiantTreeEnabled(ItemStack axe) {
        return isFeatureEnabled(axe, "gianttree");
    }

    public static boolean isStripUnstripUnlocked(ItemStack axe) {
        return isFeatureUnlocked(axe, "stripunstrip");
    }

    public static boolean isStripUnstripEnabled(ItemStack axe) {
        return isFeatureEnabled(axe, "stripunstrip");
    }

    /**
     * Unknown names map to an empty key and are never unlocked.
     */
    public static boolean isFeatureUnlocked(ItemStack axe, String feature) {
        String key = unlockKey(feature);
        return !key.isEmpty() && readRoot(axe).getBooleanOr(key, false);
    }

    /**
     * A missing Enabled key counts as on, but a locked feature is always off whatever is stored.
     */
    public static boolean isFeatureEnabled(ItemStack axe, String feature) {
        String key = enabledKey(feature);
        return !key.isEmpty() && isFeatureUnlocked(axe, feature) && readRoot(axe).getBooleanOr(key, true);
    }

    // -------------------------------------------------------------------------
    // Multipliers
    // -------------------------------------------------------------------------

    public static int speedMultiplier(ItemStack axe) {
        // 1 plus the level, so level 0 gives 1 and speed level 2 gives 3.
        return 1 + getLevel(axe, "SpeedLevel");
    }

    public static int foragingXpMultiplier(ItemStack axe) {
        return 1 + getLevel(axe, "ForagingXpLevel");
    }

    public static int durabilityMultiplier(ItemStack axe) {
        return 1 + getLevel(axe, "DurabilityLevel");
    }

    public static int woodMultiplier(ItemStack axe) {
        return 1 + getLevel(axe, "WoodMultiplierLevel");
    }

    /**
     * Scales max durability to base × (1 + durability level) and keeps the used fraction of the
     * damage. Example: base 250, level 1, damage 50 of 250 gives a max of 500 and damage 100.
     * After the first scaling it returns early unless the level changes or the durability is
     * corrupted.
     */
    public static void applyDurabilityUpgrade(ItemStack axe) {
        if (!isAxe(axe) || !axe.isDamageableItem()) {
            return;
        }

        CompoundTag data = readRoot(axe);

        // Treats a max of 0 as 1 so later ratios never divide by zero, and clamps negative damage
        // to 0.
        int currentMax = Math.max(1, axe.getMaxDamage());
        int currentDamage = Math.max(0, axe.getDamageValue());
        int baseMax = correctedBaseMaxDamage(axe, data, currentMax);

        // Writes only when the stored base differs, so ticks do not rewrite the component every
        // time.
        if (data.getIntOr(BASE_MAX_DAMAGE_KEY, -1) != baseMax) {
            updateRoot(axe, root -> root.putInt(BASE_MAX_DAMAGE_KEY, baseMax));
        }

        int targetMax = Math.max(1, baseMax * durabilityMultiplier(axe));

        // A max durability of 0/1, or damage at or above the max, counts as corrupted:
        // the damage is reset and the axe is scaled to the corrected max.
        boolean corruptedDurability = currentMax <= 1 || currentDamage >= currentMax;

        if (targetMax == currentMax && !corruptedDurability) {
            return;
        }

        int targetDamage = scaledDamage(currentDamage, currentMax, targetMax, corruptedDurability);

        axe.set(DataComponents.MAX_DAMAGE, targetMax);
        axe.setDamageValue(targetDamage);
    }

    /**
     * A fresh stack of the same item gives the type's default max, ignoring this stack's
     * overridden max. Without that, an already multiplied max would be taken as the base and
     * multiplied again on every call. The stored base and then the current max are fallbacks for
     * types whose default is 1 or less.
     */
    private static int correctedBaseMaxDamage(ItemStack axe, CompoundTag data, int currentMax) {
        int itemDefaultMax = new ItemStack(axe.getItem()).getMaxDamage();

        if (itemDefaultMax > 1) {
            return itemDefaultMax;
        }

        int storedBase = data.getIntOr(BASE_MAX_DAMAGE_KEY, -1);

        if (storedBase > 1) {
            return storedBase;
        }

        return Math.max(1, currentMax);
    }

    /**
     * Keeps the same used fraction, rounded, and never returns more than targetMax - 1, so
     * rescaling cannot break the axe. Example: 249 of 250 scaled to 500 gives round(0.996 × 500) =
     * 498.
     */
    private static int scaledDamage(int currentDamage, int currentMax, int targetMax, boolean corruptedDurability) {
        if (currentDamage <= 0 || corruptedDurability) {
            return 0;
        }

        double usedRatio = (double) currentDamage / Math.max(1, currentMax);
        int scaled = (int) Math.round(usedRatio * targetMax);

        return Math.max(0, Math.min(targetMax - 1, scaled));
    }

    // -------------------------------------------------------------------------
    // Display helpers
    // -------------------------------------------------------------------------

    public static String displayName(String upgrade) {
        return switch (upgrade) {
            case "speed" -> "Foraging Speed";
            case "foragingxp" -> "Foraging XP Boost";
            case "durability" -> "Durability";
            case "woodmultiplier" -> "Wood Multiplier";
            case "treecapitator" -> "Tree Capitator";
            case "autoreplant" -> "Auto Replant";
            case "gianttree" -> "Huge Tree Growth";
            case "stripunstrip" -> "Strip and Unstrip";
            default -> upgrade;
        };
    }

    /**
     * Gives one of three display states: LOCKED before purchase, then ON or OFF from the Enabled
     * flag.
     */
    public static String featureStatus(ItemStack axe, String feature) {
        if (!isFeatureUnlocked(axe, feature)) {
            return "LOCKED";
        }

        return isFeatureEnabled(axe, feature) ? "ON" : "OFF";
    }

    /**
     * The four names that are bought once and toggled, unlike the levelled upgrades.
     */
    private static boolean isFeatureUpgrade(String upgrade) {
        return switch (upgrade) {
            case "treecapitator", "autoreplant", "gianttree", "stripunstrip" -> true;
            default -> false;
        };
    }

    private static String unlockKey(String feature) {
        return switch (feature) {
            case "treecapitator" -> "TreeCapitatorUnlocked";
            case "autoreplant" -> "AutoReplantUnlocked";
            case "gianttree" -> "GiantTreeUnlocked";
            case "stripunstrip" -> "StripUnstripUnlocked";
            default -> "";
        };
    }

    private static String enabledKey(String feature) {
        return switch (feature) {
            case "treecapitator" -> "TreeCapitatorEnabled";
            case "autoreplant" -> "AutoReplantEnabled";
            case "gianttree" -> "GiantTreeEnabled";
            case "stripunstrip" -> "StripUnstripEnabled";
            default -> "";
        };
    }

    /**
     * Passing true shows the text in the action bar above the hotbar rather than in chat.
     */
    private static void tell(ServerPlayer player, String text, ChatFormatting color) {
        player.sendSystemMessage(Component.literal(text).withStyle(color), true);
    }
}
