// Stand-in for the game's items: default components, tags, name, use and tooltip.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class Item {
    private final Map<DataComponentType<?>, Object> components;
    private final Set<TagKey<Item>> tags = new HashSet<>();

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
    }

    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public Set<TagKey<Item>> getTags() {
        return tags;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
    }

    protected String kind() {
        return "item";
    }

    /** From the namespace's language file, else the id's path in title case. */
    public Component getName() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        if (id == null) {
            return Component.literal("Unregistered Item");
        }
        StringBuilder title = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            title.append(title.length() > 0 ? " " : "").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        // The stub looks the translation up here and falls back to the path in title case, so
        // oak_log gives Oak Log; in the game a missing translation shows the key itself.
        return Component.literal(Language.getOrDefault(kind() + "." + id.getNamespace() + "." + id.getPath().replace('/', '.'), id.getNamespace(), title.toString()));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>(Map.of(DataComponents.MAX_STACK_SIZE, 64));

        public Properties stacksTo(int size) {
            components.put(DataComponents.MAX_STACK_SIZE, size);
            return this;
        }

        public Properties durability(int maxDamage) {
            components.put(DataComponents.MAX_DAMAGE, maxDamage);
            components.put(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        /**
         * The key is ignored in this stub; the game keeps it as the item's id.
         */
        public Properties setId(net.minecraft.resources.ResourceKey<Item> key) {
            return this;
        }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}
