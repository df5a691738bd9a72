/*
 * Each tick dispatches events and updates the dialog, choice, shop and second dialog managers.
 * CharacterManager and AudioManager are updated only while nothing modal is up. A menu row that
 * was picked opens its screen once the menu has closed, and then the leader tries to walk. A key
 * goes to the first active overlay in a fixed priority, then to an open sub-screen, then to the
 * menu, and otherwise to walking, the menu, the notice or talking. On arrival at a new cell, walk
 * follows a door by restarting this screen or runs a newly entered zone's event. sub is the open
 * menu screen, -1 for none.
 */
package unnamed;

import garredor.GameCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map screen: enters the scene chosen by SlotManager, walks the party, talks, opens doors, runs zones,
 * hosts the event overlays and the in-game menu (SelectMenu rows: 状态, 物品, 技能, 商城, 系统, 返回).
 */
public final class MapScene extends LoadingScreen
{
	// direction codes of Actor: 0 left, 1 right, 2 up, 3 down
	private static final int[] DIR_KEYS = { KeyCodes.MASK_LEFT | KeyCodes.MASK_NUM4, KeyCodes.MASK_RIGHT | KeyCodes.MASK_NUM6,
			KeyCodes.MASK_UP | KeyCodes.MASK_NUM2, KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8 };
	private static final int[] DX = { -1, 1, 0, 0 };
	private static final int[] DY = { 0, 0, -1, 1 };

	private Scene scene;
	private boolean entered;
	private int heldDir = -1;
	private int lastX;
	private int lastY;
	private TriggerZone lastZone;
	private SelectMenu menu = new SelectMenu();
	private int picked = -1;
	private int sub = -1;
	private CharacterScreen characterScreen;
	private InventoryScreen inventoryScreen;
	private ShopScreen shopScreen;
	private SaveMenu saveMenu;

	public final void load()
	{
		// The sprite table is loaded only when SpriteBank does not have it yet.
		if (!SpriteBank.getInstance().isLoaded())
			SpriteBank.getInstance().load(GameCanvas.resourcePath + "map/resources/table.bin");
		try
		{
			TextBox.loadFrame();
			menu.loadImages();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		progress = 20;
		ActorSprite.preloadAnimator();
		SlotManager slots = SlotManager.getInstance();
		// A pending index means a scene change: the old scene is released before the pending one
		// becomes the selected scene.
		if (slots.hasPendingIndex())
		{
			if (slots.getSelectedSlot() != null)
				slots.getSelectedSlot().release();
			slots.commitPending();
		}
		scene = slots.getSelectedSlot();
		scene.load();
		progress = 90;
		slots.refreshBindings();
	}

	public final void unload()
	{
		// Sub-screens are closed before the scene unloads.
		closeScreen();
		menu.unloadImages();
		scene.unload();
	}

	private boolean modal()
	{
		// True while an overlay, the menu or a sub-screen holds input; characters and audio are
		// not updated then.
		return SceneManager.getInstance().hasScene() || DialogManager.getInstance().isActive()
				|| ChoiceManager.getInstance().isActive() || ListManager.getInstance().isActive()
				|| !menu.isClosed() || sub >= 0;
	}

	private boolean busy()
	{
		// Adds the busy states of CharacterManager and DialogManager2, and any registered event
		// listener; walking waits for all of them.
		return modal() || CharacterManager.getInstance().isBusy() || EventDispatcher.getInstance().hasListener()
				|| DialogManager2.getInstance().isBusy();
	}

	public final void tick()
	{
		// Only on the first tick: runs scene.finish(false) and records the leader's cell and zone,
		// so walk does not treat the starting cell as an arrival or run the zone's event again.
		if (!entered)
		{
			Actor leader = CharacterManager.getInstance().getFirstActor();
			entered = true;
			scene.finish(false);
			if (leader != null)
			{
				lastX = leader.getTileX();
				lastY = leader.getTileY();
				lastZone = scene.findZoneAt(leader);
			}
		}
		EventDispatcher.getInstance().dispatch();
		DialogManager.getInstance().update();
		ChoiceManager.getInstance().update();
		ListManager.getInstance().update();
		DialogManager2.getInstance().update();
		if (!modal())
		{
			CharacterManager.getInstance().update();
			AudioManager.getInstance().update();
		}
		menu.animate();
		// picked holds the row until the menu has finished closing, and only then does the screen
		// open.
		if (picked >= 0 && menu.isClosed())
		{
			openScreen(picked);
			picked = -1;
		}
		// Only the inventory and shop screens need updating every tick.
		if (sub == 1)
			inventoryScreen.update();
		else if (sub == 3)
			shopScreen.update();

		walk();
	}

	// arrival on a new cell (door, zone), a scene change from an event, then the next step of the leader
	private void walk()
	{
		if (busy())
			return;
		// A scene change asked for by an event restarts this screen, and load then commits the
		// pending index.
		if (SlotManager.getInstance().hasPendingIndex())
		{
			GameCanvas.setNextScreen(new MapScene());
			return;
		}
		Actor leader = CharacterManager.getInstance().getFirstActor();
		// Arrival checks wait until the leader stands exactly on a cell.
		if (leader == null || !leader.isOnCell())
			return;
		// Only a changed cell counts as an arrival, so standing still never repeats a door or a
		// zone.
		if (leader.getTileX() != lastX || leader.getTileY() != lastY)
		{
			lastX = leader.getTileX();
			lastY = leader.getTileY();
			ActorSprite door = scene.findDoorAt(leader);
			if (door != null)
			{
				SlotManager.getInstance().setPendingTarget(door);
				GameCanvas.setNextScreen(new MapScene());
				return;
			}
			TriggerZone zone = scene.findZoneAt(leader);
			// A zone fires once on entry, because moving within the same zone leaves lastZone
			// equal to it.
			if (zone != null && zone != lastZone)
				zone.currentEvent().execute();
			lastZone = zone;
		}
		// busy is checked again because a zone event may have just started something. A held
		// direction keeps the leader stepping on each tick.
		if (heldDir >= 0 && !busy())
			leader.move(heldDir);
	}

	public final void onKeyDown(int mask)
	{
		// The first active overlay takes the key, in this order of priority.
		if (SceneManager.getInstance().hasScene())
			SceneManager.getInstance().handleKey(mask);
		else if (DialogManager.getInstance().isActive())
			DialogManager.getInstance().handleKey(mask);
		else if (ChoiceManager.getInstance().isActive())
			ChoiceManager.getInstance().handleKey(mask);
		else if (ListManager.getInstance().isActive())
			ListManager.getInstance().handleKey(mask);
		else if (sub >= 0)
		{
			// The skill screen gets the key here, and canClose in the chain below decides whether
			// it closes. The other screens' handlers close their screen by returning true.
			if (sub == 2)
				SkillShopScreen.getInstance().handleKey(mask);
			if (sub == 0 ? characterScreen.handleKey(mask) : sub == 1 ? inventoryScreen.handleKey(mask)
					: sub == 3 ? shopScreen.handleKey(mask) : sub == 4 ? saveMenu.handleInput(mask)
					: SkillShopScreen.getInstance().canClose())
				closeScreen();
		}
		else if (menu.isOpen())
		{
			if ((mask & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0)
				menu.selectPrevious();
			else if ((mask & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0)
				menu.selectNext();
			else if ((mask & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5 | KeyCodes.MASK_RIGHT_SOFT)) != 0)
			{
				// Right soft picks row 5, and openScreen treats that row as return, leaving sub at
				// -1.
				picked = (mask & KeyCodes.MASK_RIGHT_SOFT) != 0 ? 5 : menu.getSelection();
				menu.close();
			}
		}
		else
		{
			// The direction is remembered even while busy, so walking starts as soon as the scene
			// is free.
			for (int d = 0; d < 4; d++)
				if ((mask & DIR_KEYS[d]) != 0)
					heldDir = d;
			if (busy())
				return;
			// The menu opens only when there is at least one party member; any key not matched
			// below just tries a step.
			if ((mask & KeyCodes.MASK_LEFT_SOFT) != 0 && CharacterManager.getInstance().getCount() > 0)
				menu.open();
			else if ((mask & (KeyCodes.MASK_RIGHT_SOFT | KeyCodes.MASK_NUM0)) != 0)
				Notice.show();
			else if ((mask & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5)) != 0)
				talk();
			else
				walk();
		}
	}

	public final void onKeyUp(int mask)
	{
		// Only releasing a key of the held direction stops walking; releasing any other key does
		// not.
		if (heldDir >= 0 && (mask & DIR_KEYS[heldDir]) != 0)
			heldDir = -1;
	}

	// FIRE: run the kind-0 task of an actor on or next to the cell in front of the leader (the one-cell tolerance of AttackAction)
	private void talk()
	{
		Actor leader = CharacterManager.getInstance().getFirstActor();
		if (leader == null)
			return;
		// Example: a leader at (5,5) facing up (2) gives the front cell (5,4). Any actor within
		// one cell of it on both axes, such as one at (6,3), qualifies.
		int fx = leader.getTileX() + DX[leader.getDirection()];
		int fy = leader.getTileY() + DY[leader.getDirection()];
		Vector actors = AudioManager.getInstance().getActors();
		for (int i = 0; i < actors.size(); i++)
		{
			Actor a = (Actor) actors.elementAt(i);
			// Party members are skipped. The first other actor with a kind-0 action and a callback
			// runs, and the search stops.
			if (!(a instanceof Character && CharacterManager.getInstance().isInParty((Character) a))
					&& Math.abs(a.getTileX() - fx) < 2 && Math.abs(a.getTileY() - fy) < 2 && a.getAction() != null
					&& a.getAction().getCallback() != null && a.getAction().getKind() == 0)
			{
				a.getAction().getCallback().execute();
				return;
			}
		}
	}

	// sub is set last and cleared first: the emulator paints from its own thread
	private void openScreen(int row)
	{
		if (row == 0)
		{
			characterScreen = new CharacterScreen();
			characterScreen.init();
		}
		else if (row == 1)
		{
			inventoryScreen = new InventoryScreen();
			inventoryScreen.initialize();
		}
		else if (row == 2)
			SkillShopScreen.getInstance().init();
		else if (row == 3)
		{
			shopScreen = new ShopScreen();
			shopScreen.init();
		}
		else if (row == 4)
		{
			saveMenu = new SaveMenu();
			saveMenu.init(false);
		}
		// Row 5 (return) or any higher row leaves no sub-screen open.
		sub = row < 5 ? row : -1;
	}

	private void closeScreen()
	{
		sub = -1;
		// Each screen that exists is released and dropped; the shared SkillShopScreen instance is
		// not touched here.
		if (characterScreen != null)
			characterScreen.clear();
		if (inventoryScreen != null)
			inventoryScreen.dispose();
		if (shopScreen != null)
			shopScreen.release();
		if (saveMenu != null)
			saveMenu.release();
		characterScreen = null;
		inventoryScreen = null;
		shopScreen = null;
		saveMenu = null;
	}

	public final void paint(Graphics g)
	{
		if (sub == 0)
			characterScreen.paint(g);
		else if (sub == 1)
			inventoryScreen.render(g);
		else if (sub == 2)
			SkillShopScreen.getInstance().paint(g);
		else if (sub == 3)
			shopScreen.paint(g);
		else if (sub == 4)
			saveMenu.paint(g);
		// While a sub-screen is open, the map and overlays are not drawn.
		if (sub >= 0)
			return;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		TileMap2 map = AudioManager.getInstance().getTileMap();
		int vx = ViewState.getInstance().getViewX();
		int vy = ViewState.getInstance().getViewY();
		int tw = map.getTileWidth();
		int th = map.getTileHeight();
		// Only tiles that overlap the view are drawn. With 16-pixel tiles and a view x of 40,
		// columns start at 2, at pixel 32, drawn at -8.
		for (int y = Math.max(0, vy / th); y < map.getHeight() && y * th < vy + screenHeight; y++)
			for (int x = Math.max(0, vx / tw); x < map.getWidth() && x * tw < vx + screenWidth; x++)
				map.drawCell(g, x * tw - vx, y * th - vy, x, y);
		// Order: tiles, then AudioManager's drawing, then the scene, and finally the overlays and
		// the menu on top.
		AudioManager.getInstance().paint(g);
		scene.render(g);
		SceneManager.getInstance().paint(g);
		if (DialogManager.getInstance().isActive())
			DialogManager.getInstance().paint(g);
		ChoiceManager.getInstance().paint(g);
		ListManager.getInstance().paint(g);
		menu.paint(g);
	}
}
