// Stand-in for Paper's API, not the real one.
package org.bukkit.inventory;

import java.util.*;

public class PlayerInventory {
    /**
     * Paper's player inventory adds armour and off-hand slots beyond these 36.
     */
    private final ItemStack[] slots = new ItemStack[36];
    private int heldSlot;

    /** Each item takes the first empty slot; those finding none come back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Paper first tops up similar stacks; here none merge.
            int free = Arrays.asList(slots).indexOf(null);
            if (free < 0) {
                leftOver.put(i, items[i]);
            } else {
                slots[free] = items[i].clone();
            }
        }
        return leftOver;
    }

    public ItemStack[] getContents() { return slots.clone(); }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public ItemStack getItemInMainHand() { return slots[heldSlot]; }
    public void setHeldItemSlot(int slot) { heldSlot = slot; }
    public void clear() { Arrays.fill(slots, null); }

    public void setContents(ItemStack[] items) {
        clear();
        for (int i = 0; i < Math.min(items.length, slots.length); i++) {
            slots[i] = items[i] == null ? null : items[i].clone();
        }
    }

    public void remove(ItemStack item) {
        for (int i = 0; i < slots.length; i++) {
            if (item.equals(slots[i])) {
                slots[i] = null;
            }
        }
    }
}
