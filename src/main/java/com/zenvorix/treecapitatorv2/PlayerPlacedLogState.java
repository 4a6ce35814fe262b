/*
 * Tracks, per dimension, which block positions are marked as player-placed logs, storing each
 * position packed into a long by BlockPos.asLong. get builds a new wrapper on every call, but all
 * wrappers for a dimension share one concurrent set held in a static map. Marks therefore last in
 * memory across calls, and marking the same position twice keeps a single entry.
 */
package com.zenvorix.treecapitatorv2;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class PlayerPlacedLogState {
	private static final ConcurrentHashMap<String, Set<Long>> PLACED_BY_DIMENSION = new ConcurrentHashMap<>();
	private final Set<Long> placed;

	private PlayerPlacedLogState(Set<Long> placed) {
		this.placed = placed;
	}

	public static PlayerPlacedLogState get(ServerLevel world) {
		String dimension = world.dimension().identifier().toString();
		return new PlayerPlacedLogState(PLACED_BY_DIMENSION.computeIfAbsent(dimension, ignored -> ConcurrentHashMap.newKeySet()));
	}

	public boolean isPlaced(BlockPos pos) {
		return placed.contains(pos.asLong());
	}

	public void mark(BlockPos pos) {
		placed.add(pos.asLong());
	}

	public void unmark(BlockPos pos) {
		placed.remove(pos.asLong());
	}
}
