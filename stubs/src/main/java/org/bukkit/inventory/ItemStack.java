// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;

/** Stand-in for the Paper API: a stack of one material with optional meta; stacks alike in type and meta merge. */
public class ItemStack implements Cloneable {
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public static ItemStack empty() { return new ItemStack(Material.AIR, 0); }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean isEmpty() { return type == Material.AIR || amount <= 0; }

    /** A copy of the meta, as on Paper; null for AIR. */
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone(); }
    public boolean setItemMeta(ItemMeta m) { meta = m == null ? null : m.clone(); return true; }

    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && Objects.equals(metaOrEmpty(), o.metaOrEmpty());
    }

    private ItemMeta metaOrEmpty() { return meta == null ? new ItemMeta() : meta; }

    @Override public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.meta = meta == null ? null : meta.clone();
        return c;
    }

    @Override public String toString() {
        String s = amount + "x " + type;
        if (meta != null && meta.displayName() != null) s += " \"" + org.bukkit.Server.plain(meta.displayName()) + "\"";
        return s;
    }

    /** Writes the items, empty slots included, to bytes: type, amount, name, lore and persistent data. */
    public static byte[] serializeItemsAsBytes(ItemStack[] items) {
        // The stub writes its own layout with a DataOutputStream (a slot count, then for each slot
        // a presence flag and its fields), not Paper's data-versioned item format, so bytes from
        // this stub and from Paper cannot be read by each other.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(items.length);
            for (ItemStack item : items) {
                boolean present = item != null && !item.isEmpty();
                out.writeBoolean(present);
                if (!present) continue;
                ItemMeta m = item.metaOrEmpty();
                out.writeUTF(item.type.name());
                out.writeInt(item.amount);
                out.writeUTF(m.displayName() == null ? "" : MM.serialize(m.displayName()));
                List<Component> lore = m.lore() == null ? List.of() : m.lore();
                out.writeInt(lore.size());
                for (Component line : lore) out.writeUTF(MM.serialize(line));
                Map<NamespacedKey, Object> data = m.getPersistentDataContainer().values();
                out.writeInt(data.size());
                for (Map.Entry<NamespacedKey, Object> e : data.entrySet()) {
                    out.writeUTF(e.getKey().toString());
                    // Only Boolean persistent values are written here, while Paper keeps
                    // persistent data of every type.
                    out.writeBoolean((Boolean) e.getValue());
                }
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return bytes.toByteArray();
    }

    /** Reads what serializeItemsAsBytes wrote; empty slots come back as empty stacks. */
    public static ItemStack[] deserializeItemsFromBytes(byte[] bytes) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            ItemStack[] items = new ItemStack[in.readInt()];
            for (int i = 0; i < items.length; i++) {
                if (!in.readBoolean()) { items[i] = empty(); continue; }
                ItemStack item = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
                ItemMeta m = new ItemMeta();
                String name = in.readUTF();
                if (!name.isEmpty()) m.displayName(MM.deserialize(name));
                int lines = in.readInt();
                if (lines > 0) {
                    List<Component> lore = new ArrayList<>();
                    for (int l = 0; l < lines; l++) lore.add(MM.deserialize(in.readUTF()));
                    m.lore(lore);
                }
                int entries = in.readInt();
                for (int d = 0; d < entries; d++) m.getPersistentDataContainer().values().put(NamespacedKey.fromString(in.readUTF()), in.readBoolean());
                if (!m.equals(new ItemMeta())) item.meta = m;
                items[i] = item;
            }
            return items;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
