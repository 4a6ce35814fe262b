// Stand-in for the game's item tags; block items take the item tag of the same name as their block's tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> LOGS = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("logs"));
    public static final TagKey<Item> LEAVES = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("leaves"));
    public static final TagKey<Item> SAPLINGS = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("saplings"));
    public static final TagKey<Item> AXES = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("axes"));

    private ItemTags() {
    }
}
