// Stand-in for the game's items: a block item for every block but air, the tree drops, some icons,
// and the six axes with their durability.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));

    static {
        // Blocks registers every block first, whichever of the two classes is touched first.
        Blocks.AIR.defaultBlockState();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block != Blocks.AIR) {
                Item item = register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
                block.getTags().forEach(tag -> item.getTags().add(new TagKey<>(ItemTags.LOGS.registry(), tag.location())));
                block.setItem(item);
            }
        }
    }

    public static final Item STICK = simple("stick");
    public static final Item APPLE = simple("apple");
    public static final Item VINE = simple("vine");
    public static final Item BONE_MEAL = simple("bone_meal");
    /**
     * Chest, barrier and anvil are plain items with no block in this stub, unlike the game, where
     * each is a block item.
     */
    public static final Item CHEST = simple("chest");
    public static final Item BARRIER = simple("barrier");
    public static final Item EXPERIENCE_BOTTLE = simple("experience_bottle");
    public static final Item ANVIL = simple("anvil");
    public static final Item WOODEN_AXE = axe("wooden_axe", 59);
    public static final Item STONE_AXE = axe("stone_axe", 131);
    public static final Item IRON_AXE = axe("iron_axe", 250);
    public static final Item GOLDEN_AXE = axe("golden_axe", 32);
    public static final Item DIAMOND_AXE = axe("diamond_axe", 1561);
    public static final Item NETHERITE_AXE = axe("netherite_axe", 2031);
    public static final Item OAK_LOG = Blocks.OAK_LOG.asItem();
    public static final Item OAK_LEAVES = Blocks.OAK_LEAVES.asItem();
    public static final Item OAK_SAPLING = byPath("oak_sapling");
    public static final Item MANGROVE_PROPAGULE = byPath("mangrove_propagule");
    public static final Item AZALEA = byPath("azalea");
    public static final Item FLOWERING_AZALEA = byPath("flowering_azalea");

    private Items() {
    }

    private static Item simple(String path) {
        return register(path, new Item(new Item.Properties()));
    }

    private static Item axe(String path, int durability) {
        Item axe = register(path, new Item(new Item.Properties().durability(durability)));
        axe.getTags().add(ItemTags.AXES);
        return axe;
    }

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(path), item);
    }

    private static Item byPath(String path) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
    }
}
