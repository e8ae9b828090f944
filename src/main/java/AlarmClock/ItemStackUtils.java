package AlarmClock;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the menu's items and the clock heads. The NBT is reached by reflection through the
 * server's own classes, so the plug-in compiles against the Bukkit API alone.
 */
public class ItemStackUtils {

	private static Method asNMSCopy;
	private static Method asBukkitCopy;
	private static Method getTag;
	private static Method setTag;
	private static Method parse;
	private static Method merge;
	private static Class<?> nbtTagCompound;

	public static void loadUtils() {
		// The server class sits in org.bukkit.craftbukkit.<version>, such as v1_12_R1.
		final String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
		try {
			final Class<?> craftItemStack = Class.forName("org.bukkit.craftbukkit." + version + ".inventory.CraftItemStack");
			final Class<?> nmsItemStack = Class.forName("net.minecraft.server." + version + ".ItemStack");
			nbtTagCompound = Class.forName("net.minecraft.server." + version + ".NBTTagCompound");
			asNMSCopy = craftItemStack.getMethod("asNMSCopy", ItemStack.class);
			asBukkitCopy = craftItemStack.getMethod("asBukkitCopy", nmsItemStack);
			getTag = nmsItemStack.getMethod("getTag");
			setTag = nmsItemStack.getMethod("setTag", nbtTagCompound);
			parse = Class.forName("net.minecraft.server." + version + ".MojangsonParser").getMethod("parse", String.class);
			merge = nbtTagCompound.getMethod("a", nbtTagCompound);
		}
		catch (ReflectiveOperationException e) {
			// A failure is only printed: the lookups made before it stay set and the rest stay
			// null.
			e.printStackTrace();
		}
	}

	public static ItemStack getItem(Material material, int amount, int data, String displayName) {
		// The data value is cast to short, so 65539 becomes 3.
		final ItemStack itemStack = new ItemStack(material, amount, (short) data);
		final ItemMeta itemMeta = itemStack.getItemMeta();
		itemMeta.setDisplayName(displayName);
		// getItemMeta gives a copy, so the name holds only once the meta is set back.
		itemStack.setItemMeta(itemMeta);
		return itemStack;
	}

	/**
	 * A player head showing the texture, whose NBT also holds every key of nbtTag. The texture
	 * value is passed on as the game reads it.
	 */
	public static ItemStack getTexturedNBTItem(int amount, String displayName, String texture, String nbtTag) {
		// Data 3 makes the skull a player head.
		final ItemStack itemStack = getItem(Material.SKULL_ITEM, amount, 3, displayName);
		try {
			final Object nmsItemStack = asNMSCopy.invoke(null, itemStack);
			Object tag = getTag.invoke(nmsItemStack);
			// An item without NBT has no tag, so a new compound is made.
			if (tag == null) tag = nbtTagCompound.newInstance();
			// A textured head needs a profile id; one taken from the texture is the same for every clock head.
			merge.invoke(tag, parse.invoke(null, "{SkullOwner:{Id:\"" + UUID.nameUUIDFromBytes(texture.getBytes()) + "\",Properties:{textures:[{Value:\"" + texture + "\"}]}}}"));
			// nbtTag is applied second, to the same tag as the profile.
			merge.invoke(tag, parse.invoke(null, nbtTag));
			setTag.invoke(nmsItemStack, tag);
			return (ItemStack) asBukkitCopy.invoke(null, nmsItemStack);
		}
		catch (ReflectiveOperationException e) {
			e.printStackTrace();
			// On failure the head comes back named, but without texture or extra tags.
			return itemStack;
		}
	}

	/**
	 * The item's NBT as text, or null when it has none.
	 */
	public static String getNBTTags(ItemStack itemStack) {
		try {
			final Object tag = getTag.invoke(asNMSCopy.invoke(null, itemStack));
			return tag == null ? null : tag.toString();
		}
		catch (ReflectiveOperationException e) {
			e.printStackTrace();
			return null;
		}
	}
}
