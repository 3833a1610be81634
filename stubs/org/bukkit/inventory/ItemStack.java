// Stand-in for Paper's API, not the real one.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    /**
     * Unlike Paper's, these stacks keep no amount, so equals and hashCode compare only type and
     * meta.
     */
    private final Material type;
    private ItemMeta meta; // null until set

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return meta != null; }
    // A copy: changes count once given back through setItemMeta.
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.clone(); }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemStack i && type == i.type && getItemMeta().equals(i.getItemMeta()); }

    @Override
    public int hashCode() { return Objects.hash(type, getItemMeta()); }
}
