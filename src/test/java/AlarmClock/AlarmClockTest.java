/*
 * Each test boots a fresh CraftServer in its own temporary folder and drives it with console lines
 * such as "join Steve op", "Steve click 28" or "tick 100". It then checks the text those lines
 * print and the YAML files the plug-in writes under plugins/AlarmClock. All printing goes to one
 * shared byte buffer, which run empties before each batch, so a call returns only its own output.
 * placeClock is the usual first step: it gives Steve a clock head, reads the owner id from the
 * head's NBT and places it at 1 64 1, so later lines can open that clock's menu and find its file.
 * World time moves only through tick lines or setFullTime, so ringing is checked against exact
 * times.
 */
package AlarmClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/**
 * What the plug-in does, each as a player or the console does it on the stand-in server, which loads
 * the plug-in through its plugin.yml from target/classes.
 */
public class AlarmClockTest {

	/**
	 * The tail of a clock file as read prints it, after Enabled and RingTicks; the closing "}}"
	 * ends both the Location section and the whole map.
	 */
	private static final String DEFAULTS = "RingRepeatTicks=1000, RingSound=BLOCK_NOTE_HARP, RingVolume=0.2, RingPitch=1.0, Location={World=world, X=1, Y=64, Z=1}}";

	/**
	 * JUnit gives every test a new folder from this rule, so each server starts with no config.yml
	 * and no clock files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Shared by the server's PrintStream and by run; the PrintStream is built with autoflush, so
	 * each printed line is already in the buffer when run reads it.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private CraftServer server;
	private File root;

	@Before
	public void start() throws Exception {
		// JUnit makes a new instance per test, so a server is only left here when
		// ringsWhenCheckedAt calls start again inside one test; it is stopped before the new one
		// replaces it.
		if (server != null) server.console("stop");
		root = folder.newFolder();
		// The plug-in's classes and plugin.yml are read from target/classes, so the build must
		// have compiled them before the tests run.
		server = new CraftServer(root, new PrintStream(output, true, "UTF-8"), new File("target/classes"));
		server.enable();
	}

	@After
	public void stop() {
		server.console("stop");
	}

	/** Runs console lines and returns what they printed. */
	private String run(String... lines) throws IOException {
		// Without this reset, each result would also hold every earlier call's output, and
		// endsWith or startsWith checks would see stale lines.
		output.reset();
		for (String line : lines) server.console(line);
		return output.toString("UTF-8");
	}

	/**
	 * Gives times copies of one click line, for example clicks(12, 11) gives eleven lines of
	 * "Steve click 12", so a bound can be pushed past in one run call.
	 */
	private static String[] clicks(int slot, int times) {
		String[] lines = new String[times];
		Arrays.fill(lines, "Steve click " + slot);
		return lines;
	}

	private File file(String path) {
		return new File(root, "plugins/AlarmClock/" + path);
	}

	/**
	 * Rewrites config.yml on disk only; the plug-in sees the change after a reload or a new
	 * enable.
	 */
	private void edit(String path, Object value) throws IOException {
		FileConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
		config.set(path, value);
		config.save(file("config.yml"));
	}

	private static String read(File clock) throws IOException {
		// Prints the parsed map in Java's "{key=value, ...}" form, with sections nested in braces.
		// The cast to Object makes String.valueOf take its Object overload rather than the char[]
		// one the generic load result could match.
		return String.valueOf((Object) new Yaml().load(new String(Files.readAllBytes(clock.toPath()), "UTF-8")));
	}

	/** Steve (op) is given a clock and places it at 1 64 1; returns the file named by its tag. */
	private File placeClock() throws IOException {
		// The head's NBT names its clock by a 36-character id after AlarmClockOwner; the same id
		// names the clock's file and its block metadata.
		Matcher owner = Pattern.compile("AlarmClockOwner\":\"([-0-9a-f]{36})\"").matcher(run("join Steve op", "/alarmclock give Steve 1", "Steve inventory"));
		assertTrue(owner.find());
		run("Steve place 1 64 1");
		return file("AlarmClocks/" + owner.group(1) + ".yml");
	}

	@Test
	public void enableWritesTheDefaultsAndKeepsEditedValues() throws Exception {
		assertEquals("{Prefix=&7[&cAlarm Clock&7] , Messages={InventoryName=             Alarm Clock, ItemName=&6Alarm Clock, CurrentTicks=&6Current Ticks&7: &e%ticks%, CurrentPitch=&6Current Pitch&7: &e%pitch%, CurrentSound=&6Current Sound&7: &e%sound%, ClockEnabled=&aEnabled, ClockDisabled=&cDisabled}, Values={LoadDelay=0, Sounds=[BLOCK_NOTE_HARP, BLOCK_NOTE_SNARE]}}", read(file("config.yml")));
		assertTrue(file("AlarmClocks").isDirectory());
		edit("Prefix", "&1[Clock] ");
		// After the server reload, the console's help list must still show the reload line.
		assertTrue(run("reload", "/alarmclock").contains("[console] §7/alarmclock reload §8| §9Reload the configuration"));
		// The value edited before the reload is kept in the rewritten file instead of being reset
		// to the default.
		assertTrue(read(file("config.yml")).startsWith("{Prefix=&1[Clock] , Messages={InventoryName="));
	}

	@Test
	public void helpGoesOnlyToAdmins() throws Exception {
		run("join Steve op", "join Alex");
		// The two coloured lines come from the plug-in for the op; the plain line is the command's
		// usage, printed because the executor returned false.
		assertEquals("[Steve] §7/alarmclock give <player> <amount> §8| §9Give Clock's\n[Steve] §7/alarmclock reload §8| §9Reload the configuration\n[Steve] /alarmclock give <player> <amount> | /alarmclock reload\n", run("Steve: /alarmclock"));
		// Only the server's usage line, nothing from the plug-in.
		assertEquals("[Alex] /alarmclock give <player> <amount> | /alarmclock reload\n", run("Alex: /alarmclock"));
	}

	@Test
	public void reloadReadsTheEditedConfiguration() throws Exception {
		edit("Prefix", "&1[Clock] ");
		edit("Messages.ItemName", "&2Clock");
		// A key missing from the file falls back to its default.
		edit("Messages.ClockEnabled", null);
		String out = run("join Steve", "/alarmclock reload", "/alarmclock give Steve 1");
		// The starting message still uses the old prefix, and the closing one already uses the new
		// prefix, so the configuration is read between the two.
		assertTrue(out.contains("[console] §7[§cAlarm Clock§7] §aReloading the configuration..\n[console] §1[Clock] §aReloading complete."));
		// The give message shows the edited item name.
		assertTrue(out.contains("[console] §1[Clock] §eSteve §7received §61x §7( §2Clock §7)"));
	}

	@Test
	public void giveHandsOutClockHeads() throws Exception {
		String out = run("join Steve", "/alarmclock give Steve 2", "Steve inventory");
		assertTrue(out.contains("[console] §7[§cAlarm Clock§7] §eSteve §7received §62x §7( §6Alarm Clock §7)"));
		// The head carries the fixed texture value and an owner id in the same NBT compound as its
		// SkullOwner.
		assertTrue(out, Pattern.compile("Steve sees slot 0: 2x SKULL_ITEM:3 \"§6Alarm Clock\" \\{\"SkullOwner\":.*\"Value\":\"eyJ0ZXh0dXJlcyI6\\w+MjgyNDI5MTg2MiJ9fX0=\".*\"AlarmClockOwner\":\"[-0-9a-f]{36}\"}\n").matcher(out).find());
	}

	@Test
	public void giveDropsWhatDoesNotFitAndTurnsAwayBadArguments() throws Exception {
		// 2305 is 36 × 64 + 1: the 36 slots take 2304 heads, so exactly one head is dropped at the
		// player's feet.
		String out = run("join Steve", "/alarmclock give Steve 2305", "/alarmclock give Steve two", "/alarmclock give Nobody 1", "Steve inventory");
		assertTrue(out.contains("Steve sees slot 35: 64x SKULL_ITEM:3"));
		assertTrue(Pattern.compile("dropped 1x SKULL_ITEM:3 .* at world 0 64 0\n").matcher(out).find());
		assertTrue(out.contains("[console] §7[§cAlarm Clock§7] §etwo §7is not a valid number"));
		assertTrue(out.contains("[console] §7[§cAlarm Clock§7] §eNobody §7is not online!"));
	}

	@Test
	public void placingAClockHeadMakesAClock() throws Exception {
		File clock = placeClock();
		// A freshly placed clock is disabled, with RingTicks 0 and every other key at its default.
		assertEquals("{Enabled=false, RingTicks=0, " + DEFAULTS, read(clock));
		World world = Bukkit.getWorld("world");
		// The block's AlarmClockBlock metadata holds the file's base name, which links the block
		// to its file.
		assertEquals(clock.getName(), world.getBlockAt(1, 64, 1).getMetadata("AlarmClockBlock").get(0).asString() + ".yml");
		// A head item without the owner tag still places a skull, but it makes no metadata and no
		// second file.
		run("Steve item skull_item", "Steve place 2 64 2");
		assertEquals(Material.SKULL, world.getBlockAt(2, 64, 2).getType());
		assertFalse(world.getBlockAt(2, 64, 2).hasMetadata("AlarmClockBlock"));
		assertEquals(1, file("AlarmClocks").list().length);
	}

	@Test
	public void rightClickOpensTheMenuWithTheFileValues() throws Exception {
		placeClock();
		String out = run("Steve rightclick 1 64 1");
		assertTrue(out.startsWith("Steve opens \"             Alarm Clock\"\nSteve sees slot 0: 1x STAINED_GLASS_PANE:7 \" \"\n"));
		// Splitting on the pane text yields one more piece than there are panes, so 35 panes plus
		// the ten buttons and displays below fill 45 slots.
		assertEquals(35, out.split("STAINED_GLASS_PANE:7").length - 1);
		for (String slot : new String[] {"10: 1x WOOD_BUTTON:0 \"§7- §e100 §7Ticks", "28: 1x WOOD_BUTTON:0 \"§7+ §e100 §7Ticks", "12: 1x WOOD_BUTTON:0 \"§7- §e0.1", "30: 1x WOOD_BUTTON:0 \"§7+ §e0.1", "14: 1x WOOD_BUTTON:0 \"§6▲", "32: 1x WOOD_BUTTON:0 \"§6▼",
				"19: 1x WATCH:0 \"§6Current Ticks§7: §e0", "21: 1x NOTE_BLOCK:0 \"§6Current Pitch§7: §e1.0", "23: 1x RECORD_3:0 \"§6Current Sound§7: §eBLOCK_NOTE_HARP", "25: 1x INK_SACK:8 \"§cDisabled"})
			assertTrue(slot, out.contains("Steve sees slot " + slot + "\"\n"));
	}

	@Test
	public void menuClicksEditTheShownValues() throws Exception {
		placeClock();
		// Three clicks of +100 take ticks from 0 to 300, +0.1 takes pitch from 1.0 to 1.1, ▼ moves
		// HARP to SNARE, and slot 25 turns the clock on.
		String out = run("Steve rightclick 1 64 1", "Steve click 28", "Steve click 28", "Steve click 28", "Steve click 30", "Steve click 32", "Steve click 25");
		assertTrue(out.endsWith("19: 1x WATCH:0 \"§6Current Ticks§7: §e300\"\nSteve sees slot 21: 1x NOTE_BLOCK:0 \"§6Current Pitch§7: §e1.1\"\nSteve sees slot 23: 1x RECORD_3:0 \"§6Current Sound§7: §eBLOCK_NOTE_SNARE\"\nSteve sees slot 25: 1x INK_SACK:10 \"§aEnabled\"\n"));
		assertTrue(run("Steve click 14", "Steve click 25").endsWith("§eBLOCK_NOTE_HARP\"\nSteve sees slot 25: 1x INK_SACK:8 \"§cDisabled\"\n"));
		Player steve = Bukkit.getPlayerExact("Steve");
		// A click on a filler slot, sent as a raw event, must come back cancelled so the item
		// cannot be taken out of the menu.
		InventoryClickEvent click = new InventoryClickEvent(steve, steve.getOpenInventory(), steve.getOpenInventory(), 0);
		Bukkit.getPluginManager().callEvent(click);
		assertTrue(click.isCancelled());
	}

	@Test
	public void ticksAndPitchStayWithinTheirBounds() throws Exception {
		placeClock();
		run("Steve rightclick 1 64 1");
		// At 0 ticks, -100 leaves the value at 0 rather than going negative.
		assertTrue(run("Steve click 10").endsWith(": §e0\"\n"));
		// Ten steps of -0.1 reach 0.0 from 1.0; the eleventh must not go below it.
		String out = run(clicks(12, 11));
		assertTrue(out.endsWith(": §e0.0\"\n"));
		// Twenty steps of +0.1 reach 2.0 from 0.0; the twenty-first is held at 2.0.
		out += run(clicks(30, 21));
		assertTrue(out.endsWith(": §e2.0\"\n"));
		// No value with a second decimal is ever shown, so repeated 0.1 steps never show
		// floating-point drift such as 0.30000000000000004.
		assertFalse(out, Pattern.compile("§e\\d\\.\\d\\d").matcher(out).find());
		// 241 steps of +100 would reach 24100; the shown value stops at 23900.
		assertTrue(run(clicks(28, 241)).endsWith(": §e23900\"\n"));
	}

	@Test
	public void soundsWrapAroundAndAnUnknownSoundFallsBack() {
		Configuration configuration = Main.getInstance().getConfiguration();
		// With the list [BLOCK_NOTE_HARP, BLOCK_NOTE_SNARE], stepping back from the first wraps to
		// the last, and forward from the last wraps to the first.
		assertEquals("BLOCK_NOTE_SNARE", configuration.getPreviousSound("BLOCK_NOTE_HARP"));
		assertEquals("BLOCK_NOTE_HARP", configuration.getNextSound("BLOCK_NOTE_SNARE"));
		// A sound not in the list gives the last entry going back and the first going forward.
		assertEquals("BLOCK_NOTE_SNARE", configuration.getPreviousSound("ENTITY_CAT_AMBIENT"));
		assertEquals("BLOCK_NOTE_HARP", configuration.getNextSound("ENTITY_CAT_AMBIENT"));
	}

	@Test
	public void closingTheMenuSavesTheEdits() throws Exception {
		File clock = placeClock();
		run("Steve rightclick 1 64 1", "Steve click 28", "Steve click 30", "Steve click 32", "Steve click 25", "Steve close");
		// The clock file now holds every edit made in the menu before it was closed.
		assertEquals("{Enabled=true, RingTicks=100, RingRepeatTicks=1000, RingSound=BLOCK_NOTE_SNARE, RingVolume=0.2, RingPitch=1.1, Location={World=world, X=1, Y=64, Z=1}}", read(clock));
		assertTrue(run("Steve rightclick 1 64 1").startsWith("Steve opens"));
	}

	@Test
	public void anEnabledClockRingsUntilItsRepeatTicksHavePassed() throws Exception {
		placeClock();
		run("Steve rightclick 1 64 1", "Steve click 28", "Steve click 28", "Steve click 28", "Steve click 30", "Steve click 25", "Steve close");
		// The clock rings at 300; after placeClock the world is at 0, so 299 ticks stop one short.
		assertFalse(run("tick 299").contains("sound"));
		String out = run("tick 1");
		assertEquals("sound BLOCK_NOTE_HARP at world 1 64 1 volume 0.2 pitch 1.1\n", out);
		// From full time 300 to 1300, every 4 ticks.
		out += run("tick 1100");
		// The single line from 300 plus the 1100-tick run gives (1300 − 300) / 4 + 1 = 251 lines,
		// where 1300 is RingTicks 300 plus RingRepeatTicks 1000.
		assertEquals(251, out.split("\n").length);
		assertTrue(out.endsWith("sound BLOCK_NOTE_HARP at world 1 64 1 volume 0.2 pitch 1.1\n"));
	}

	@Test
	public void aDisabledClockStaysSilent() throws Exception {
		placeClock();
		// With RingTicks 0 but disabled, the clock stays silent.
		assertFalse(run("tick 100").contains("sound"));
		// Enabled with RingTicks 200 while the world moves from 100 to 200, the clock rings.
		run("Steve rightclick 1 64 1", "Steve click 28", "Steve click 28", "Steve click 25", "Steve close");
		assertTrue(run("tick 100").contains("sound"));
		run("Steve rightclick 1 64 1", "Steve click 25", "Steve close");
		assertFalse(run("tick 100").contains("sound"));
	}

	/** The first check after the clock is set to ring at 100 sees the given day time. */
	private boolean ringsWhenCheckedAt(long dayTime) throws Exception {
		// Each call stops the current server and starts a new one in a new folder, so the four
		// checks share no clock or world time.
		start();
		placeClock();
		run("Steve rightclick 1 64 1", "Steve click 28", "Steve click 25", "Steve close");
		// The 20 ticks then end exactly at dayTime.
		Bukkit.getWorld("world").setFullTime(dayTime - 20);
		return run("tick 20").contains("sound");
	}

	@Test
	public void aClockStartsWithin29TicksFromItsRingTicks() throws Exception {
		// Together, these four checks show that ringing starts only when the check sees a day time
		// from 100 to 129.
		assertFalse(ringsWhenCheckedAt(99));
		assertTrue(ringsWhenCheckedAt(100));
		assertTrue(ringsWhenCheckedAt(129));
		assertFalse(ringsWhenCheckedAt(130));
	}

	@Test
	public void breakingAClockDropsItsHead() throws Exception {
		File clock = placeClock();
		run("Steve rightclick 1 64 1", "Steve click 28", "Steve click 25", "Steve close", "tick 100");
		// Once broken, the clock's file is deleted, its head drops with the owner id still in the
		// NBT, and the ringing stops.
		String out = run("Steve break 1 64 1", "tick 20");
		assertFalse(clock.exists());
		assertTrue(out.startsWith("block world 1 64 1 is AIR\ndropped 1x SKULL_ITEM:3 \"§6Alarm Clock\" "));
		assertTrue(out.contains(clock.getName().replace(".yml", "")));
		assertFalse(out.contains("sound"));
		// Placing the dropped head again reuses the same file and only updates its Location.
		run("Steve pickup", "Steve place 2 64 2");
		assertTrue(read(clock).endsWith("Location={World=world, X=2, Y=64, Z=2}}"));
		out = run("Steve gamemode creative", "Steve rightclick 2 64 2", "Steve click 25", "Steve break 2 64 2");
		// A creative-mode break while the menu is open closes the menu first and drops nothing.
		assertTrue(out.contains("Steve closes the menu\nblock world 2 64 2 is AIR\n"));
		assertFalse(out.contains("dropped"));
		// Neither the broken clock nor a plain head put in its place is a clock any more.
		out = run("tick 24000", "Steve item skull_item", "Steve place 2 64 2", "Steve rightclick 2 64 2");
		assertFalse(out.contains("sound"));
		assertFalse(out.contains("opens"));
	}

	@Test
	public void explosionsTakeClocksOutOfTheirBlockList() throws Exception {
		File clock = placeClock();
		// The clock is set to air once, by the plug-in, before the explosion sets the stone to air.
		Pattern exploded = Pattern.compile("block world 1 64 1 is AIR\ndropped 1x SKULL_ITEM:3 .*" + clock.getName().replace(".yml", "") + ".* at world 1 64 1\nblock world 1 65 1 is AIR\n$");
		// A plain head put in the clock's place breaks as a plain head.
		String[] plainHead = {"Steve item skull_item", "Steve place 1 64 1", "Steve break 1 64 1"};
		// The clock under a stone block is removed by a block explosion.
		assertTrue(exploded.matcher(run("Steve item stone", "Steve place 1 65 1", "explode block 1 64 1")).find());
		assertFalse(clock.exists());
		assertFalse(run(plainHead).contains("dropped"));
		// The same check is repeated with an entity explosion, using the head picked up from the
		// first.
		assertTrue(exploded.matcher(run("Steve pickup", "Steve place 1 64 1", "Steve item stone", "Steve place 1 65 1", "explode entity 1 64 1")).find());
		assertFalse(clock.exists());
		assertFalse(run(plainHead).contains("dropped"));
	}

	@Test
	public void aReloadedClockOpensAndRingsAgain() throws Exception {
		File clock = placeClock();
		// With a load delay of 1, the clocks are read back after the reload, which the tick 20
		// line lets happen.
		edit("Values.LoadDelay", 1);
		// A clock file whose location names another world sits beside the real one during the
		// reload.
		Files.write(file("AlarmClocks/elsewhere.yml").toPath(), "Location:\n  World: nether\n".getBytes());
		// The menu is still open with unsaved edits when the reload happens.
		run("Steve rightclick 1 64 1", "Steve click 28", "Steve click 25", "reload", "tick 20");
		String out = run("Steve rightclick 1 64 1", "Steve close", "tick 80");
		assertTrue(out.contains("Steve sees slot 19: 1x WATCH:0 \"§6Current Ticks§7: §e100\"\n"));
		assertTrue(out.contains("Steve sees slot 25: 1x INK_SACK:10 \"§aEnabled\"\n"));
		// The world is at 20 after the reload and at 100 after tick 80, which is the saved
		// RingTicks, so the clock rings with the default pitch.
		assertTrue(out.endsWith("sound BLOCK_NOTE_HARP at world 1 64 1 volume 0.2 pitch 1.0\n"));
		assertTrue(clock.exists());
	}

	@Test
	public void disableSavesOpenMenus() throws Exception {
		File clock = placeClock();
		run("Steve rightclick 1 64 1", "Steve click 32", "stop");
		// Stopping the server while the menu is open still writes the changed sound to the clock
		// file.
		assertEquals("{Enabled=false, RingTicks=0, " + DEFAULTS.replace("HARP", "SNARE"), read(clock));
	}
}
