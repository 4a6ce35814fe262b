/*
 * Lets an axe fell whole trees, strip or unstrip logs, and grow oversized trees from saplings, by
 * hooking Fabric block-use, attack, break and server-tick events. When a player uses a log item,
 * the use handlers queue position checks; over the next ticks these mark any log that appears
 * there in PlayerPlacedLogState, and marked logs are kept out of every fell. A mining or attack
 * attempt with an axe reaches beforeBlockBreak, which flood-fills connected unmarked logs,
 * harvests each into the player's storage bag, damages the axe, may replant saplings and clears
 * leaves left with no log nearby. The choppingPlayers set blocks re-entry while a fell runs, and
 * the static tick queues are shared by all worlds, keyed by dimension id string. Giant trees are
 * drawn deterministically from a seed made of the base position and wood type, shaped by a
 * TreeStyle per wood type.
 */
package com.zenvorix.treecapitatorv2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class TreeChopper {
    /**
     * Cap on positions one fell collects, the struck log included, so a flood fill through a huge
     * mass of connected wood stays bounded.
     */
    private static final int MAX_LOGS = 768;
    /**
     * Leaf scan box around each felled log reaches 6 blocks out horizontally, 3 down and 8 up; for
     * one log that is 13 × 12 × 13 = 2028 positions.
     */
    private static final int LEAF_SCAN_RADIUS = 6;
    private static final int LEAF_SCAN_DOWN = 3;
    private static final int LEAF_SCAN_UP = 8;
    /**
     * A leaf within 4 blocks on every axis of a remaining log (a 9 × 9 × 9 cube) is kept, so a
     * neighbouring tree keeps its canopy.
     */
    private static final int PROTECT_LEAVES_WITH_LOG_RADIUS = 4;
    private static final int LEAVES_PER_TICK = 6;
    /**
     * Evaluates to 11: the neighbour-update, client-sync and immediate-update bits of the vanilla
     * setBlock flags, used when removing felled logs and leaves, where other placements pass 3.
     */
    private static final int INSTANT_BLOCK_UPDATE = 2 | 8 | 1;
    /**
     * UUIDs of players whose fell is in progress; while one is present, the attack and
     * before-break handlers return early and leave the event to vanilla.
     */
    private static final Set<UUID> choppingPlayers = new HashSet<>();
    /**
     * Per-world, per-player queues of leaf positions drained by tickLeafDecay; a task is dropped
     * once its world or player cannot be resolved or its deque is empty.
     */
    private static final List<LeafDecayTask> leafDecayTasks = new ArrayList<>();
    /**
     * Positions to look at on later ticks, because a use event fires before the log is placed and
     * the handler can't yet tell where it ends up.
     */
    private static final List<PendingPlacedLogCheck> pendingPlacedLogChecks = new ArrayList<>();

    private TreeChopper() {
    }

    /**
     * Fabric runs use-block listeners in registration order until one returns a non-PASS result;
     * trackPlacedLogs only ever returns PASS, so the strip and sapling handlers still see every
     * click.
     */
    public static void register() {
        UseBlockCallback.EVENT.register(TreeChopper::trackPlacedLogs);
        UseBlockCallback.EVENT.register(TreeChopper::stripOrUnstripWithAxe);
        UseBlockCallback.EVENT.register(TreeChopper::growSaplingWithAxe);
        AttackBlockCallback.EVENT.register(TreeChopper::instantTreeCapitatorAttack);

        PlayerBlockBreakEvents.BEFORE.register(TreeChopper::beforeBlockBreak);
        // Clears the placed mark for any log a player breaks, including creative breaks and breaks
        // where before-break let vanilla proceed, so the position is judged afresh if wood
        // returns.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (world instanceof ServerLevel serverWorld && TreeItems.isLog(state)) {
                PlayerPlacedLogState.get(serverWorld).unmark(pos);
            }
        });

        // Runs once at the end of every server tick, handling pending placement checks before leaf
        // tasks.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickPendingPlacedLogChecks(server);
            tickLeafDecay(server);
        });
    }

    private static void afterBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (!(world instanceof ServerLevel serverWorld)
                || !(player instanceof ServerPlayer serverPlayer)
                || !TreeItems.isLog(state)) {
            return;
        }

        PlayerPlacedLogState placedLogs = PlayerPlacedLogState.get(serverWorld);
        if (placedLogs.isPlaced(pos)) {
            placedLogs.unmark(pos);
            return;
        }

        if (serverPlayer.isCreative() || serverPlayer.isSpectator()) {
            return;
        }

        ItemStack axe = serverPlayer.getItemInHand(InteractionHand.MAIN_HAND);
        if (!ForagingData.isAxe(axe)) {
            return;
        }

        ForagingData.applyDurabilityUpgrade(axe);
        ForagingData.addForagingXp(axe, ForagingData.BASE_LOG_XP * ForagingData.foragingXpMultiplier(axe));
        serverPlayer.containerMenu.broadcastChanges();
    }

    /**
     * Queues checks for both cells a log item could occupy: the clicked block (if it is replaced,
     * as grass is) and the neighbour on the hit face. A cell that already holds a log is skipped,
     * so a natural log next to the click is never marked. The held item must be a block item whose
     * default state is in the logs tag.
     */
    private static InteractionResult trackPlacedLogs(Player player, Level world, InteractionHand hand, BlockHitResult hitResult) {
        if (!(world instanceof ServerLevel serverWorld)) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.getItemInHand(hand);
        if (!(held.getItem() instanceof BlockItem blockItem) || !blockItem.getBlock().defaultBlockState().is(BlockTags.LOGS)) {
            return InteractionResult.PASS;
        }

        BlockPos clicked = hitResult.getBlockPos();
        BlockPos offset = clicked.relative(hitResult.getDirection());
        if (!TreeItems.isLog(world.getBlockState(clicked))) {
            schedulePlacedLogCheck(serverWorld, clicked);
        }
        if (!TreeItems.isLog(world.getBlockState(offset))) {
            schedulePlacedLogCheck(serverWorld, offset);
        }
        // PASS lets vanilla carry out the placement this handler only observes.
        return InteractionResult.PASS;
    }

    /**
     * Right-clicking a log with an axe toggles it between its stripped and unstripped forms by
     * registry name. Returning SUCCESS consumes the click, so vanilla's own axe stripping does not
     * also act; every other outcome is PASS and leaves vanilla behaviour intact.
     */
    private static InteractionResult stripOrUnstripWithAxe(Player player, Level world, InteractionHand hand, BlockHitResult hitResult) {
        if (!(world instanceof ServerLevel serverWorld) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        ItemStack axe = player.getItemInHand(hand);
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = world.getBlockState(pos);
        if (!ForagingData.isAxe(axe) || !TreeItems.isLog(state)) {
            return InteractionResult.PASS;
        }

        // Applied before the toggle check, so any axe right-click on a log runs the durability
        // upgrade even when strip/unstrip is off.
        ForagingData.applyDurabilityUpgrade(axe);

        if (!ForagingData.isStripUnstripEnabled(axe)) {
            return InteractionResult.PASS;
        }

        Block target = stripToggleBlock(state);
        // AIR is the marker for "no counterpart block exists", as produced by stripToggleBlock.
        if (target == Blocks.AIR) {
            return InteractionResult.PASS;
        }

        // Copies the axis so a sideways log stays sideways after the swap; flag 3 updates
        // neighbours and clients.
        BlockState next = copyPillarAxis(state, target.defaultBlockState());
        serverWorld.setBlock(pos, next, 3);
        damageAxe(serverPlayer, axe, hand);
        // The pitch is chosen from the old state: 0.78 when unstripping a stripped block, 1.08
        // when stripping.
        serverWorld.playSound(null, pos, SoundEvents.AXE_STRIP, SoundSource.BLOCKS, 0.85F, blockPath(state).startsWith("stripped_") ? 0.78F : 1.08F);
        serverWorld.sendParticles(ParticleTypes.COMPOSTER, pos.getX() + 0.5, pos.getY() + 0.55, pos.getZ() + 0.5, 10, 0.35, 0.35, 0.35, 0.025);
        serverPlayer.containerMenu.broadcastChanges();
        return InteractionResult.SUCCESS;
    }

    /**
     * Maps a name to its counterpart and looks it up in the minecraft namespace. For example
     * "stripped_oak_log" gives "oak_log", "birch_wood" gives "stripped_birch_wood" and
     * "crimson_stem" gives "stripped_crimson_stem"; any other name, or a target missing from the
     * registry, yields AIR.
     */
    private static Block stripToggleBlock(BlockState state) {
        String path = blockPath(state);
        String targetPath;
        if (path.startsWith("stripped_")) {
            targetPath = path.substring("stripped_".length());
        } else if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem") || path.endsWith("_hyphae")) {
            targetPath = "stripped_" + path;
        } else {
            return Blocks.AIR;
        }
        return blockByPath(targetPath, Blocks.AIR);
    }

    /**
     * Copies only the pillar axis, and only when both states have it; otherwise the target's
     * default state is returned as it is.
     */
    private static BlockState copyPillarAxis(BlockState from, BlockState to) {
        if (from.hasProperty(RotatedPillarBlock.AXIS) && to.hasProperty(RotatedPillarBlock.AXIS)) {
            return to.setValue(RotatedPillarBlock.AXIS, from.getValue(RotatedPillarBlock.AXIS));
        }
        return to;
    }

    /**
     * Right-clicking a supported sapling with a giant-tree axe finds the largest square of
     * identical saplings around it and tries to grow one huge tree from that square. Both success
     * and lack of room return SUCCESS, so the click is consumed either way; only success damages
     * the axe.
     */
    private static InteractionResult growSaplingWithAxe(Player player, Level world, InteractionHand hand, BlockHitResult hitResult) {
        if (!(world instanceof ServerLevel serverWorld) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        ItemStack axe = player.getItemInHand(hand);
        BlockPos pos = hitResult.getBlockPos();
        BlockState saplingState = world.getBlockState(pos);
        if (!ForagingData.isAxe(axe) || !isSupportedSapling(saplingState)) {
            return InteractionResult.PASS;
        }

        if (!ForagingData.isGiantTreeEnabled(axe)) {
            return InteractionResult.PASS;
        }

        // Unlike the strip handler, the durability upgrade here runs only after the feature toggle
        // passes.
        ForagingData.applyDurabilityUpgrade(axe);
        String woodType = woodTypeFromSapling(saplingState);
        if (woodType.isEmpty()) {
            return InteractionResult.PASS;
        }

        SaplingCluster cluster = findSaplingCluster(serverWorld, pos, saplingState);
        // On failure no block has been changed, because growHugeTree checks clearance before it
        // places anything.
        if (!growHugeTree(serverWorld, cluster.origin(), saplingState, woodType, cluster.size())) {
            serverPlayer.sendSystemMessage(Component.literal("That sapling needs more room to grow huge.").withStyle(ChatFormatting.YELLOW), true);
            serverWorld.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 0.45F, 0.8F);
            return InteractionResult.SUCCESS;
        }

        damageAxe(serverPlayer, axe, hand);
        serverWorld.playSound(null, pos, SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
        serverWorld.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.75F, 1.55F);
        // Centre of the square footprint: for a 2-wide cluster at x = 10 this gives 11.0, the
        // shared edge of the two columns.
        double centerX = cluster.origin().getX() + cluster.size() / 2.0;
        double centerZ = cluster.origin().getZ() + cluster.size() / 2.0;
        // Particle count and spread grow with cluster size; a 3 × 3 cluster emits 68
        // happy-villager and 96 composter particles.
        serverWorld.sendParticles(ParticleTypes.HAPPY_VILLAGER, centerX, pos.getY() + 1.2, centerZ, 32 + cluster.size() * 12, 0.75 + cluster.size() * 0.2, 1.15, 0.75 + cluster.size() * 0.2, 0.035);
        serverWorld.sendParticles(ParticleTypes.COMPOSTER, centerX, pos.getY() + 1.0, centerZ, 48 + cluster.size() * 16, 0.8 + cluster.size() * 0.25, 1.2, 0.8 + cluster.size() * 0.25, 0.05);
        serverPlayer.containerMenu.broadcastChanges();
        return InteractionResult.SUCCESS;
    }

    /**
     * A left-click with a tree-capitator axe on a natural log fells the tree at once instead of
     * waiting for mining to finish. beforeBlockBreak returns false when it handled the fell, which
     * becomes SUCCESS and cancels the attack; true becomes PASS so ordinary mining goes on. Only
     * the main hand is considered.
     */
    private static InteractionResult instantTreeCapitatorAttack(Player player, Level world, InteractionHand hand, BlockPos pos, Direction direction) {
        if (!(world instanceof ServerLevel serverWorld) || !(player instanceof ServerPlayer serverPlayer) || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (serverPlayer.isCreative() || serverPlayer.isSpectator() || choppingPlayers.contains(serverPlayer.getUUID())) {
            return InteractionResult.PASS;
        }

        ItemStack axe = serverPlayer.getItemInHand(hand);
        BlockState state = world.getBlockState(pos);
        if (!TreeItems.isLog(state) || !ForagingData.isAxe(axe) || !ForagingData.isTreeCapitatorEnabled(axe)) {
            return InteractionResult.PASS;
        }

        // Player-placed logs are left to normal mining, where the break handlers clear their mark.
        if (PlayerPlacedLogState.get(serverWorld).isPlaced(pos)) {
            return InteractionResult.PASS;
        }

        return beforeBlockBreak(world, player, pos, state, world.getBlockEntity(pos))
                ? InteractionResult.PASS
                : InteractionResult.SUCCESS;
    }

    /**
     * Returns true to let the vanilla break go ahead and false to cancel it because this method
     * has already removed the block. Without tree capitator only the struck log is harvested, but
     * it still goes through harvestLog, so drop multiplier, XP and storage bag apply to single
     * logs too. Placed logs, non-logs, non-axes, creative or spectator players and nested calls
     * all return true.
     */
    private static boolean beforeBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (!(world instanceof ServerLevel serverWorld)
                || !(player instanceof ServerPlayer serverPlayer)
                || serverPlayer.isCreative()
                || serverPlayer.isSpectator()
                || choppingPlayers.contains(serverPlayer.getUUID())) {
            return true;
        }

        ItemStack axe = serverPlayer.getItemInHand(InteractionHand.MAIN_HAND);
        if (!TreeItems.isLog(state) || !ForagingData.isAxe(axe)) {
            return true;
        }

        ForagingData.applyDurabilityUpgrade(axe);

        PlayerPlacedLogState placedLogs = PlayerPlacedLogState.get(serverWorld);
        // A placed log gets only its mark cleared and then vanilla breaks it, so no multiplier or
        // XP applies.
        if (placedLogs.isPlaced(pos)) {
            placedLogs.unmark(pos);
            return true;
        }

        boolean treeCapitator = ForagingData.isTreeCapitatorEnabled(axe);
        List<BlockPos> logs = treeCapitator ? collectConnectedNaturalLogs(serverWorld, pos, placedLogs) : List.of(pos.immutable());

        // try/finally guarantees the UUID is removed even if harvesting throws, otherwise the
        // player would be locked out of the feature.
        choppingPlayers.add(serverPlayer.getUUID());
        try {
            for (BlockPos logPos : logs) {
                // hurtAndBreak empties the stack when the axe breaks, so the rest of the tree is
                // left standing.
                if (axe.isEmpty()) {
                    break;
                }
                harvestLog(serverWorld, serverPlayer, axe, logPos, placedLogs);
                damageAxe(serverPlayer, axe, InteractionHand.MAIN_HAND);
            }

            if (treeCapitator) {
                // Replanting needs more than one felled log, so a lone log never spawns a sapling.
                if (ForagingData.isAutoReplantEnabled(axe) && logs.size() > 1) {
                    tryAutoReplant(serverWorld, findReplantCluster(logs, pos), state);
                }
                // Leaves are cleared here in the same tick, after the logs are gone, so
                // hasNearbyLog only sees logs that remain.
                scheduleLeafDecay(serverWorld, serverPlayer, logs, pos);
                serverWorld.playSound(null, pos, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 1.0F, 0.8F);
                serverWorld.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.45F, 1.75F);
            } else {
                serverWorld.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.35F, 1.45F);
            }
            serverPlayer.containerMenu.broadcastChanges();
        } finally {
            choppingPlayers.remove(serverPlayer.getUUID());
        }

        // The struck block is already air, so cancelling the vanilla break avoids a second break
        // of the same position.
        return false;
    }

    /**
     * Re-reads the state, because a position in the list may have stopped being a log after
     * collection. Drops are computed before the block is removed, since loot needs the state,
     * block entity and tool in place; the axe's enchantments therefore apply.
     */
    private static void harvestLog(ServerLevel world, ServerPlayer player, ItemStack axe, BlockPos pos, PlayerPlacedLogState placedLogs) {
        BlockState state = world.getBlockState(pos);
        if (!TreeItems.isLog(state)) {
            return;
        }

        BlockEntity blockEntity = world.getBlockEntity(pos);
        List<ItemStack> drops = multiplyDrops(Block.getDrops(state, world, pos, blockEntity, player, axe), ForagingData.woodMultiplier(axe));
        world.setBlock(pos, Blocks.AIR.defaultBlockState(), INSTANT_BLOCK_UPDATE);
        placedLogs.unmark(pos);
        ForagingData.addForagingXp(axe, ForagingData.BASE_LOG_XP * ForagingData.foragingXpMultiplier(axe));
        for (ItemStack drop : drops) {
            TreeStorageBagItem.storeOrGive(player, drop);
        }
    }

    /**
     * Non-damageable items are skipped; otherwise one point of damage is applied, and hurtAndBreak
     * handles breaking and emptying the stack.
     */
    private static void damageAxe(ServerPlayer player, ItemStack axe, InteractionHand hand) {
        if (!axe.isDamageableItem()) {
            return;
        }

        axe.hurtAndBreak(1, player, hand);
    }

    /**
     * At a multiplier of 1 or less the original list is returned unchanged, empty stacks included.
     * Otherwise each non-empty drop is copied with its count multiplied and split up: one log at
     * ×3 gives a single stack of 3, a stack of 40 at ×2 gives 80, split into 64 and 16.
     */
    private static List<ItemStack> multiplyDrops(List<ItemStack> drops, int multiplier) {
        if (multiplier <= 1) {
            return drops;
        }

        List<ItemStack> output = new ArrayList<>();
        for (ItemStack drop : drops) {
            if (drop.isEmpty()) {
                continue;
            }
            ItemStack copy = drop.copy();
            copy.setCount(drop.getCount() * multiplier);
            output.addAll(splitStack(copy));
        }
        return output;
    }

    /**
     * Splits into parts of at most 64 whatever the item's own stack limit; a count of zero or less
     * yields an empty list.
     */
    private static List<ItemStack> splitStack(ItemStack stack) {
        List<ItemStack> output = new ArrayList<>();
        int amount = stack.getCount();
        while (amount > 0) {
            ItemStack part = stack.copy();
            part.setCount(Math.min(64, amount));
            output.add(part);
            amount -= part.getCount();
        }
        return output;
    }

    /**
     * Breadth-first search over all 26 neighbours, diagonals included, so diagonally joined
     * branches count as connected. The LinkedHashSet keeps discovery order, so the returned list
     * runs from the struck log outward and harvest follows that order. Marked placed logs act as
     * walls, so a log build touching a tree is not felled through.
     */
    private static List<BlockPos> collectConnectedNaturalLogs(ServerLevel world, BlockPos start, PlayerPlacedLogState placedLogs) {
        Set<BlockPos> found = new LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start.immutable());
        found.add(start.immutable());

        // The search ends as soon as found reaches MAX_LOGS.
        while (!queue.isEmpty() && found.size() < MAX_LOGS) {
            BlockPos current = queue.removeFirst();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        // Positions are set keys, so they must be immutable copies.
                        BlockPos next = current.offset(dx, dy, dz).immutable();
                        if (found.contains(next) || placedLogs.isPlaced(next) || !TreeItems.isLog(world.getBlockState(next))) {
                            continue;
                        }
                        found.add(next);
                        queue.add(next);
                        if (found.size() >= MAX_LOGS) {
                            return new ArrayList<>(found);
                        }
                    }
                }
            }
        }

        return new ArrayList<>(found);
    }

    /**
     * Plants the sapling for the chopped wood type on each cell of the cluster square that is air
     * and can support it. The square sits at the bottom log layer, which harvesting has just
     * emptied. Stripped logs and wood map to the same sapling as their plain form.
     */
    private static void tryAutoReplant(ServerLevel world, ReplantCluster cluster, BlockState choppedState) {
        Block sapling = saplingForLog(choppedState);
        if (sapling == Blocks.AIR) {
            return;
        }

        BlockState saplingState = sapling.defaultBlockState();
        int planted = 0;
        for (int dx = 0; dx < cluster.size(); dx++) {
            for (int dz = 0; dz < cluster.size(); dz++) {
                BlockPos pos = cluster.origin().offset(dx, 0, dz);
                if (world.getBlockState(pos).isAir() && saplingState.canSurvive(world, pos)) {
                    world.setBlock(pos, saplingState, 3);
                    world.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.75, pos.getZ() + 0.5, 5, 0.22, 0.32, 0.22, 0.02);
                    planted++;
                }
            }
        }

        // The sound plays once, at the square's centre, and only if something was planted.
        if (planted > 0) {
            BlockPos center = cluster.origin().offset(cluster.size() / 2, 0, cluster.size() / 2);
            world.playSound(null, center, SoundEvents.GRASS_PLACE, SoundSource.BLOCKS, 0.65F, 1.25F);
        }
    }

    /**
     * Takes the lowest felled layer, then looks for a full 3 × 3 and after that a 2 × 2 square of
     * logs in it. Example: a trunk at (0,64,0), (1,64,0), (0,64,1), (1,64,1) fails size 3; at size
     * 2 the anchor (1,64,1) with offset (-1,-1) gives origin (0,64,0). If no square fits, it
     * returns one cell: the bottom log nearest the struck position dropped to the bottom layer.
     * Anchors come from a HashSet, so when several squares fit, the one chosen follows hash order.
     */
    private static ReplantCluster findReplantCluster(List<BlockPos> logs, BlockPos fallback) {
        int bottomY = logs.stream().mapToInt(Vec3i::getY).min().orElse(fallback.getY());
        Set<BlockPos> bottomLogs = new HashSet<>();
        for (BlockPos log : logs) {
            if (log.getY() == bottomY) {
                bottomLogs.add(log.immutable());
            }
        }

        // Larger sizes are tried first, so a 3 × 3 trunk is not mistaken for a 2 × 2 inside it.
        for (int size = 3; size >= 2; size--) {
            for (BlockPos anchor : bottomLogs) {
                // Offsets run from -(size - 1) to 0, so every square that contains the anchor is
                // tried, with origin as its minimum corner.
                for (int ox = -(size - 1); ox <= 0; ox++) {
                    for (int oz = -(size - 1); oz <= 0; oz++) {
                        BlockPos origin = anchor.offset(ox, 0, oz).immutable();
                        if (isLogFootprint(bottomLogs, origin, size)) {
                            return new ReplantCluster(origin, size);
                        }
                    }
                }
            }
        }

        BlockPos fallbackAtBottom = new BlockPos(fallback.getX(), bottomY, fallback.getZ());
        BlockPos origin = bottomLogs.stream()
                .min(Comparator.comparingLong(pos -> distanceSquared(pos, fallbackAtBottom)))
                .orElse(fallbackAtBottom)
                .immutable();
        return new ReplantCluster(origin, 1);
    }

    /**
     * True only when all size × size cells from origin (origin counting from its minimum x/z
     * corner) are bottom-layer logs.
     */
    private static boolean isLogFootprint(Set<BlockPos> bottomLogs, BlockPos origin, int size) {
        for (int dx = 0; dx < size; dx++) {
            for (int dz = 0; dz < size; dz++) {
                if (!bottomLogs.contains(origin.offset(dx, 0, dz))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * For example "stripped_dark_oak_wood" becomes "dark_oak" and maps to dark_oak_sapling;
     * mangrove maps to its propagule. Unknown wood types give AIR, which means no replant.
     */
    private static Block saplingForLog(BlockState state) {
        String woodType = woodTypeFromLog(state);
        if (woodType.isEmpty()) {
            return Blocks.AIR;
        }

        return blockByPath(woodType.equals("mangrove") ? "mangrove_propagule" : woodType + "_sapling", Blocks.AIR);
    }

    /**
     * Compares only the registry path, so any block whose path ends in "_sapling" matches,
     * whatever its namespace.
     */
    private static boolean isSupportedSapling(BlockState state) {
        String path = blockPath(state);
        return path.endsWith("_sapling")
                || path.equals("mangrove_propagule")
                || path.equals("azalea")
                || path.equals("flowering_azalea");
    }

    /**
     * Tries every 3 × 3 and then every 2 × 2 square that contains the clicked sapling, and takes
     * the first one filled with the same sapling; otherwise the result is a 1 × 1 cluster at the
     * click.
     */
    private static SaplingCluster findSaplingCluster(ServerLevel world, BlockPos clicked, BlockState saplingState) {
        for (int size = 3; size >= 2; size--) {
            for (int ox = -(size - 1); ox <= 0; ox++) {
                for (int oz = -(size - 1); oz <= 0; oz++) {
                    BlockPos origin = clicked.offset(ox, 0, oz).immutable();
                    if (isSaplingSquare(world, origin, saplingState, size)) {
                        return new SaplingCluster(origin, size);
                    }
                }
            }
        }

        return new SaplingCluster(clicked.immutable(), 1);
    }

    /**
     * Every cell must carry exactly the clicked sapling's block path, so mixed sapling types never
     * form a cluster.
     */
    private static boolean isSaplingSquare(ServerLevel world, BlockPos origin, BlockState saplingState, int size) {
        String saplingPath = blockPath(saplingState);
        for (int dx = 0; dx < size; dx++) {
            for (int dz = 0; dz < size; dz++) {
                BlockState state = world.getBlockState(origin.offset(dx, 0, dz));
                if (!isSupportedSapling(state) || !blockPath(state).equals(saplingPath)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The trunk column is checked for clearance over its full height before anything is placed, so
     * a false return leaves the world untouched. The seed is folded into 0..99999 with floorMod,
     * which also covers negative or overflowed sums. Example: oak at size 2 gets height 8 + 6 + 1
     * + (0..2) = 15 to 17.
     */
    private static boolean growHugeTree(ServerLevel world, BlockPos base, BlockState saplingState, String woodType, int trunkSize) {
        Block log = logFor(woodType);
        Block leaves = leavesFor(woodType, saplingState);
        TreeStyle style = treeStyle(woodType);
        int size = Math.max(1, Math.min(3, trunkSize));
        int seed = Math.floorMod(base.getX() * 31 + base.getY() * 13 + base.getZ() * 17 + woodType.hashCode(), 100_000);
        int height = 8 + size * 3 + style.heightBonus() + Math.floorMod(seed, 3);

        for (int y = 0; y < height; y++) {
            for (int dx = 0; dx < size; dx++) {
                for (int dz = 0; dz < size; dz++) {
                    if (!canReplaceForTree(world.getBlockState(base.offset(dx, y, dz)))) {
                        return false;
                    }
                }
            }
        }

        for (int dx = 0; dx < size; dx++) {
            for (int dz = 0; dz < size; dz++) {
                world.setBlock(base.offset(dx, 0, dz), Blocks.AIR.defaultBlockState(), 3);
            }
        }

        for (int y = 0; y < height; y++) {
            int trunkWidth = size;
            // A 3-wide trunk narrows to 2 for its top three layers: at height 17 those are y = 14,
            // 15 and 16.
            if (size == 3 && y > height - 4) {
                trunkWidth = 2;
            }

            for (int dx = 0; dx < trunkWidth; dx++) {
                for (int dz = 0; dz < trunkWidth; dz++) {
                    world.setBlock(base.offset(dx, y, dz), log.defaultBlockState(), 3);
                }
            }
        }
        if (style.roots()) {
            placeRoots(world, base, log, size, seed);
        }

        // topY is the highest trunk layer; size / 2 gives 0, 1 and 1 for sizes 1, 2 and 3, so a
        // 2-wide crown centres on the +1, +1 column.
        int topY = height - 1;
        int centerOffset = size / 2;
        BlockPos crown = base.offset(centerOffset, topY + style.crownLift(), centerOffset);

        // Branches go in before the crown, and placeLeaf never replaces logs, so branch wood
        // survives the crown fill.
        placeBranches(world, base, log, leaves, size, topY, style, seed, woodType);
        if (style.conifer()) {
            placeConiferCrown(world, crown, leaves, size, style, seed);
        } else {
            placeRoundedCrown(world, base, crown, leaves, size, style, seed);
        }
        if (style.droopyLeaves()) {
            placeHangingLeaves(world, crown, leaves, Math.max(3, size + style.crownRadiusBonus() + 2), seed);
        }

        // Cap of leaves three blocks above the crown centre: 1 × 1 for sizes 1 and 2, 2 × 2 for
        // size 3.
        for (int dx = 0; dx < Math.max(1, size - 1); dx++) {
            for (int dz = 0; dz < Math.max(1, size - 1); dz++) {
                placeLeaf(world, crown.offset(dx, 3, dz), leaves);
            }
        }
        return true;
    }

    /**
     * Arguments follow the record order: heightBonus, crownLift, crownRadiusBonus, branchCount,
     * branchLengthBonus, droopyLeaves, roots, conifer, wideCrown. Only spruce uses the conifer
     * crown; oak and any unlisted type take the default.
     */
    private static TreeStyle treeStyle(String woodType) {
        return switch (woodType) {
            case "spruce" -> new TreeStyle(4, 2, 0, 6, -1, true, true, true, false);
            case "birch" -> new TreeStyle(3, 1, -1, 4, 0, false, false, false, false);
            case "jungle" -> new TreeStyle(5, 2, 2, 8, 2, true, true, false, true);
            case "acacia" -> new TreeStyle(2, 1, 0, 5, 3, false, true, false, true);
            case "dark_oak" -> new TreeStyle(1, 0, 2, 7, 1, false, true, false, true);
            case "mangrove" -> new TreeStyle(2, 1, 1, 6, 1, true, true, false, true);
            case "cherry" -> new TreeStyle(1, 0, 2, 6, 1, false, false, false, true);
            case "pale_oak" -> new TreeStyle(2, 1, 1, 5, 1, true, true, false, false);
            case "azalea", "flowering_azalea" -> new TreeStyle(0, 0, 1, 5, 0, false, true, false, true);
            default -> new TreeStyle(1, 0, 1, 5, 1, false, true, false, true);
        };
    }

    /**
     * Sends straight log rays out from the centre column at base level: the four cardinal
     * directions for a 1-wide trunk, all eight directions otherwise. Each ray is 1 to size + 2
     * blocks long, chosen from the seed, e.g. 1 to 5 for size 3. Rays only replace air, leaves,
     * saplings or logs.
     */
    private static void placeRoots(ServerLevel world, BlockPos base, Block log, int size, int seed) {
        int center = size / 2;
        int[][] dirs = {
                {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
        };
        int rootCount = size == 1 ? 4 : dirs.length;
        for (int i = 0; i < rootCount; i++) {
            int length = 1 + Math.floorMod(seed + i * 7, size + 2);
            BlockPos start = base.offset(center, 0, center);
            for (int step = 1; step <= length; step++) {
                BlockPos root = start.offset(dirs[i][0] * step, 0, dirs[i][1] * step);
                placeLogIfPossible(world, root, log);
            }
        }
    }

    /**
     * Branch count is clamped to 2..8 and indexes the direction table. For non-spruce trees each
     * branch starts 2 to 5 layers below topY (never below layer 3) and rises one block over its
     * outer half; acacia adds one more rise after the first step. Spruce branches sit lower, are
     * shorter and stay flat. A leaf blob sits on each final tip.
     */
    private static void placeBranches(ServerLevel world, BlockPos base, Block log, Block leaves, int size, int topY, TreeStyle style, int seed, String woodType) {
        int centerOffset = size / 2;
        int[][] dirs = {
                {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
        };
        int branchCount = Math.min(dirs.length, Math.max(2, style.branchCount()));
        for (int i = 0; i < branchCount; i++) {
            int branchY = Math.max(3, topY - 5 + Math.floorMod(seed + i * 11, 4));
            int length = Math.max(2, size + 2 + style.branchLengthBonus() + Math.floorMod(seed + i * 5, 3));
            if (woodType.equals("spruce")) {
                branchY = Math.max(3, topY - 7 + (i % 5));
                length = Math.max(2, size + 1 + (i % 2));
            }

            BlockPos tip = base.offset(centerOffset, branchY, centerOffset);
            for (int step = 1; step <= length; step++) {
                // Integer halving: for a length of 5, steps 3 to 5 rise. The tip is recomputed
                // from base each step, so rises never add up.
                int rise = step > length / 2 && !woodType.equals("spruce") ? 1 : 0;
                if (woodType.equals("acacia") && step > 1) {
                    rise++;
                }
                tip = base.offset(centerOffset + dirs[i][0] * step, branchY + rise, centerOffset + dirs[i][1] * step);
                placeLogIfPossible(world, tip, log);
            }
            // Blob radius is at least 2; oak at size 2 gets 2 + 1 + 1 = 4.
            placeLeafBlob(world, tip, leaves, Math.max(2, size + style.crownRadiusBonus() + (style.wideCrown() ? 1 : 0)));
        }
    }

    /**
     * Builds nine stacked disks from dy = -4 to +4 around the crown. For oak at size 2 the radii
     * are 4 at the bottom, 6 through dy 0, 5 at dy 1 and 2, then 3. Cells in the trunk's x/z
     * footprint are skipped at or below the crown centre. The disk test allows radius² + size,
     * plus 1 on the rough-edge cells the seed picks.
     */
    private static void placeRoundedCrown(ServerLevel world, BlockPos base, BlockPos crown, Block leaves, int size, TreeStyle style, int seed) {
        int wide = style.wideCrown() ? 1 : 0;
        for (int dy = -4; dy <= 4; dy++) {
            int radius = switch (dy) {
                case -4 -> size + 1 + wide;
                case -3, -2, -1, 0 -> size + 2 + wide + Math.max(0, style.crownRadiusBonus());
                case 1, 2 -> size + 1 + wide + Math.max(0, style.crownRadiusBonus());
                default -> Math.max(1, size + style.crownRadiusBonus());
            };

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (insideTrunkFootprint(base, crown.offset(dx, dy, dz), size) && dy <= 0) {
                        continue;
                    }

                    // Roughly one position in five, chosen from the seed, gets one extra unit of
                    // allowance, which roughens the outline.
                    int roughEdge = Math.floorMod(seed + dx * 13 + dz * 17 + dy * 5, 5) == 0 ? 1 : 0;
                    if (dx * dx + dz * dz <= radius * radius + size + roughEdge) {
                        placeLeaf(world, crown.offset(dx, dy, dz), leaves);
                    }
                }
            }
        }
    }

    /**
     * Stacks nine diamond-shaped layers from six below to two above the crown, the radius
     * shrinking by one every two layers. Spruce at size 2 gives radii 5, 5, 4, 4, 3, 3, 2, 2, 1;
     * the seed-driven edge noise widens about one cell in six by one.
     */
    private static void placeConiferCrown(ServerLevel world, BlockPos crown, Block leaves, int size, TreeStyle style, int seed) {
        int maxRadius = size + 3 + Math.max(0, style.crownRadiusBonus());
        for (int layer = 0; layer < 9; layer++) {
            int dy = layer - 6;
            int radius = Math.max(1, maxRadius - (layer / 2));
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int edgeNoise = Math.floorMod(seed + dx * 19 + dz * 23 + layer * 3, 6) == 0 ? 1 : 0;
                    if (Math.abs(dx) + Math.abs(dz) <= radius + edgeNoise) {
                        placeLeaf(world, crown.offset(dx, dy, dz), leaves);
                    }
                }
            }
        }
    }

    /**
     * Picks max(7, radius × 5) pseudo-random columns from the seed, e.g. 25 at radius 5. It skips
     * those deeper than radius - 1 inside the diamond, so strands hang only near the rim, each 1
     * to 3 leaves long, from one block below the crown down.
     */
    private static void placeHangingLeaves(ServerLevel world, BlockPos crown, Block leaves, int radius, int seed) {
        int strands = Math.max(7, radius * 5);
        for (int i = 0; i < strands; i++) {
            int dx = Math.floorMod(seed + i * 7, radius * 2 + 1) - radius;
            int dz = Math.floorMod(seed + i * 13, radius * 2 + 1) - radius;
            if (Math.abs(dx) + Math.abs(dz) < radius - 1) {
                continue;
            }

            int length = 1 + Math.floorMod(seed + i * 11, 3);
            for (int step = 0; step < length; step++) {
                placeLeaf(world, crown.offset(dx, -1 - step, dz), leaves);
            }
        }
    }

    /**
     * Existing logs of any type may be overwritten, so roots and branches can cross other wood,
     * but solid ground and other blocks are left alone.
     */
    private static void placeLogIfPossible(ServerLevel world, BlockPos pos, Block log) {
        BlockState state = world.getBlockState(pos);
        if (canReplaceForTree(state) || TreeItems.isLog(state)) {
            world.setBlock(pos, log.defaultBlockState(), 3);
        }
    }

    /**
     * Half-open bounds: a size-2 footprint at x = 5 covers x = 5 and 6 only.
     */
    private static boolean insideTrunkFootprint(BlockPos base, BlockPos pos, int size) {
        return pos.getX() >= base.getX()
                && pos.getX() < base.getX() + size
                && pos.getZ() >= base.getZ()
                && pos.getZ() < base.getZ() + size;
    }

    /**
     * Three layers thick; a cell is filled when its distance in steps along the axes is at most
     * radius + 1.
     */
    private static void placeLeafBlob(ServerLevel world, BlockPos center, Block leaves, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) <= radius + 1) {
                        placeLeaf(world, center.offset(dx, dy, dz), leaves);
                    }
                }
            }
        }
    }

    /**
     * The log check keeps leaves from ever replacing wood, even a log block that canReplaceForTree
     * would accept.
     */
    private static void placeLeaf(ServerLevel world, BlockPos pos, Block leaves) {
        BlockState state = world.getBlockState(pos);
        if (canReplaceForTree(state) && !TreeItems.isLog(state)) {
            world.setBlock(pos, leaves.defaultBlockState(), 3);
        }
    }

    private static boolean canReplaceForTree(BlockState state) {
        return state.isAir() || TreeItems.isLeaf(state) || isSupportedSapling(state);
    }

    /**
     * Azalea has no log of its own and uses oak; a missing registry entry also falls back to oak.
     */
    private static Block logFor(String woodType) {
        if (woodType.equals("azalea") || woodType.equals("flowering_azalea")) {
            return Blocks.OAK_LOG;
        }
        return blockByPath(woodType + "_log", Blocks.OAK_LOG);
    }

    /**
     * woodType merges both azaleas into "azalea", so the sapling path is needed to pick flowering
     * azalea leaves.
     */
    private static Block leavesFor(String woodType, BlockState saplingState) {
        String saplingPath = blockPath(saplingState);
        if (saplingPath.equals("flowering_azalea")) {
            return blockByPath("flowering_azalea_leaves", Blocks.OAK_LEAVES);
        }
        if (woodType.equals("azalea")) {
            return blockByPath("azalea_leaves", Blocks.OAK_LEAVES);
        }
        return blockByPath(woodType + "_leaves", Blocks.OAK_LEAVES);
    }

    /**
     * For example "dark_oak_sapling" gives "dark_oak"; both azalea bushes give "azalea".
     * Unrecognised names give an empty string, which callers treat as unsupported.
     */
    private static String woodTypeFromSapling(BlockState state) {
        String path = blockPath(state);
        if (path.equals("mangrove_propagule")) {
            return "mangrove";
        }
        if (path.equals("azalea") || path.equals("flowering_azalea")) {
            return "azalea";
        }
        if (path.endsWith("_sapling")) {
            return path.substring(0, path.length() - "_sapling".length());
        }
        return "";
    }

    /**
     * Strips "stripped_", then "_log" or "_wood", and accepts only the listed overworld types, so
     * stems, hyphae and unknown woods yield an empty string and are never replanted.
     */
    private static String woodTypeFromLog(BlockState state) {
        String path = blockPath(state);
        if (path.startsWith("stripped_")) {
            path = path.substring("stripped_".length());
        }
        if (path.endsWith("_log")) {
            path = path.substring(0, path.length() - "_log".length());
        } else if (path.endsWith("_wood")) {
            path = path.substring(0, path.length() - "_wood".length());
        } else {
            return "";
        }

        return switch (path) {
            case "oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak" -> path;
            default -> "";
        };
    }

    /**
     * Looks only in the minecraft namespace, returning the fallback when the id is absent.
     */
    private static Block blockByPath(String path, Block fallback) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        return BuiltInRegistries.BLOCK.containsKey(id) ? BuiltInRegistries.BLOCK.getValue(id) : fallback;
    }

    /**
     * Returns only the path; the namespace is dropped, so blocks from any mod are matched by path
     * alone.
     */
    private static String blockPath(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id == null ? "" : id.getPath();
    }

    /**
     * Despite its name, removes the qualifying leaves immediately, nearest to the struck log
     * first, and sends their drops to the storage bag. Each leaf is tested again at removal time
     * against the current world. Drops are rolled with an empty tool, so shears or silk-touch
     * drops never occur.
     */
    private static void scheduleLeafDecay(ServerLevel world, ServerPlayer player, List<BlockPos> logs, BlockPos origin) {
        for (BlockPos leafPos : collectLeavesToDecay(world, logs, origin)) {
            BlockState leafState = world.getBlockState(leafPos);
            if (!shouldDecayLeaf(world, leafPos, leafState)) {
                continue;
            }

            List<ItemStack> drops = Block.getDrops(leafState, world, leafPos, null, player, ItemStack.EMPTY);
            world.setBlock(leafPos, Blocks.AIR.defaultBlockState(), INSTANT_BLOCK_UPDATE);
            for (ItemStack drop : drops) {
                TreeStorageBagItem.storeOrGive(player, drop);
            }
        }
    }

    /**
     * Unions the scan boxes of every felled log, with the LinkedHashSet removing overlaps, then
     * sorts by squared distance from the struck log. The sort is stable, so ties keep scan order.
     * Each candidate leaf also triggers a full log-proximity scan.
     */
    private static List<BlockPos> collectLeavesToDecay(ServerLevel world, List<BlockPos> logs, BlockPos origin) {
        Set<BlockPos> leaves = new LinkedHashSet<>();
        for (BlockPos log : logs) {
            BlockPos min = log.offset(-LEAF_SCAN_RADIUS, -LEAF_SCAN_DOWN, -LEAF_SCAN_RADIUS);
            BlockPos max = log.offset(LEAF_SCAN_RADIUS, LEAF_SCAN_UP, LEAF_SCAN_RADIUS);
            for (BlockPos cursor : BlockPos.betweenClosed(min, max)) {
                BlockPos leafPos = cursor.immutable();
                BlockState leafState = world.getBlockState(leafPos);
                if (shouldDecayLeaf(world, leafPos, leafState)) {
                    leaves.add(leafPos);
                }
            }
        }

        List<BlockPos> sorted = new ArrayList<>(leaves);
        sorted.sort((a, b) -> Long.compare(distanceSquared(a, origin), distanceSquared(b, origin)));
        return sorted;
    }

    /**
     * Persistent leaves are never removed; the rest are removed only when no log lies within the
     * protection cube.
     */
    private static boolean shouldDecayLeaf(ServerLevel world, BlockPos pos, BlockState state) {
        if (!TreeItems.isLeaf(state)) {
            return false;
        }

        if (state.hasProperty(LeavesBlock.PERSISTENT) && state.getValue(LeavesBlock.PERSISTENT)) {
            return false;
        }

        return !hasNearbyLog(world, pos, PROTECT_LEAVES_WITH_LOG_RADIUS);
    }

    /**
     * Resolves each task's world by comparing dimension id strings and its player by UUID every
     * tick, and drops the task if either is gone. Otherwise it drains the task's deque in this
     * same tick, removing each leaf that still qualifies, and then drops the task.
     */
    private static void tickLeafDecay(MinecraftServer server) {
        Iterator<LeafDecayTask> iterator = leafDecayTasks.iterator();
        while (iterator.hasNext()) {
            LeafDecayTask task = iterator.next();
            ServerLevel world = null;
            for (ServerLevel candidate : server.getAllLevels()) {
                if (candidate.dimension().identifier().toString().equals(task.dimensionId())) {
                    world = candidate;
                    break;
                }
            }

            ServerPlayer player = server.getPlayerList().getPlayer(task.playerId());
            if (world == null || player == null) {
                iterator.remove();
                continue;
            }

            int decayed = 0;
            while (!task.leaves().isEmpty()) {
                BlockPos leafPos = task.leaves().removeFirst();
                BlockState leafState = world.getBlockState(leafPos);
                if (!shouldDecayLeaf(world, leafPos, leafState)) {
                    continue;
                }

                List<ItemStack> drops = Block.getDrops(leafState, world, leafPos, null, player, ItemStack.EMPTY);
                world.setBlock(leafPos, Blocks.AIR.defaultBlockState(), INSTANT_BLOCK_UPDATE);
                for (ItemStack drop : drops) {
                    TreeStorageBagItem.storeOrGive(player, drop);
                }
                decayed++;
            }

            if (task.leaves().isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * Scans a cube of side 2 × radius + 1, which is 729 positions at radius 4, and returns on the
     * first log found.
     */
    private static boolean hasNearbyLog(ServerLevel world, BlockPos pos, int radius) {
        for (BlockPos cursor : BlockPos.betweenClosed(pos.offset(-radius, -radius, -radius), pos.offset(radius, radius, radius))) {
            if (TreeItems.isLog(world.getBlockState(cursor))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the dimension as a string rather than a level reference and allows 8 look-ups.
     */
    private static void schedulePlacedLogCheck(ServerLevel world, BlockPos pos) {
        pendingPlacedLogChecks.add(new PendingPlacedLogCheck(
                world.dimension().identifier().toString(),
                pos.immutable(),
                8
        ));
    }

    /**
     * Each tick a check is dropped if its world is gone or its attempts are used up, marked and
     * dropped if a log now stands there, and otherwise replaced with one fewer attempt, since
     * records are immutable. A check queued with 8 therefore looks on 8 consecutive ticks and is
     * removed on the ninth. Whatever log appears there within that window is marked.
     */
    private static void tickPendingPlacedLogChecks(MinecraftServer server) {
        ListIterator<PendingPlacedLogCheck> iterator = pendingPlacedLogChecks.listIterator();
        while (iterator.hasNext()) {
            PendingPlacedLogCheck check = iterator.next();
            ServerLevel world = null;
            for (ServerLevel candidate : server.getAllLevels()) {
                if (candidate.dimension().identifier().toString().equals(check.dimensionId())) {
                    world = candidate;
                    break;
                }
            }

            if (world == null || check.attemptsLeft() <= 0) {
                iterator.remove();
                continue;
            }

            if (TreeItems.isLog(world.getBlockState(check.pos()))) {
                PlayerPlacedLogState.get(world).mark(check.pos());
                iterator.remove();
                continue;
            }

            iterator.set(new PendingPlacedLogCheck(check.dimensionId(), check.pos(), check.attemptsLeft() - 1));
        }
    }

    private static void markIfLog(ServerLevel world, BlockPos pos) {
        if (TreeItems.isLog(world.getBlockState(pos))) {
            PlayerPlacedLogState.get(world).mark(pos);
        }
    }

    /**
     * Uses long arithmetic so squaring large coordinate differences can't overflow int.
     */
    private static long distanceSquared(BlockPos a, BlockPos b) {
        long dx = a.getX() - b.getX();
        long dy = a.getY() - b.getY();
        long dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * origin is the minimum x/z corner of a size × size square of matching saplings.
     */
    private record SaplingCluster(BlockPos origin, int size) {
    }

    /**
     * origin is the minimum x/z corner of the square, at the bottom felled log layer, where
     * saplings are replanted.
     */
    private record ReplantCluster(BlockPos origin, int size) {
    }

    private record PendingPlacedLogCheck(String dimensionId, BlockPos pos, int attemptsLeft) {
    }

    private record TreeStyle(
            int heightBonus,
            int crownLift,
            int crownRadiusBonus,
            int branchCount,
            int branchLengthBonus,
            boolean droopyLeaves,
            boolean roots,
            boolean conifer,
            boolean wideCrown
    ) {
    }

    /**
     * The record is immutable, but its deque is mutable and is emptied in place by tickLeafDecay.
     */
    private record LeafDecayTask(String dimensionId, UUID playerId, ArrayDeque<BlockPos> leaves) {
    }
}
