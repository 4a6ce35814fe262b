/*
 * Drives a world Host through axe use and checks the blocks, drops, spendable XP and durability
 * left afterwards. Each test buys its upgrades with /foraging commands on an axe given a set
 * amount of XP, builds blocks with the Play helpers, then breaks or uses blocks and reads the
 * world back. Several tests tick the host after a break or a placement before checking. The
 * creative and placed-log cases expect plain breaking, with no felling and no XP.
 */
package com.zenvorix.treecapitatorv2;

import static com.zenvorix.treecapitatorv2.Play.at;
import static com.zenvorix.treecapitatorv2.Play.blocks;
import static com.zenvorix.treecapitatorv2.Play.block;
import static com.zenvorix.treecapitatorv2.Play.count;
import static com.zenvorix.treecapitatorv2.Play.held;
import static com.zenvorix.treecapitatorv2.Play.item;
import static com.zenvorix.treecapitatorv2.Play.set;
import static com.zenvorix.treecapitatorv2.Play.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import standin.host.Host;

/** The axe in the world: chopping, Tree Capitator, replanting, placed logs, stripping and huge trees. */
class ChoppingTest {
    @Test
    void oneLogDropsTimesTheWoodMultiplierAndPaysXpAndDurability() {
        // 200 XP pays exactly for level 1 of Wood Multiplier (125) and of XP Boost (75), so
        // spendable XP is 0 before the break and the 10 asserted below comes only from the chop.
        Host host = Play.withAxe(Items.IRON_AXE, 125 + 75);
        host.command("foraging upgrade woodmultiplier");
        host.command("foraging upgrade foragingxp");
        set(host, "oak_log", 0, 64, 0);
        host.breakBlock(new BlockPos(0, 64, 0));

        assertEquals("air", at(host, 0, 64, 0));
        // One log doubled by Wood Multiplier level 1 gives 2, and the single block costs 1
        // durability.
        assertEquals(2, count(host, Items.OAK_LOG));
        assertEquals(10, ForagingData.getSpendableXp(held(host)), "5 XP times the XP Boost multiplier");
        assertEquals(1, held(host).getDamageValue());

        // A new bag has auto-store on, so the second log's drops go into it: the inventory stays
        // at 2 and the bag gets the 2 new logs.
        host.give(ModItems.TREE_STORAGE_BAG, 1);
        set(host, "oak_log", 0, 64, 0);
        host.breakBlock(new BlockPos(0, 64, 0));
        assertEquals(2, count(host, Items.OAK_LOG));
        assertEquals(2, ForagingSack.storedCount(Play.bag(host), "minecraft:oak_log"));
    }

    @Test
    void treeCapitatorFellsEveryConnectedLogAndClearsLeavesFarFromOtherLogs() {
        // 500 XP is exactly the Tree Capitator unlock, leaving nothing spendable before the fell.
        Host host = Play.withAxe(Items.IRON_AXE, 500);
        host.command("foraging upgrade treecapitator");
        tree(host, "oak", 0, 0, 1, 5, "dirt");
        set(host, "oak_log", 1, 69, 1);
        set(host, "oak_log", 3, 70, 0);
        set(host, "oak_leaves", 0, 78, 0);
        // Flag 3 updates neighbours and clients. PERSISTENT marks this leaf as one the leaf
        // cleanup must keep even though no log is near it.
        host.level.setBlock(new BlockPos(-2, 66, 0), block("oak_leaves").defaultBlockState().setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true), 3);

        host.breakBlock(new BlockPos(0, 64, 0));

        // The trunk fills (0, 64..68, 0), and (1, 69, 1) touches its top block diagonally, so both
        // fall; (3, 70, 0) touches neither.
        assertEquals(1, blocks(host, Blocks.OAK_LOG, -3, 60, -3, 4, 72, 4), "only the unconnected log stands");
        assertEquals("oak_log", at(host, 3, 70, 0));
        assertEquals("air", at(host, -2, 67, -2), "a leaf far from any log goes");
        assertEquals("oak_leaves", at(host, 2, 69, 0), "a leaf near a remaining log stays");
        assertEquals("oak_leaves", at(host, -2, 66, 0), "persistent leaves stay");
        assertEquals("oak_leaves", at(host, 0, 78, 0), "leaves outside every log's scan box stay");
        // leavesLeft also counts the persistent leaf at (-2, 66, 0), hence the minus 1 below: 72
        // minus the tree's own leaves still standing gives the leaves broken, each expected to
        // yield one sapling.
        int leavesLeft = blocks(host, Blocks.OAK_LEAVES, -3, 60, -3, 4, 72, 4);
        // Six logs fall, the five trunk blocks plus the diagonal one, at 5 XP and 1 durability
        // each: 30 XP and 6 damage.
        assertEquals(6, count(host, Items.OAK_LOG));
        assertEquals(72 - (leavesLeft - 1), count(host, Items.OAK_SAPLING), "each of the 72 leaves removed drops its sapling (the persistent one is not among them)");
        assertEquals(30, ForagingData.getSpendableXp(held(host)));
        assertEquals(6, held(host).getDamageValue());
    }

    @Test
    void treeCapitatorStopsWhenTheAxeBreaksAndLeavesCreativePlayersVanilla() {
        // A golden axe has 32 durability, so at damage 30 the first log takes it to 31 and the
        // second breaks it.
        Host host = Play.withAxe(Items.GOLDEN_AXE, 500);
        host.command("foraging upgrade treecapitator");
        held(host).setDamageValue(30);
        tree(host, "birch", 0, 0, 1, 5, "dirt");
        host.breakBlock(new BlockPos(0, 64, 0));
        assertTrue(held(host).isEmpty(), "the axe broke");
        // Two of the five trunk logs fell; felling stops once the axe is gone.
        assertEquals(3, blocks(host, block("birch_log"), 0, 64, 0, 0, 68, 0));
        assertEquals(2, count(host, item("birch_log")));

        Host creative = Play.withAxe(Items.IRON_AXE, 500);
        creative.command("foraging upgrade treecapitator");
        // In creative the break stays vanilla: only the clicked log goes, with no drops and no XP,
        // so four of five remain.
        creative.player.setGameMode(GameType.CREATIVE);
        tree(creative, "oak", 0, 0, 1, 5, "dirt");
        creative.breakBlock(new BlockPos(0, 64, 0));
        creative.tick(1);
        assertEquals(4, blocks(creative, Blocks.OAK_LOG, 0, 64, 0, 0, 68, 0));
        assertEquals(0, count(creative, Items.OAK_LOG));
        assertEquals(0, ForagingData.getSpendableXp(held(creative)));
    }

    @Test
    void autoReplantPlantsTheTrunkFootprintWhereSaplingsCanLive() {
        // 850 XP covers Tree Capitator (500) and Auto Replant (350).
        Host host = Play.withAxe(Items.IRON_AXE, 850);
        host.command("foraging upgrade treecapitator");
        host.command("foraging upgrade autoreplant");
        // The fourth argument of tree sets the trunk width, as the 2x2 and 3x3 sapling counts
        // below show, and the last names the ground block.
        tree(host, "oak", 0, 0, 2, 6, "dirt");
        tree(host, "spruce", 40, 0, 3, 6, "grass_block");
        tree(host, "jungle", 80, 0, 1, 5, "stone");
        tree(host, "mangrove", 120, 0, 1, 1, "dirt");

        for (int x : new int[] {0, 40, 80, 120}) {
            host.breakBlock(new BlockPos(x, 64, 0));
        }

        assertEquals(4, blocks(host, block("oak_sapling"), 0, 64, 0, 1, 64, 1));
        assertEquals(9, blocks(host, block("spruce_sapling"), 40, 64, 0, 42, 64, 2));
        assertEquals("air", at(host, 80, 64, 0), "no sapling lives on stone");
        assertEquals("air", at(host, 120, 64, 0), "a single log is no tree");
    }

    @Test
    void placedLogsBreakPlainlyLoseTheirMarkAndAreNeverFelled() {
        Host host = Play.withAxe(Items.IRON_AXE, 500);
        host.command("foraging upgrade treecapitator");
        host.give(Items.OAK_LOG, 2);
        tree(host, "oak", 1010, 0, 1, 5, "dirt");
        set(host, "dirt", 1000, 63, 0);
        set(host, "dirt", 1011, 63, 0);
        // Slot 1 holds the two oak logs given above. Each useOn on a dirt top places one at y 64:
        // one alone, one beside the trunk at x 1010.
        host.player.getInventory().setSelectedSlot(1);
        host.useOn(new BlockPos(1000, 63, 0), Direction.UP);
        host.useOn(new BlockPos(1011, 63, 0), Direction.UP);
        host.tick(1);
        host.player.getInventory().setSelectedSlot(0);
        // PlayerPlacedLogState records each log a player placed by position; the loose log at
        // (1000, 64, 0) must carry a mark.
        PlayerPlacedLogState marks = PlayerPlacedLogState.get(host.level);
        assertTrue(marks.isPlaced(new BlockPos(1000, 64, 0)));

        // Breaking a marked log removes its mark and gives a single plain drop with no XP.
        host.breakBlock(new BlockPos(1000, 64, 0));
        host.tick(1);
        assertEquals("air", at(host, 1000, 64, 0));
        assertFalse(marks.isPlaced(new BlockPos(1000, 64, 0)));
        assertEquals(1, count(host, Items.OAK_LOG), "picked up as a plain drop");
        assertEquals(0, ForagingData.getSpendableXp(held(host)), "no XP for a placed log");

        // Felling reaches the trunk's top at y 68 but does not take the marked log touching the
        // trunk at (1011, 64, 0).
        host.breakBlock(new BlockPos(1010, 64, 0));
        assertEquals("air", at(host, 1010, 68, 0));
        assertEquals("oak_log", at(host, 1011, 64, 0), "the placed log beside the tree stands");
    }

    @Test
    void stripAndUnstripToggleKeepingTheAxisUntilTurnedOff() {
        // 300 XP is exactly the Strip/Unstrip price.
        Host host = Play.withAxe(Items.IRON_AXE, 300);
        host.command("foraging upgrade stripunstrip");
        BlockPos pos = new BlockPos(0, 64, 0);
        // The log lies along X so that the axis can be checked after both conversions.
        host.level.setBlock(pos, Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);

        host.useOn(pos, Direction.UP);
        BlockState stripped = host.level.getBlockState(pos);
        assertEquals("stripped_oak_log", at(host, 0, 64, 0));
        assertEquals(Direction.Axis.X, stripped.getValue(RotatedPillarBlock.AXIS));
        host.useOn(pos, Direction.UP);
        assertEquals("oak_log", at(host, 0, 64, 0));
        assertEquals(Direction.Axis.X, host.level.getBlockState(pos).getValue(RotatedPillarBlock.AXIS));
        set(host, "crimson_hyphae", 1, 64, 0);
        host.useOn(new BlockPos(1, 64, 0), Direction.UP);
        assertEquals("stripped_crimson_hyphae", at(host, 1, 64, 0));
        // Three uses at 1 durability each: strip, unstrip and the hyphae.
        assertEquals(3, held(host).getDamageValue());

        // With the ability turned off, using the axe on the plain oak log neither strips it nor
        // costs durability.
        host.command("foraging toggle stripunstrip");
        host.useOn(pos, Direction.UP);
        assertEquals("oak_log", at(host, 0, 64, 0));
        assertEquals(3, held(host).getDamageValue());
    }

    @Test
    void hugeTreeGrowsFromASaplingSquareOrSaysThereIsNoRoom() {
        Host host = Play.withAxe(Items.IRON_AXE, 750);
        host.command("foraging upgrade gianttree");
        for (int dx = 0; dx < 2; dx++) {
            for (int dz = 0; dz < 2; dz++) {
                set(host, "dirt", dx, 63, dz);
                set(host, "dark_oak_sapling", dx, 64, dz);
            }
        }
        // Using the axe on one sapling of the 2x2 dark oak square grows the huge tree. The 48 logs
        // asserted are four trunk columns across y 64 to 75, and the growth costs 1 durability.
        host.useOn(new BlockPos(1, 64, 1), Direction.UP);
        assertEquals(4 * 12, blocks(host, block("dark_oak_log"), 0, 64, 0, 1, 75, 1), "a 2x2 trunk at least 12 tall");
        assertEquals("dark_oak_log", at(host, 2, 64, 1), "a root beside the trunk");
        assertTrue(blocks(host, block("dark_oak_leaves"), -10, 64, -10, 11, 100, 11) > 0);
        assertEquals(1, held(host).getDamageValue());

        set(host, "oak_sapling", 50, 64, 0);
        set(host, "stone", 50, 70, 0);
        // A lone oak sapling with stone six blocks above has no room: the message comes back, the
        // sapling stays, no logs appear and the damage stays at 1.
        host.useOn(new BlockPos(50, 64, 0), Direction.UP);
        assertEquals("That sapling needs more room to grow huge.", Play.last(host));
        assertEquals("oak_sapling", at(host, 50, 64, 0));
        assertEquals(0, blocks(host, Blocks.OAK_LOG, 40, 60, -10, 60, 100, 10));
        assertEquals(1, held(host).getDamageValue());
    }
}
