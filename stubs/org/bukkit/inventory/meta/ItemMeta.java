// Stand-in for Paper's API, not the real one.
package org.bukkit.inventory.meta;

import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A concrete class built with new in this stub, unlike Paper, where ItemMeta is an interface an
 * ItemStack supplies.
 */
public class ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() { return displayName; }
    public void displayName(Component displayName) { this.displayName = displayName; }
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = lore;
        copy.data = data.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && data.equals(m.data); }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, data); }
}
