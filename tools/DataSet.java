/*
 * Builds each data file in a B byte buffer and writes it under root through put. Picture ids come
 * from registering pictures in pics while the static constants initialise, so they exist before
 * main builds the sprite banks. The other id constants follow the order in which gameData writes
 * its records. Scripts go through the Ev builder, where a node's index is the order of its call,
 * and battle scripts go through small step helpers. Every count written ahead of a list must match
 * that list, so adding an entry means keeping the counts and the id constants in step.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Writes every data file the game reads, in the layouts of its readers (unnamed.DataReader conventions:
 * big-endian, bool = 1 byte, str = readUTF). Run: java tools/DataSet.java src/main/resources
 * Content: 青石村 and 后山洞 joined by doors, their NPCs and scripts, a chest, a zone, wandering monsters,
 * battle units, items, gear, placeholder images (one plain colour each) and silent MIDI files.
 */
public class DataSet {
	/**
	 * Output directory; main sets it before any put.
	 */
	static Path root;
	/**
	 * gameData, battle and unit each write one flag or entry per status type, so this count sets
	 * the length of those records.
	 */
	static final int STATUS = 11; // status effect types (Skill.enabled.length; item cure flags)

	/** Byte sink written the way unnamed.DataReader reads. */
	static class B extends ByteArrayOutputStream {
		/**
		 * b keeps only the low 8 bits of each int, as ByteArrayOutputStream.write does. s writes
		 * two bytes high first, so s(0x1234) gives 0x12, 0x34. i writes four bytes, so i(6) gives
		 * 0, 0, 0, 6.
		 */
		B b(int... v) { for (int x : v) write(x); return this; }
		B s(int... v) { for (int x : v) b(x >> 8, x); return this; }
		B i(int... v) { for (int x : v) s(x >> 16, x); return this; }
		/**
		 * Writes 1 or 0 per flag.
		 */
		B z(boolean... v) { for (boolean x : v) write(x ? 1 : 0); return this; }
		/**
		 * Writes a two-byte length followed by UTF-8 bytes. This matches readUTF's modified UTF-8
		 * for text without NUL or characters beyond the basic plane, which covers all the text
		 * here.
		 */
		B u(String... v) { for (String x : v) { byte[] d = x.getBytes(UTF_8); s(d.length); writeBytes(d); } return this; }
		/**
		 * o(3) writes 1, 3 and o(-1) writes a single 0; index is written with b, so only its low 8
		 * bits are kept.
		 */
		B o(int index) { return index < 0 ? z(false) : z(true).b(index); } // optional node index
		/**
		 * Splices in other buffers, so records can be built separately and then joined.
		 */
		B a(B... v) { for (B x : v) writeBytes(x.toByteArray()); return this; }
	}

	// ---- pictures: one plain colour each; animation id == picture id, its frame drawn at (ox, oy) ----
	static List<int[]> pics = new ArrayList<>();
	/**
	 * Stores width, height, colour, drawing offset and frame count; the returned list index
	 * becomes the id used everywhere else.
	 */
	static int pic(int w, int h, int rgb, int ox, int oy, int frames) { pics.add(new int[] { w, h, rgb, ox, oy, frames }); return pics.size() - 1; }
	/**
	 * Ids follow declaration order: GRASS 0, WALL 1, FLOOR 2 and so on, so inserting a picture
	 * shifts every later id. pics is declared above so the list exists when these run.
	 */
	static final int GRASS = pic(16, 16, 0x4C9A3C, 0, 0, 1), WALL = pic(16, 16, 0x707070, 0, 0, 1), FLOOR = pic(16, 16, 0x5A4632, 0, 0, 1),
		HERO = pic(16, 16, 0xD02020, -4, -8, 2), LIN = pic(16, 16, 0x2050D0, -4, -8, 2), ELDER = pic(16, 16, 0xE0C020, -4, -8, 1),
		MERCHANT = pic(16, 16, 0xE08020, -4, -8, 1), VILLAGER = pic(16, 16, 0x20B0A0, -4, -8, 2), STRANGER = pic(16, 16, 0x303060, -4, -8, 1),
		HERMIT = pic(16, 16, 0xC0C0F0, -4, -8, 1), HERMIT2 = pic(16, 16, 0x9090C0, -4, -8, 1), BOSS = pic(16, 16, 0x800000, -4, -8, 1),
		MONSTER = pic(16, 16, 0x9030C0, -4, -8, 2), CHEST = pic(16, 16, 0x8B5A2B, -4, -8, 1), CHEST_OPEN = pic(16, 16, 0xD2B48C, -4, -8, 1),
		SIGN = pic(16, 16, 0xF0F0F0, -4, -8, 1), FX = pic(24, 24, 0xFFFF80, -8, -16, 3), PORTAL = pic(16, 16, 0x00E0E0, -4, -8, 2),
		FACE_HERO = pic(32, 32, 0xF08080, -16, 0, 1), FACE_LIN = pic(32, 32, 0x80A0F0, -16, 0, 1), FACE_ELDER = pic(32, 32, 0xF0E080, -16, 0, 1), // portraits: origin at the middle (TextBox mirrors them)
		STORY = pic(64, 48, 0x203060, 0, 0, 1),
		B_HERO = pic(24, 32, 0xB01818, -12, -32, 3), B_LIN = pic(24, 32, 0x1838B0, -12, -32, 3), B_SWORD = pic(24, 32, 0xFFD700, -12, -32, 3),
		B_SLIME = pic(24, 24, 0x30C030, -12, -24, 3), B_BAT = pic(24, 20, 0x6020A0, -12, -28, 3), B_DEAD = pic(32, 12, 0x404040, -16, -12, 3),
		I_HERO = pic(10, 10, 0xFF6060, 0, 0, 1), I_LIN = pic(10, 10, 0x6080FF, 0, 0, 1), I_SWORD = pic(10, 10, 0xFFF080, 0, 0, 1),
		I_SLIME = pic(10, 10, 0x80FF80, 0, 0, 1), I_BAT = pic(10, 10, 0xC080FF, 0, 0, 1),
		SPARK = pic(16, 16, 0xFFA000, -8, -8, 3), ICON_STATUS = pic(8, 8, 0xFF00FF, -4, -8, 2), AURA = pic(32, 8, 0x80E0FF, -16, -4, 2),
		BATTLE_BG = pic(240, 320, 0x283018, 0, 0, 1); // battle background (the glyph of a battle node)

	// ---- ids of the game data ----
	static final int T_HERO = 0, T_LIN = 1, T_ELDER = 2, T_MERCHANT = 3, T_VILLAGER = 4, T_STRANGER = 5, T_HERMIT = 6, T_BOSS = 7,
		T_MONSTER = 8, T_CHEST = 9, T_SIGN = 10; // actor templates
	/**
	 * The first two records in gameData's NPC list are 0 and 1. Its template loop then writes
	 * ELDER, MERCHANT, VILLAGER, BOSS, STRANGER and HERMIT as 2 to 7, and these ids depend on that
	 * order.
	 */
	static final int N_HERO = 0, N_LIN = 1, N_ELDER = 2, N_MERCHANT = 3, N_VILLAGER = 4, N_BOSS = 5, N_STRANGER = 6, N_HERMIT = 7; // GameData NPCs
	/**
	 * Item ids are the order of the seven item records in gameData.
	 */
	static final int HERB = 0, QI_PILL = 1, GRAND_PILL = 2, SPIRIT_POWDER = 3, ANTIDOTE = 4, LETTER = 5, CORE = 6; // items
	/**
	 * Gear ids follow the two gear records in gameData.
	 */
	static final int SWORD = 0, ARMOUR = 1; // gear
	/**
	 * Scene ids are also the numbers in map_N.bin and script_N.bin.
	 */
	static final int VILLAGE = 0, CAVE = 1; // scenes
	/**
	 * Facing values, written as bytes in NPC actions, objects and doors.
	 */
	static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;

	public static void main(String[] args) throws IOException {
		// The output root is the first argument, or else the resources folder.
		root = Path.of(args.length > 0 ? args[0] : "src/main/resources");
		String r = "version3/normal/";
		// The map and battle image folders each get the full picture bank.
		for (String dir : new String[] { r + "map/resources/", r + "battle/image/" })
			bank(dir, pics);
		// The loading folder gets a bank of its own: one 8 × 8 white picture with three frames.
		bank("inter/loading/", List.of(new int[] { 8, 8, 0xFFFFFF, 0, -8, 3 }));
		put(r + "data.bin", gameData());
		put(r + "skill.bin", skillShop(l("剑法", "破军斩", "以剑气横扫全体敌人", "连环刺", "快速连续刺击"),
			l("法术", "毒剑", "剑上淬毒，令敌人中毒", "天雷诀", "引天雷攻击全体敌人"), l("心法", "回春术", "恢复同伴的生命", "定身咒", "封住敌人的行动")));
		// Door cells are in half tiles. (30, 12) is tile (15, 6), on the right border of the
		// 16-column village; the cave's (1, 10) is tile (0, 5), on its left border. Both match the
		// door records in village and cave.
		put(r + "map/resources/map_0.bin", tileMap(16, 14, GRASS, 30, 12));
		put(r + "map/resources/map_1.bin", tileMap(12, 10, FLOOR, 1, 10));
		put(r + "map/script/script_0.bin", village());
		put(r + "map/script/script_1.bin", cave());
		battle(r + "battle/script/");
		images();
		// The header is a 6-byte chunk: format 0, one track, 96 ticks per quarter note. The
		// 12-byte track sets the tempo to 0x07A120 = 500000 µs per quarter, waits 0x83 0x60 = 3 ×
		// 128 + 96 = 480 ticks (five quarter notes) and ends the track.
		for (String m : new String[] { "town", "maze", "battle", "win", "lose" })
			put("sound/" + m + ".mid", new B().b('M', 'T', 'h', 'd').i(6).s(0, 1, 96).b('M', 'T', 'r', 'k').i(12) // silent, 5 beats
				.b(0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0x83, 0x60, 0xFF, 0x2F, 0));
	}

	/**
	 * Creates missing folders and replaces any existing file.
	 */
	static void put(String name, B data) throws IOException {
		Path p = root.resolve(name);
		Files.createDirectories(p.getParent());
		Files.write(p, data.toByteArray());
	}

	static B png(int w, int h, int argb) throws IOException {
		// A zero alpha byte selects an opaque RGB image, so colours given as 0xRRGGBB come out
		// opaque; only a colour with a nonzero top byte keeps its alpha.
		BufferedImage img = new BufferedImage(w, h, argb >>> 24 == 0 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, argb);
		B out = new B();
		// B is an OutputStream, so ImageIO writes the PNG straight into it.
		ImageIO.write(img, "png", out);
		return out;
	}

	/** SpriteBank table.bin, one ani file with one animation per picture, pic_N.bin (SpriteBank.load, TileMap.load, SpriteSheet.load). */
	static void bank(String dir, List<int[]> p) throws IOException {
		int n = p.size();
		// The table and the animation file both start with the picture count n; the table then
		// gets a 0, k pair for each picture.
		B table = new B().i(n).b(0).i(0).b(1, n).i(n);
		B ani = new B().i(n);
		B parts = new B().i(n), refs = new B().i(n);
		for (int k = 0; k < n; k++) {
			int[] q = p.get(k);
			table.b(0, k);
			// Each picture's animation holds its frame count, then for each frame the picture id
			// and a 2.
			ani.b(q[5]);
			for (int f = 0; f < q[5]; f++)
				ani.s(k).b(2);
			// parts and refs each hold one entry per picture, with parts carrying the drawing
			// offset; both are appended after the animation lists.
			parts.z(true).s(k, q[3], q[4]).b(0);
			refs.s(k).b(0);
			B png = png(q[0], q[1], q[2]);
			// A picture file holds a name, the picture's width and height, then the PNG length and
			// bytes.
			put(dir + "pic_" + k + ".bin", new B().u("p" + k).s(1, 0, 0, q[0], q[1]).i(png.size()).a(png));
		}
		ani.i(n);
		for (int k = 0; k < n; k++)
			ani.b(1).s(k);
		for (int k = 0; k < n; k++)
			ani.b(0);
		put(dir + "table.bin", table.b(0));
		// Two zero ints close the animation file.
		put(dir + "ani_0.bin", ani.a(parts, refs).i(0, 0));
	}

	/** TileMap2 map_<scene>.bin: 16 px tiles, wall border, one open door cell (in half-tile cells) on the border. */
	static B tileMap(int cols, int rows, int floor, int doorX, int doorY) {
		// Header shorts are 16, 16, the grid size and 2, then flag and index fields, then one tile
		// byte per cell.
		B m = new B().s(16, 16, cols, rows, 2).z(true).b(0).s(0).z(true).b(0).s(1).b(1);
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++)
				m.b(x == 0 || y == 0 || x == cols - 1 || y == rows - 1 ? (x == doorX / 2 && y == doorY / 2 ? 0 : 1) : 0);
		// The two tile pictures are given by id, the floor first and then the wall.
		m.s(2, floor).b(0).s(WALL).b(0).s(0);
		// Collision uses half-tile resolution: the outer two half cells on each edge block
		// movement, leaving only the single door half cell open. For the village this is 32 × 28
		// flags.
		for (int y = 0; y < 2 * rows; y++)
			for (int x = 0; x < 2 * cols; x++)
				m.z((x < 2 || y < 2 || x >= 2 * cols - 2 || y >= 2 * rows - 2) && !(x == doorX && y == doorY));
		return m;
	}

	// ---- event lists (EventNode.read): node n is the n-th call; indices name other nodes, -1 = none ----
	static class Ev extends B {
		/**
		 * Number of nodes written; end puts it in front of the list.
		 */
		int n;
		/**
		 * Every builder method calls t exactly once, so a node's index is its position in the call
		 * chain, starting at 0.
		 */
		Ev t(int type) { n++; b(type); return this; }
		/**
		 * A negative face writes no portrait.
		 */
		Ev dlg(String who, String text, int face, int next) { t(0).u(who, text); if (face < 0) z(false); else z(true).s(face); o(next); return this; }
		Ev choice(String q, String[] opts, int expected, int yes, int no) { t(1).u(q).b(opts.length).u(opts).b(expected).o(yes).o(no); return this; }
		/**
		 * to needs one target per option; any extra values are ignored.
		 */
		Ev menu(String q, String[] opts, int... to) { t(2).u(q).b(opts.length); for (int k = 0; k < opts.length; k++) u(opts[k]).o(to[k]); return this; }
		/**
		 * Form 0 writes one short, form 1 writes two, and any other form writes none.
		 */
		Ev cam(int form, int a, int b, int next) { t(3).b(form); if (form == 0) s(a); if (form == 1) s(a, b); o(next); return this; }
		/** grant: add money/items/gear; else take them: short → short, paid → done. Items/gears as id,count pairs. */
		Ev reward(boolean grant, int money, int[] items, int[] gears, int short_, int done) {
			// Items and gears are given as id, count pairs, so each count byte is half the array
			// length.
			t(4).z(grant).i(money).b(items.length / 2);
			for (int k = 0; k < items.length; k += 2) s(items[k]).b(items[k + 1]);
			b(gears.length / 2);
			for (int k = 0; k < gears.length; k += 2) s(gears[k]).b(gears[k + 1]);
			o(short_).o(done); return this;
		}
		Ev join(int category, boolean flag, int npc, int next) { t(5).b(category).z(flag).s(npc).o(next); return this; }
		Ev group(int next, B... acts) { t(6).b(acts.length).a(acts).o(next); return this; }
		Ev task(String text, int next) { t(7).u(text).o(next); return this; }
		Ev scene(int id, int next) { t(8).s(id).o(next); return this; }
		Ev batch(int next, B... cmds) { t(9).b(cmds.length).a(cmds).o(next); return this; }
		/**
		 * story and caption share type 10; the flag after the text says whether a picture and
		 * lines follow.
		 */
		Ev story(String text, int picture, String[] lines, int next) { t(10).u(text).z(true).s(picture).b(lines.length).u(lines).o(next); return this; }
		Ev caption(String text, int next) { t(10).u(text).z(false).o(next); return this; }
		Ev shop(boolean items, int[] ids, int next) { t(11).z(items).b(ids.length).s(ids).o(next); return this; }
		Ev battle(String[] enemies, int drop, boolean random, int escape, int[] dropGear, int yes, int won, int lost) {
			// Every battle uses the same background picture.
			t(12).b(enemies.length).u(enemies).s(BATTLE_BG).b(drop).z(random).b(escape).b(dropGear.length).s(dropGear).o(yes).o(won).o(lost); return this;
		}
		Ev screen(int kind, int next) { t(13).b(kind).o(next); return this; }
		Ev restore(int next) { t(14).o(next); return this; }
		Ev effect(int x, int y, int facing, int anim, int next) { t(15).s(x, y).b(facing).s(anim).o(next); return this; }
		/**
		 * A negative track writes only the absent flag.
		 */
		Ev sound(int track, int next) { t(16); if (track < 0) z(false); else z(true).b(track); o(next); return this; }
		Ev buy(int message, int ok, int fail) { t(17).b(message).o(ok).o(fail); return this; }
		Ev unlock(int main, boolean magic, int index, int next) { t(18).b(main).z(magic).b(index).o(next); return this; }
		/**
		 * Targets are raw bytes without presence flags, so -1 cannot mean none here.
		 */
		Ev random(int... to) { t(19).b(to.length).b(to); return this; }
		/** ranges as from,to,node triples */
		Ev count(int item, int[] ranges, int other) { t(20).s(item).b(ranges.length / 3); for (int k = 0; k < ranges.length; k += 3) s(ranges[k], ranges[k + 1]).o(ranges[k + 2]); o(other); return this; }
		Ev check(int kind, int yes, int no) { t(21).b(kind).o(yes).o(no); return this; }
		Ev toggle(int mode, boolean on, int next) { t(22).b(mode).z(on).o(next); return this; }
		/**
		 * The node count is a single byte, so a list can hold at most 255 nodes.
		 */
		B end() { return new B().b(n).a(this); }
	}
	/**
	 * Turns arguments into a String array; n does the same for ints.
	 */
	static String[] l(String... v) { return v; }
	static int[] n(int... v) { return v; }
	// NPC actions of a group (type 6) and commands of a batch (type 9)
	static B walk(int npc, int x, int y, int facing, int pose) { return new B().b(0).s(npc, x, y).b(facing, pose).z(false); }
	static B pose(int npc, int pose, int facing) { return new B().b(1).s(npc).b(pose, facing); }
	static B appear(int npc, int x, int y, int pose, int facing, int fx) { return new B().b(2).s(npc).z(true).s(x, y).b(pose, facing).z(true).s(fx).b(0); }
	static B vanish(int npc, int fx) { return new B().b(2).s(npc).z(false).z(true).s(fx).b(0); }
	/**
	 * Batch commands set an NPC's state, a scene's state or a zone's event value, tagged 0, 1 or
	 * 2.
	 */
	static B npcState(int npc, int v) { return new B().b(0).s(npc).b(v); }
	static B sceneState(int scene, int v) { return new B().b(1).s(scene).b(v); }
	static B zoneEvent(int scene, int zone, int v) { return new B().b(2).s(scene).b(zone, v); }

	/** skill.bin (PlayerData): categories of the skill shop, each a name then name,description pairs */
	static B skillShop(String[]... categories) {
		// Matches PlayerData's reader: the category count, then for each category its name, skill
		// count and name, description pairs. c.length / 2 works because c holds the name plus
		// whole pairs; for example, 5 strings give 2 skills.
		B d = new B().b(categories.length);
		for (String[] c : categories) {
			d.u(c[0]).b(c.length / 2);
			for (int k = 1; k < c.length; k++) d.u(c[k]);
		}
		return d;
	}

	/** GameData.load */
	static B gameData() {
		B d = new B().b(2).u("激活完整版游戏").b(0, 1, 4).u("战场补给礼包").b(1, 1, 2).u("msg");
		// Seven item records follow, in the order the item ids above assume.
		d.s(7);
		item(d, "金创药", "恢复一名同伴100点生命", 40, 0, 0, false, false, 100, 0);
		item(d, "回气丹", "恢复一名同伴50点法力", 50, 0, 0, false, false, 0, 50);
		item(d, "大还丹", "恢复全体同伴五成生命", 150, 0, 0, true, true, 50, 0);
		item(d, "聚灵散", "恢复全体同伴五成法力", 150, 0, 0, true, true, 0, 50);
		// Written by hand: sub-kind 1 takes one flag and then a cure flag for each status type
		// (here types 1 and 5), in place of the party, percent and amount fields that item writes.
		d.u("解毒丹", "解除一名同伴的中毒与灼伤").s(60).b(0, 1).z(false);
		for (int k = 0; k < STATUS; k++) d.z(k == 1 || k == 5);
		// Kinds 1 and 2 write no fields after the kind byte.
		item(d, "村长的信", "村长托付的书信，交给后山隐士", 0, 1, 0, false, false, 0, 0);
		item(d, "妖丹", "妖王死后留下的内丹", 0, 2, 0, false, false, 0, 0);
		d.u("item").s(2);
		// Two gear records, 青钢剑 then 布甲, which give SWORD and ARMOUR their ids.
		d.u("青钢剑", "锋利的长剑，攻击+8").b(0, 2).i(300).b(2).b(2).z(false).s(8).b(4).z(false).s(6);
		d.u("布甲", "普通的布甲，防御+6").b(1, 2).i(200).b(3).b(3).z(false).s(6).b(5).z(false).s(4).b(0).z(false).s(2);
		// Eleven actor templates follow, in the order of the T_ ids.
		d.u("gear").b(11);
		// A pose id stored as -p - 1 marks a touch pose and still decodes to p, even when p is 0.
		// MONSTER is 12, so it is written as -13 and read back as 12.
		int[][] looks = { { HERO }, { LIN }, { ELDER }, { MERCHANT }, { VILLAGER }, { STRANGER }, { HERMIT, HERMIT2 }, { BOSS }, { -MONSTER - 1 },
			{ CHEST, CHEST_OPEN }, { SIGN } };
		for (int[] t : looks) { // template: poses (negative = touch trigger), each drawn the same in the 4 directions
			d.b(t.length);
			for (int p : t) {
				d.z(p < 0);
				for (int f = 0; f < 4; f++) d.z(true).s(p < 0 ? -p - 1 : p).b(0);
			}
			d.z(true).b(0).z(true).b(0).z(false);
		}
		d.u("temple").s(20, 30, 50).u("65536", "0", "0", "0").s(2);
		character(d, "xiaoyi", "萧逸", T_HERO, true, 1, FACE_HERO, HERO, I_HERO, n(3, 2, 2, 1, 2, 1, 1, 5), n(20, 10, 24, 8, 22, 8, 10, 180), "hero", n(1, 99), n(1));
		character(d, "linyue", "林月", T_LIN, false, 2, FACE_LIN, LIN, I_LIN, n(2, 3, 1, 1, 3, 1, 1, 5), n(16, 14, 18, 6, 24, 10, 8, 200), "lin", n(1, 3), n(2));
		// Eight NPC records follow: two written here, then six from the loop below, one per
		// template.
		d.u("main").s(8).z(true).b(0, 1).z(true).b(1, 1);
		for (int t : n(T_ELDER, T_MERCHANT, T_VILLAGER, T_BOSS, T_STRANGER, T_HERMIT)) d.z(false).b(t, t == T_ELDER || t == T_BOSS ? 2 : 1);
		d.u("npc").s(2, PORTAL).b(VILLAGE, 0, 0).u("scene").z(false, false, false, false);
		d.z(true).b(0).u("hero2").b(2, 1, 1).b(1, 1);
		// The closing event list: node 0 is the menu, node 1 the purchase, and nodes 2 and 3 its
		// success and failure messages.
		return d.a(new Ev().menu("神秘商人：战场补给礼包，只需2元！", l("购买", "算了"), 1, -1)
			.buy(1, 2, 3).task("购买成功！", -1).task("购买失败，请检查话费余额", -1).end()).u("end");
	}

	static void item(B d, String name, String desc, int price, int kind, int sub, boolean party, boolean percent, int hp, int mp) {
		d.u(name, desc).s(price).b(kind);
		// Only kind 0 items carry the sub-kind, the flags and the amounts.
		if (kind == 0) d.b(sub).z(party, false, percent).s(hp, mp);
	}

	static void character(B d, String key, String name, int template, boolean main, int level, int face, int look, int icon, int[] growth, int[] base,
			String unit, int[] magicLevels, int[] skillLevels) {
		// base is written before growth, although it is the later parameter.
		d.u(key, name).b(template).z(main).b(level).s(0, face, look, icon).s(base).s(growth);
		// Seven false flags, then a present flag with the unit script name (hero, lin), then the
		// magic and skill level lists.
		for (int k = 0; k < 7; k++) d.z(false);
		d.z(true).u(unit).b(magicLevels.length).b(magicLevels).b(skillLevels.length).b(skillLevels);
	}

	// ---- scene scripts (Scene.load) ----
	static B sceneHead(int[] tiles, int[] effects, int[] templates, String name, int background, int music) {
		// A count precedes each id list; the scene name and optional background follow, then the
		// music byte.
		B s = new B().s(tiles.length).s(tiles).s(0).s(effects.length).s(effects).s(templates.length).s(templates).u(name);
		(background < 0 ? s.z(false) : s.z(true).b(background)).b(music);
		return s;
	}
	/**
	 * A short count of lists, then each list with its own node count.
	 */
	static B events(Ev... e) { B s = new B().s(e.length); for (Ev x : e) s.a(x.end()); return s; }
	/** scene object: npc task slot placed on a cell, talk (FIRE) or touch, event index */
	static B object(int npc, int slot, int x, int y, int facing, boolean wander, boolean talk, int event) {
		B s = new B().s(npc).b(slot).s(x, y).b(0, facing).z(wander, talk);
		// Talking objects carry one extra byte.
		if (talk) s.b(1);
		return s.s(event);
	}
	/**
	 * The door cell, the target cell, the target scene and the arrival facing, ending with a set
	 * flag.
	 */
	static B door(int x, int y, int tx, int ty, int scene, int facing) { return new B().s(x, y, tx, ty, scene).b(facing).z(true); }

	static B village() {
		// Effect pictures for the village script, including the portraits its dialogues show.
		int[] fx = { FX, PORTAL, FACE_HERO, FACE_ELDER };
		// The three entry values send scene state 0 to event 0, state 1 to event 1 and state 2 to
		// none. Event 0 sets state 1 and event 1 sets state 2, so the opening plays once. The
		// elder has two objects, slots 0 and 1, which run events 2 and 3. Trace event 3: with no
		// core the count goes to node 1; with 1 to 99 it goes to node 2, which takes a core and
		// continues at node 3 (1000 and armour), or at node 1 if short.
		return sceneHead(n(GRASS, WALL), fx, n(T_HERO, T_LIN, T_ELDER, T_MERCHANT, T_VILLAGER, T_STRANGER, T_CHEST, T_SIGN), "青石村", 0, 0).a(events(
			new Ev().batch(1, sceneState(VILLAGE, 1)) // 0: first entry: story screen
				.story("三百年前，弑天剑封印魔尊于九幽之下。如今封印松动，妖魔四起。少年萧逸自昏迷中醒来，已身在一座陌生的村庄……", STORY, l("第一章 青石村"), -1),
			new Ev().group(1, appear(N_HERO, 14, 14, 0, DOWN, FX)) // 1: back from the story: the hero joins
				.join(1, true, N_HERO, 2)
				.dlg("萧逸", "这里是……什么地方？我怎么会在这里？", FACE_HERO, 3)
				.reward(true, 500, n(HERB, 3, QI_PILL, 2), n(), -1, 4)
				.task("任务提示:去找村长问问情况", 5)
				.batch(6, sceneState(VILLAGE, 2))
				.caption("青石村", -1),
			new Ev().dlg("村长", "年轻人，你醒了。最近后山妖王作乱，村里人心惶惶。前几天又有两个村民在山脚下失踪，官府也不闻不问，大家都不敢出门了。老夫年纪大了，只盼有人能替村里出头。", FACE_ELDER, 1) // 2: elder, first talk
				.menu("村长：有什么事吗？", l("打听", "委托", "离开"), 2, 3, -1)
				.dlg("村长", "后山洞里住着一位隐士，据说能疗伤传功。", FACE_ELDER, -1)
				.choice("村长：你愿意替村里除掉妖王吗？", l("愿意", "不愿意"), 0, 4, 8)
				.group(5, walk(N_ELDER, 12, 8, DOWN, 0))
				.reward(true, 0, n(LETTER, 1), n(), -1, 6)
				.batch(7, npcState(N_ELDER, 1))
				.task("任务提示:到后山洞除掉妖王", -1)
				.dlg("村长", "唉，那你再考虑考虑吧。", FACE_ELDER, -1),
			new Ev().count(CORE, n(0, 0, 1, 1, 99, 2), 1) // 3: elder, after the errand
				.dlg("村长", "妖王还在作乱，拜托你了！", FACE_ELDER, -1)
				.reward(false, 0, n(CORE, 1), n(), 1, 3)
				.reward(true, 1000, n(), n(ARMOUR, 1), -1, 4)
				.dlg("村长", "多谢少侠为民除害！这点心意请收下。", FACE_ELDER, 5)
				.sound(3, 6)
				.dlg("萧逸", "妖王虽除，魔尊未灭，我也该继续上路了。", FACE_HERO, 8)
				.screen(2, -1)
				.join(1, false, N_LIN, 9) // Lin leaves the party
				.task("林月离开了队伍", 7),
			new Ev().dlg("商人", "客官，看看需要点什么？", -1, 1) // 4: merchant and inn
				.menu("商人", l("买药", "装备", "住店", "离开"), 2, 3, 4, -1)
				.shop(true, n(HERB, QI_PILL, GRAND_PILL, SPIRIT_POWDER, ANTIDOTE), -1)
				.shop(false, n(SWORD, ARMOUR), -1)
				.reward(false, 50, n(), n(), 6, 5)
				.restore(7)
				.dlg("商人", "客官，住店要五十两，您的钱不够啊。", -1, -1)
				.dlg("商人", "客官休息好了，全员状态已恢复。", -1, -1),
			new Ev().random(1, 2, 3) // 5: wandering villager
				.dlg("村民", "听说后山洞里有妖怪出没。", -1, -1)
				.dlg("村民", "村长家就在村子北边。", -1, -1)
				.dlg("村民", "商人那里可以买到药品和装备。", -1, -1),
			new Ev().check(0, 1, 2) // 6: stranger: activation purchase and switches
				.dlg("神秘人", "你已是完整版玩家，祝你好运。", -1, 3)
				.menu("神秘人：激活完整版？", l("激活", "关提示", "开提示", "离开"), 4, 7, 8, 3)
				.group(-1, vanish(N_STRANGER, FX))
				.buy(0, 5, 6)
				.dlg("神秘人", "激活成功！", -1, -1)
				.dlg("神秘人", "激活失败，请检查话费余额。", -1, -1)
				.toggle(0, false, 9)
				.toggle(0, true, 10)
				.task("已关闭宝箱付费提示", -1)
				.task("已开启宝箱付费提示", -1),
			new Ev().cam(1, 30, 12, 1) // 7: zone before the cave door
				.dlg("萧逸", "前面就是后山洞了，要小心。", FACE_HERO, 2)
				.cam(2, 0, 0, 3)
				.batch(-1, zoneEvent(VILLAGE, 0, 1))))
			.b(3).s(0, 1, -1) // entry event per scene state; then scene objects, zones, doors, monsters, chests, decorations
			.s(5).a(object(N_ELDER, 0, 10, 8, DOWN, false, true, 2), object(N_ELDER, 1, 10, 8, DOWN, false, true, 3),
				object(N_MERCHANT, 0, 20, 8, DOWN, false, true, 4), object(N_VILLAGER, 0, 8, 18, DOWN, true, true, 5),
				object(N_STRANGER, 0, 22, 20, UP, false, true, 6))
			.b(1).s(216, 88, 24, 24).b(2).s(7, -1)
			.b(1).a(door(30, 12, 3, 10, CAVE, RIGHT))
			.z(false)
			.z(true).b(T_CHEST, 0, 1, 1).s(4, 4).a(new Ev().reward(true, 100, n(HERB, 2), n(SWORD, 1), -1, -1).end())
			.z(true).b(T_SIGN, 1).s(16, 4).a(new Ev().dlg("告示", "青石村：村北村长家，村东后山洞。", -1, -1).end());
	}

	static B cave() {
		// Entry values send state 0 to event 0, state 1 to none and state 2 to event 4. Event 0
		// sets state 1. Winning the boss battle leads to node 2, which returns to the map through
		// screen 0; node 3 then sets the boss NPC's state and scene state 2, so event 4 runs next
		// and sets the scene back to state 1. The wandering monster's battle is random, with an
		// escape value of 60.
		return sceneHead(n(FLOOR, WALL), n(FX, PORTAL, FACE_HERO, FACE_LIN), n(T_HERO, T_LIN, T_BOSS, T_HERMIT, T_MONSTER), "后山洞", 1, 1).a(events(
			new Ev().dlg("萧逸", "好黑的山洞……", FACE_HERO, 1) // 0: first entry
				.batch(-1, sceneState(CAVE, 1)),
			new Ev().dlg("林月", "你也是来除妖的吗？", FACE_LIN, 1) // 1: the second member joins
				.choice("林月：我们一起走吧？", l("好", "不必"), 0, 2, 4)
				.join(1, true, N_LIN, 3)
				.task("林月加入了队伍", -1)
				.dlg("林月", "那后会有期。", FACE_LIN, -1),
			new Ev().dlg("妖王", "哪里来的小子，敢闯我的洞府！", -1, 1) // 2: the boss battle
				.battle(l("slime", "bat"), 100, false, 0, n(SWORD), -1, 2, 4)
				.screen(0, 3) // won: back to the map, whose entry event (state 2) goes on
				.batch(-1, npcState(N_BOSS, 1), sceneState(CAVE, 2))
				.screen(1, -1),
			new Ev().dlg("隐士", "年轻人，老夫在此隐居多年。", -1, 1) // 3: hermit
				.menu("隐士", l("疗伤", "传功", "听琴", "指路", "回村"), 2, 5, 8, 11, 14)
				.effect(6, 15, 0, FX, 3)
				.restore(4)
				.dlg("隐士", "你的伤势已经痊愈。", -1, -1)
				.unlock(0, true, 1, 6)
				.group(7, pose(N_HERMIT, 1, UP))
				.dlg("隐士", "老夫传你一招「天雷诀」，战斗中可以施展了。", -1, -1)
				.sound(-1, 9)
				.dlg("隐士", "（琴声悠悠）……今日宜除妖。", -1, 10)
				.sound(1, -1)
				.cam(0, N_BOSS, 0, 12)
				.dlg("隐士", "妖王就在那边。", -1, 13)
				.cam(2, 0, 0, -1)
				.scene(VILLAGE, 15)
				.screen(0, -1),
			new Ev().dlg("萧逸", "妖王终于倒下了！", FACE_HERO, 1) // 4: entry after the boss battle
				.reward(true, 200, n(CORE, 1), n(), -1, 2)
				.task("任务提示:回村向村长复命", 3)
				.batch(-1, sceneState(CAVE, 1))))
			.b(3).s(0, -1, 4) // state 1: no entry event (name banner and autosave)
			.s(3).a(object(N_LIN, 0, 8, 6, DOWN, false, true, 1), object(N_BOSS, 0, 18, 10, LEFT, false, true, 2),
				object(N_HERMIT, 0, 6, 15, DOWN, false, true, 3))
			.b(0)
			.b(1).a(door(1, 10, 27, 12, VILLAGE, LEFT))
			.z(true).b(T_MONSTER).a(new Ev().battle(l("slime", "bat"), 30, true, 60, n(SWORD), -1, -1, -1).end()).b(2).s(12, 6).b(0).s(14, 14).b(0)
			.z(false).z(false);
	}

	// ---- battle: table.bin and unit scripts (BattleController.startBattle/loadUnit, BattleAction.read, Behavior.read) ----
	static B act(String name, int target, int mp, boolean special, B... steps) { return new B().u(name).b(target).s(mp).z(true, special).b(steps.length).a(steps); }
	static B reset() { return new B().b(9); } // ResetAction: the action becomes exclusive
	static B go(int kind) { return new B().b(0).z(false).b(kind); } // ScriptCommand 0 next to the target, 1 back home
	static B strike() { return new B().b(2).z(false); } // ReadyAction: attack pose
	static B chant(int ticks) { return new B().b(4).z(false).s(ticks); } // SkillAction; put it before reset(), which freezes the gauges
	static B cast(int anim, int... hitFrames) { // no hit frames for a move on the own side: a hit on the caster restarts its cast
		B b = new B().b(1).z(false).s(anim).z(true, hitFrames.length > 0);
		// With hit frames, the spark picture and the frame list follow the flags.
		return hitFrames.length > 0 ? b.s(SPARK).b(hitFrames.length).b(hitFrames) : b;
	}
	static B damage(int kind, int power) { return new B().b(12).b(kind).s(power); }
	static B status(int type, int chance) { return new B().b(7).b(type, chance); }
	static B heal(boolean dead, boolean percent, int hp, int mp) { return new B().b(8).z(true, dead, percent).i(hp, mp); }
	static B buff(int kind, int stat, int percent, int turns) { return new B().b(kind, stat, percent).z(true).i(turns); }
	/**
	 * Moves next to the target, strikes, deals physical damage at power percent and moves back.
	 * Each unit's crit slot receives double power, for example 200 for the hero.
	 */
	static B attack(int power) { return act("攻击", 2, 0, false, reset(), go(0), strike(), damage(0, power), go(1)); }
	/**
	 * ai adds a present flag, a 0 and the behaviour bytes; noAi adds only an absent flag.
	 */
	static B ai(B action, B behavior) { return new B().a(action).z(true).b(0).a(behavior); }
	static B noAi(B action) { return new B().a(action).z(false); }

	static void battle(String dir) throws IOException {
		String[] units = { "hero", "lin", "hero2", "slime", "bat" };
		B t = new B().s(units.length);
		// Each unit name is written twice, matching the script files written below.
		for (String u : units) t.u(u, u);
		t.s(AURA, FX).z(true).a(act("物品", 0, 0, false, heal(false, false, 0, 0))).z(true).a(act("物品", 0, 0, false, new B().b(8).z(false).b(100, STATUS)
			.z(new boolean[STATUS]))).z(true).a(act("物品", 0, 0, false, buff(10, 2, 10, 3))).z(true).a(act("拔剑", 5, 0, true, new B().b(5).z(false).u("hero2")));
		// One tick value per status type, so the array must have STATUS entries.
		int[] ticks = { 200, 300, 200, 200, 150, 200, 200, 200, 200, 200, 200 };
		for (int k = 0; k < STATUS; k++) {
			t.s(ICON_STATUS, ticks[k]).z(true);
			// Extra bytes per status type; types 4, 6 and 10 write none.
			switch (k) {
			case 0 -> t.b(100);
			case 1 -> t.s(25).b(5, 10);
			case 2 -> t.b(50);
			case 3 -> t.b(20, 20, 20);
			case 5, 8 -> t.s(25).b(5);
			case 7 -> t.b(20, 20);
			case 9 -> t.b(1);
			default -> { }
			}
		}
		// Five shared battle pictures.
		t.s(5).s(SPARK, ICON_STATUS, AURA, FX, B_DEAD);
		put(dir + "table.bin", t);
		// The stats equal the base stats given to 萧逸 in gameData.
		put(dir + "hero.bin", unit("萧逸", B_HERO, I_HERO, n(20, 10, 24, 8, 22, 8, 10, 180), -1, 0, 0, attack(100), attack(200),
			l(noAi(act("毒剑", 2, 10, false, chant(20), reset(), cast(B_HERO, 1), damage(1, 80), status(1, 80))),
				noAi(act("天雷诀", 3, 30, false, chant(30), reset(), cast(B_HERO, 1), damage(1, 120), status(5, 50)))),
			l(noAi(act("破军斩", 3, 20, true, reset(), cast(B_HERO, 0, 2), damage(0, 150))))));
		put(dir + "hero2.bin", unit("萧逸·弑天", B_SWORD, I_SWORD, n(40, 20, 40, 16, 40, 16, 20, 240), -1, 0, 0, attack(180), attack(360),
			l(noAi(act("剑气", 2, 10, false, reset(), cast(B_SWORD, 1), damage(1, 160), status(5, 80))),
				noAi(act("天雷诀", 3, 30, false, chant(10), reset(), cast(B_SWORD, 1), damage(1, 200), status(5, 80)))),
			l(noAi(act("弑天一剑", 3, 30, true, reset(), cast(B_SWORD, 0, 1, 2), damage(0, 300))))));
		put(dir + "lin.bin", unit("林月", B_LIN, I_LIN, n(16, 14, 18, 6, 24, 10, 8, 200), -1, 0, 0, attack(90), attack(180),
			l(noAi(act("定身咒", 2, 12, false, chant(15), reset(), cast(B_LIN, 1), status(4, 70))),
				noAi(act("回春术", 0, 15, false, reset(), cast(B_LIN), heal(false, true, 30, 0)))),
			l(noAi(act("连环刺", 2, 15, true, reset(), go(0), strike(), damage(0, 80), strike(), damage(0, 80), go(1))))));
		// immune 0 writes the present flag with every status flag false; -1, as the heroes use,
		// writes the absent flag and the same false flags.
		put(dir + "slime.bin", unit("青妖", B_SLIME, I_SLIME, n(6, 4, 16, 6, 14, 6, 5, 150), 0, 40, 30, attack(100), null,
			l(ai(attack(100), new B().b(3).s(50, 0)),
				ai(act("毒液", 2, 0, false, chant(20), reset(), cast(B_SLIME, 1), damage(1, 60), status(1, 80)), new B().b(4).s(20).z(false).b(1).s(30)),
				ai(act("硬化", 5, 0, false, reset(), cast(B_SLIME), buff(10, 3, 30, 3)), new B().b(5).s(20, 3))),
			new B[0]));
		// The mask 1 << 1 sets only the flag for status type 1, which 毒液 and 毒剑 apply.
		put(dir + "bat.bin", unit("蝠妖", B_BAT, I_BAT, n(5, 6, 18, 5, 14, 5, 8, 220), 1 << 1, 60, 50, attack(100), null,
			l(ai(attack(100), new B().b(0).s(50).b(2).s(50)),
				ai(act("催眠波", 3, 0, false, chant(25), reset(), cast(B_BAT, 1), status(2, 60)), new B().b(2).s(20).b(2).s(30)),
				ai(act("俯冲", 2, 0, false, reset(), go(0), strike(), damage(0, 130), new B().b(6).b(0, 50), buff(11, 7, -20, 2), go(1)),
					new B().b(6).s(25))),
			new B[0]));
	}

	static B[] l(B... v) { return v; }

	/** unit script: poses all drawn with the body picture, dead pose grey; immune = bit mask of status types */
	static B unit(String title, int body, int icon, int[] stats, int immune, int exp, int gold, B weapon, B crit, B[] magic, B[] skills) {
		// Nine pose pictures follow, each the body except index 6, which uses the dead picture;
		// then come the icon and eight stats as ints.
		B u = new B().u(title).b(0).s(4, body, B_DEAD, icon, SPARK).b(0).z(immune >= 0);
		for (int k = 0; k < 9; k++) u.z(true).s(k == 6 ? B_DEAD : body);
		u.s(icon).i(stats);
		for (int k = 0; k < STATUS; k++) u.z(immune >= 0 && (immune >> k & 1) != 0);
		// Experience and gold, then the weapon action, then the crit action if one is given.
		u.i(exp, gold).z(true).a(weapon).z(crit != null);
		if (crit != null) u.a(crit);
		u.b(magic.length).a(magic).b(skills.length).a(skills);
		return u;
	}

	/** placeholder interface images: one plain colour each, sizes the drawing code accepts */
	static void images() throws IOException {
		// 0x60000030 has a nonzero alpha byte, so png keeps its alpha; every other colour here
		// comes out opaque.
		Object[][] img = { { "inter/loading/progress_m.png", 120, 6, 0x40C040 }, { "inter/state/fongyin.png", 16, 16, 0xA0A0A0 },
			{ "inter/state/sleep.png", 16, 16, 0x6060FF }, { "inter/state/posion.png", 16, 16, 0x00A000 }, { "inter/state/angry.png", 16, 16, 0xFF3030 },
			{ "menu/text.png", 48, 96, 0xFFFFC0 }, { "menu/top.png", 58, 10, 0x806040 }, { "menu/bottom.png", 58, 10, 0x604830 },
			{ "menu/border.png", 8, 16, 0xA07850 }, { "menu/bg1.png", 16, 16, 0x302418 }, { "menu/bg2.png", 16, 16, 0x483828 },
			{ "menu/select1.png", 10, 10, 0xFF4040 }, { "menu/select2.png", 10, 10, 0xFF8040 }, { "menu/select3.png", 10, 10, 0xFFC040 },
			{ "inter/frame/b/bg2.png", 40, 40, 0x1E2850 }, { "inter/barCorner.png", 4, 4, 0xC0A060 }, { "inter/battle/arrow.png", 8, 8, 0xFF2020 },
			{ "inter/cursor.png", 8, 8, 0xFFFF00 }, { "inter/number/numHp.png", 60, 8, 0x40FF40 }, { "inter/number/numMp.png", 60, 8, 0x4080FF },
			{ "inter/number/numHurt.png", 60, 8, 0xFF4040 }, { "mapeffect/night.png", 32, 32, 0x60000030 } };
		for (Object[] i : img)
			put((String) i[0], png((Integer) i[1], (Integer) i[2], (Integer) i[3]));
	}
}
