// Stand-in for the game's item stacks: an item, a count, and the components set over the item's own.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public void grow(int amount) {
        count += amount;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().getTags().contains(tag);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        if (patch.containsKey(type)) {
            return (T) patch.get(type);
        }
        return (T) getItem().components().getOrDefault(type, fallback);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) patch.put(type, value);
    }

    /** True when this stack sets the component to something other than its item's own value. */
    public boolean hasNonDefault(DataComponentType<?> type) {
        return patch.containsKey(type) && !Objects.equals(patch.get(type), getItem().components().get(type));
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 64);
    }

    public boolean isDamageableItem() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0) > 0 && getOrDefault(DataComponents.DAMAGE, null) != null;
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return getOrDefault(DataComponents.DAMAGE, 0);
    }

    /**
     * Only negative damage is raised to zero here; the game also caps the value at the max damage.
     */
    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, damage));
    }

    /** Adds damage; at the max damage the stack breaks and is emptied. */
    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        // The entity and hand are ignored in this stub: the damage always applies, unlike the
        // game, which skips it for creative players and lets enchantments lower it.
        if (!isDamageableItem()) {
            return;
        }
        setDamageValue(getDamageValue() + amount);
        if (getDamageValue() >= getMaxDamage()) {
            shrink(1);
        }
    }

    public Component getHoverName() {
        return getItem().getName();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.patch.equals(b.patch);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
