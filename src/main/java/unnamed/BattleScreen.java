/*
 * Runs the battle screen. Two panels show each unit's icon placed by its gauge, and menus let a
 * player-controlled unit pick a command, skill, item or target; the chosen BattleAction is then
 * passed to BattleController. Units on the left side get a weighted-random action at once in
 * selectCharacter, while other units pause the controller and open the command menu. The field
 * state holds the current mode, prevState a requested mode and lastState the mode before the last
 * change. changeState starts menu open or close animations, and update commits the requested mode
 * once they finish. enterBattle must run before paint, update or handleKey, since it builds the
 * menus and panels they use.
 */
package unnamed;

import event.ChoiceEvent3;
import event.EventNode;
import event.MenuEvent;
import event.PurchaseEvent;
import event.TaskEvent;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗界面，负责绘制战斗主界面，处理玩家输入，控制角色技能和指令选择。
 * 支持多种战斗指令、目标选择、面板动画和消息显示。
 */
public final class BattleScreen 
{
	/**
	 * Shared screen reference, set from outside through setInstance; getInstance returns null
	 * until then.
	 */
	private static BattleScreen instance;

	public static BattleScreen getInstance()
	{
		return instance;
	}

	public static void setInstance(BattleScreen screen)
	{
		instance = screen;
	}

	/**
	 * Command labels without the sword entry, used when extra data is required and whenever the
	 * command menu is reopened from targeting or a submenu.
	 */
	private String[] menuItems;
	/**
	 * Built only when GameData does not require extra data, and only run from handleKey under that
	 * same condition.
	 */
	private EventNode swordDialog;
	/**
	 * Same labels plus a trailing sword entry; removeSwordOption drops the last element of this
	 * array.
	 */
	private String[] menuItemsWithSword;
	/**
	 * Modes as used below: -2 battle running, -1 command menu open with the controller paused, -3
	 * choosing a target, 1 skill list, 2 equip list, 3 item list, 4 escape pending.
	 */
	private byte state;
	// 请求切换到的状态，由 update() 在菜单关闭后生效
	private byte prevState;
	/**
	 * The mode before the last changeState call; cancelling a target returns here, and a value of
	 * 3 means a confirmed target must use up one item.
	 */
	private byte lastState;
	private ActionMenu commandMenu;
	private SkillMenu skillMenu;
	private ItemMenu itemMenu;
	private BattleUnit currentCharacter;
	/**
	 * Index 0 holds units that are not chanting and index 1 holds chanting units, as chosen in
	 * drawTarget.
	 */
	private PanelFrame[] panels;
	private int panelY;
	private static Image arrowImage;
	public static Image cursorImage;
	public static int cursorHeight;
	/**
	 * True when targeting the left group, which draws a flipped cursor and an HP bar instead of
	 * the plain cursor.
	 */
	private boolean useGauge;
	/**
	 * Candidate targets for mode -3; entries may be null and are skipped by every cursor loop.
	 */
	private BattleUnit[] targets;
	private byte targetIndex;
	private InfoPanel messageBox;
	private BattleAction currentAction;
	/**
	 * Actions listed in the skill menu, either skills or equips; the skill menu's selected index
	 * points into this array.
	 */
	private BattleAction[] availableActions;
	/**
	 * Item stacks of kind 0 shown in the item menu; the item menu's selected index points into
	 * this array when one item is used up.
	 */
	private ActorRef[] skillList;
	private Font font;
	private LayoutBox textPosition;
	private EventNode shopDialog;
	/**
	 * Border layers of the HP bar, drawn outside in: black then white, each inset by one pixel.
	 */
	private final int[] gaugeColors = new int[] { 0, 16777215 };

	/**
	 * Drops every per-battle reference so enterBattle can rebuild them; the pending action is
	 * disposed first because it may still be held.
	 */
	public final void clearBattle()
	{
		commandMenu = null;
		skillMenu = null;
		itemMenu = null;
		messageBox = null;
		panels = null;
		skillList = null;
		if (currentAction != null)
		{
			currentAction.dispose();
			currentAction = null;
		}

		availableActions = null;
		targets = null;
		currentCharacter = null;
	}

	public final void enterBattle() throws IOException
	{
		// The arrow and cursor images are static and loaded only once across battles, while the
		// menus and panels are rebuilt on every entry.
		MessageBox.reset();
		if (arrowImage == null)
		{
			arrowImage = Image.createImage("/resources/inter/battle/arrow.png");
		}

		if (cursorImage == null)
		{
			cursorImage = Image.createImage("/resources/inter/cursor.png");
		}

		cursorImage.getWidth();
		cursorHeight = cursorImage.getHeight();
		commandMenu = new ActionMenu();
		skillMenu = new SkillMenu();
		itemMenu = new ItemMenu();
		messageBox = new InfoPanel(false);
		textPosition = new LayoutBox(0, 0, 0);
		// The sword prompt chains a purchase event to a success message that then leads to
		// ChoiceEvent3(3), or to a failure message; its second option has no event.
		if (!GameData.getInstance().isExtraDataRequired())
		{
			TaskEvent successMessage = new TaskEvent("发送成功!");
			TaskEvent failureMessage = new TaskEvent("发送失败，请检查话费余额是足够");
			PurchaseEvent payment = new PurchaseEvent("解封弑天剑", 16, 12, 2);
			ChoiceEvent3 reward = new ChoiceEvent3((byte) 3, false);
			payment.setOnFailure(failureMessage);
			payment.setOnSuccess(successMessage);
			successMessage.setNext(reward);
			String question = "是否要拔出弑天剑？";
			String[] options = new String[] { "拔剑", "放弃" };
			EventNode[] choices = new EventNode[] { payment, null };
			this.swordDialog = new MenuEvent(question, options, choices);
		}

		// The second panel starts at x 110 and fills the rest of the screen minus a 10 px margin:
		// with a 240 px screen, width = 240 - 120 = 120, so it spans 110 to 230.
		int wideWidth = LoadingScreen.screenWidth - 100 - 20;
		this.panels = new PanelFrame[2];
		this.panels[0] = new PanelFrame((byte) 0, 5, panelY, 100);
		this.panels[1] = new PanelFrame(PanelFrame.STYLE_SELECTED, 110, panelY, wideWidth);
		currentCharacter = null;
		// The shop prompt runs a purchase whose success leads to ChoiceEvent3(2) followed by a
		// message, and whose failure shows another message.
		PurchaseEvent goldPayment = new PurchaseEvent("富甲天下", 5, 1, 2);
		ChoiceEvent3 goldReward = new ChoiceEvent3((byte) 2, false);
		TaskEvent goldFailure = new TaskEvent("发送失败，请检查话费余额是否足够!");
		goldReward.setThenEvent(new TaskEvent("发送成功，请注意保存!"));
		goldPayment.setOnSuccess(goldReward);
		goldPayment.setOnFailure(goldFailure);
		String[] shopOptions = new String[] { "发送", "返回" };
		EventNode[] shopChoices = new EventNode[] { goldPayment, null };
		this.shopDialog = new MenuEvent("天上掉下个金馅饼,让主角成为大富翁,马上获得一万大元,仅需2元(不含通信费)", shopOptions, shopChoices);
		state = -2;
	}

	/**
	 * Called when a unit's turn comes up. A left-side unit picks an action by weight and queues it
	 * directly. Any other unit opens the command menu for the player.
	 */
	public final void selectCharacter(BattleUnit unit)
	{
		this.currentCharacter = unit;
		if (BattleController.getInstance().isLeftUnit(unit))
		{
			// 按各行动的权重随机选择一个行动
			BattleUnit actor = unit;
			// Each action weighs what its behavior returns for this unit, and an action without a
			// behavior weighs 0, so it can never be picked.
			BattleAction[] actions = unit.getSkills();
			int[] weights = new int[actions.length];
			int totalWeight = 0;

			int roll;
			for (roll = 0; roll < weights.length; ++roll)
			{
				if (actions[roll].behavior != null)
				{
					weights[roll] = actions[roll].behavior.apply(actor);
					totalWeight += weights[roll];
				}
				else
				{
					weights[roll] = 0;
				}
			}

			// Cumulative pick: with weights {3, 0, 5} the total is 8, and a roll of 4 fails at
			// sums 3 and 3 but passes at 8, so action 2 is chosen. If nothing passes, no action is
			// queued.
			roll = RandomUtil.nextInt(totalWeight, true);
			int accumulated = 0;

			for (int index = 0; index < weights.length; ++index)
			{
				accumulated += weights[index];
				if (roll < accumulated)
				{
					BattleAction action = actions[index];
					if (actions[index].behavior != null)
					{
						actions[index].behavior.update();
					}

					// Target types as used here: 5 self, 1 all left units, 3 all right units, 4
					// every unit, 0 and 2 a single unit from the action's selector with false or
					// true.
					if (action.getTargetType() == 5)
					{
						action.setTarget(actor);
					}
					else if (action.getTargetType() == 1)
					{
						action.setTargets(BattleController.getInstance().getLeftUnits());
					}
					else if (action.getTargetType() == 3)
					{
						action.setTargets(BattleController.getInstance().getRightUnits());
					}
					else if (action.getTargetType() == 4)
					{
						action.setTargets(BattleController.getInstance().getAllUnits());
					}
					else if (action.getTargetType() == 0)
					{
						action.setTarget(action.targetSelector.pickTarget(false));
					}
					else if (action.getTargetType() == 2)
					{
						action.setTarget(action.targetSelector.pickTarget(true));
					}

					BattleController.getInstance().addAction(action);
					return;
				}
			}
		}
		else
		{
			this.changeState((byte) -1);
		}
	}

	/**
	 * Places a unit's icon along its panel in proportion to its gauge, computed in fixed point:
	 * panel 0 (x 5, width 100) at gauge 50 gives 5 + 50 = 55, then the sprite is centred on that
	 * point.
	 */
	private void drawTarget(Graphics graphics, BattleUnit unit, boolean showArrow)
	{
		PanelFrame panel;
		if (!unit.isChanting())
		{
			panel = this.panels[0];
		}
		else
		{
			panel = this.panels[1];
		}

		int x = panel.getX() + MathUtil.toInt(MathUtil.multiply(MathUtil.toFixed(panel.getWidth()), MathUtil.divide(MathUtil.toFixed(unit.getGauge()), MathUtil.toFixed(100))))
				- SpriteBank.getInstance().getFrameWidth(unit.getAnimSetId(), unit.getFirstFrame(), 0) / 2 - SpriteBank.getInstance().getMinOffset(unit.getAnimSetId(), unit.getFirstFrame(), 0);
		int y = panelY + 3 - SpriteBank.getInstance().getFrameHeight(unit.getAnimSetId(), unit.getFirstFrame(), 0) / 2 - SpriteBank.getInstance().getMinExtent(unit.getAnimSetId(), unit.getFirstFrame(), 0);
		SpriteBank.getInstance().drawAnimFrame(graphics, unit.getAnimSetId(), unit.getFirstFrame(), x, y, 0);
		if (showArrow)
		{
			// Draws the arrow with anchor 17, which is TOP and HCENTER, so it sits centred just
			// below the icon's midline; the clip is reset first so the arrow is not cut off.
			graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
			graphics.drawImage(arrowImage, x, y + SpriteBank.getInstance().getFrameHeight(unit.getAnimSetId(), unit.getFirstFrame(), 0) / 2, 17);
		}

	}

	private boolean allMenusClosed()
	{
		if (this.commandMenu.isDone() && this.skillMenu.isClosed() && this.itemMenu.isClosed())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Starts the close of each menu that is still open; completion is checked later through
	 * allMenusClosed.
	 */
	private void closeMenus()
	{
		if (this.commandMenu.isOpen())
		{
			this.commandMenu.close();
		}

		if (this.skillMenu.isActive())
		{
			this.skillMenu.close();
		}

		if (this.itemMenu.isActive())
		{
			this.itemMenu.close();
		}

	}

	/**
	 * Chosen actions go down one of two paths. Single-target types 0 and 2 enter target selection.
	 * Every other type gets its targets right away and is queued through mode -2.
	 */
	private void applyAction(BattleAction action)
	{
		this.closeMenus();
		this.currentAction = action;
		if (action.getTargetType() == 0)
		{
			// Type 0 cycles over right units and type 2 over left units; update picks the first
			// non-null entry once the menus finish closing.
			this.targets = BattleController.getInstance().getRightUnits();
			this.useGauge = false;
			this.changeState((byte) -3);
		}
		else if (action.getTargetType() == 2)
		{
			this.targets = BattleController.getInstance().getLeftUnits();
			this.useGauge = true;
			this.changeState((byte) -3);
		}
		else
		{
			if (action.getTargetType() == 4)
			{
				action.setTargets(BattleController.getInstance().getAllUnits());
			}
			else if (action.getTargetType() == 5)
			{
				action.setTarget(this.currentCharacter);
			}
			else if (action.getTargetType() == 1)
			{
				// Types 1 and 3 are relative to the acting unit: 1 targets its own side and 3 the
				// opposite side.
				if (!BattleController.getInstance().isLeftUnit(this.currentCharacter))
				{
					action.setTargets(BattleController.getInstance().getRightUnits());
				}
				else
				{
					action.setTargets(BattleController.getInstance().getLeftUnits());
				}
			}
			else if (action.getTargetType() == 3)
			{
				if (BattleController.getInstance().isLeftUnit(this.currentCharacter))
				{
					action.setTargets(BattleController.getInstance().getRightUnits());
				}
				else
				{
					action.setTargets(BattleController.getInstance().getLeftUnits());
				}
			}

			// An item used without target selection is used up here; when a target has to be
			// picked, handleKey uses it up on confirm instead, so each use removes exactly one.
			if (this.state == 3)
			{
				ActorRef stack = this.skillList[this.itemMenu.getSelectedIndex()];
				Inventory.getInstance().reduceStack(stack, 1);
			}

			this.changeState((byte) -2);
		}
	}

	public final void paint(Graphics graphics)
	{
		// 绘制所有面板
		for (int panelIndex = 0; panelIndex < this.panels.length; ++panelIndex)
		{
			this.panels[panelIndex].draw(graphics);
		}

		// 绘制单位目标指示
		BattleUnit[] units = new BattleUnit[BattleController.getInstance().getAllUnits().length];
		// Works on a copy so sorting does not reorder the controller's array.
		System.arraycopy(BattleController.getInstance().getAllUnits(), 0, units, 0, units.length);

		int index;
		// Swap sort into ascending gauge order, so units further along are drawn later and appear
		// on top. A null slot is neither moved nor compared.
		for (index = 0; index < units.length; ++index)
		{
			if (units[index] != null)
			{
				for (int other = index + 1; other < units.length; ++other)
				{
					if (units[other] != null && units[index].getGauge() > units[other].getGauge())
					{
						BattleUnit swap = units[index];
						units[index] = units[other];
						units[other] = swap;
					}
				}
			}
		}

		for (index = 0; index < units.length; ++index)
		{
			if (units[index] != null)
			{
				this.drawTarget(graphics, units[index], false);
			}
		}

		// Redraws the current target on top of the others, with its arrow.
		if (this.state == -3 && this.targets[this.targetIndex] != null)
		{
			this.drawTarget(graphics, this.targets[this.targetIndex], true);
		}

		// 绘制消息框
		messageBox.paint(graphics);

		if (state == -3)
		{
			// Reset because drawing code may leave a narrower clip.
			graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
			if (useGauge)
			{
				int cursorX = this.targets[this.targetIndex].getPixelX() + this.targets[this.targetIndex].getMinX() + this.targets[this.targetIndex].getWidth();
				int cursorY = this.targets[this.targetIndex].getPixelY() + this.targets[this.targetIndex].getMinY() + this.targets[this.targetIndex].getHeight() / 2;
				// 绘制光标
				SpriteBank.getInstance().drawImageFlipped(graphics, cursorImage, cursorX, cursorY, 6, 4);
				// 绘制血条
				int gaugeX = this.targets[this.targetIndex].getPixelX();
				int unitY = this.targets[this.targetIndex].getPixelY();
				int currentValue = this.targets[this.targetIndex].getHp2();
				int maxValue = this.targets[this.targetIndex].getMaxHp2();
				int fillValue = currentValue;
				int gaugeY = unitY;
				// Bar is 50x10 centred on the unit's x. The fill runs inside both border layers:
				// width = (50 - 4) * hp / maxHp, so 30 of 60 gives 23 px, 6 px high at a 2 px
				// inset.
				gaugeX -= 25;
				// 绘制血条背景
				graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
				for (int border = 0; border < this.gaugeColors.length; ++border)
				{
					graphics.setColor(this.gaugeColors[border]);
					graphics.fillRect(gaugeX + border, gaugeY + border, 50 - border * 2, 10 - border * 2);
				}
				// 绘制血条当前值
				int fillWidth = (50 - 2 * this.gaugeColors.length) * fillValue / maxValue;
				graphics.setColor(16711680);
				graphics.fillRect(gaugeX + this.gaugeColors.length, gaugeY + this.gaugeColors.length, fillWidth, 10 - 2 * this.gaugeColors.length);
			}
			else
			{
				// 绘制普通光标
				int cursorX = this.targets[this.targetIndex].getPixelX() + this.targets[this.targetIndex].getMinX();
				int cursorY = this.targets[this.targetIndex].getPixelY() + this.targets[this.targetIndex].getMinY() + this.targets[this.targetIndex].getHeight() / 2;
				// Anchor 10 is VCENTER and RIGHT, so the cursor ends at the target's left edge.
				graphics.drawImage(cursorImage, cursorX, cursorY, 10);
			}

			// 绘制目标名称
			if (this.targets[this.targetIndex] != null)
			{
				this.textPosition.paint(graphics);
				graphics.setColor(16707705);
				graphics.setFont(this.font);
				// Anchor 20 is TOP and LEFT within the label box that updateNameLabel positioned.
				graphics.drawString(this.targets[this.targetIndex].getTitle(), this.textPosition.getContentX(), this.textPosition.getContentY(), 20);
			}
		}
		// 绘制菜单
		if (!commandMenu.isDone())
		{
			commandMenu.paint(graphics);
		}

		if (!skillMenu.isClosed())
		{
			skillMenu.paint(graphics);
		}

		if (!itemMenu.isClosed())
		{
			itemMenu.paint(graphics);
		}

	}

	/**
	 * Sizes the label to the current target's name, which is read from targets[targetIndex], not
	 * from the argument. It sits above the message box, at the right edge for a left unit and the
	 * left edge otherwise.
	 */
	private void updateNameLabel(BattleUnit unit)
	{
		if (unit != null)
		{
			this.textPosition.setContentWidth(this.font.stringWidth(this.targets[this.targetIndex].getTitle()));
			this.textPosition.setContentHeight(this.font.getHeight());
			if (BattleController.getInstance().isLeftUnit(unit))
			{
				this.textPosition.setX(LoadingScreen.screenWidth - this.textPosition.getWidth());
			}
			else
			{
				this.textPosition.setX(0);
			}

			this.textPosition.setY(this.messageBox.getFrame().getY() - this.textPosition.getHeight());
		}

	}

	/**
	 * Ignored unless a unit is waiting for a command. Each key acts on the first mode and menu
	 * that match, then returns.
	 */
	public final void handleKey(int keyState)
	{
		if (currentCharacter != null)
		{
			if ((keyState & (KeyCodes.MASK_UP | KeyCodes.MASK_LEFT)) != 0)
			{
				// 上移光标
				if (state == -1 && commandMenu.isOpen())
				{
					commandMenu.moveUp();
					return;
				}

				if (state == -3 && allMenusClosed())
				{
					// Moves back with wrap-around, so from index 0 the cursor goes to the last
					// slot. Null slots are skipped, so the loop ends only if targets holds at
					// least one unit.
					do
					{
						--targetIndex;
						if (targetIndex < 0)
						{
							targetIndex = (byte) (targets.length - 1);
						}
					} while (this.targets[this.targetIndex] == null);

					this.currentAction.focusTarget(this.targets[this.targetIndex]);
					this.updateNameLabel(this.targets[this.targetIndex]);
					return;
				}

				if ((state == 1 || state == 2) && skillMenu.isActive())
				{
					skillMenu.moveUp();
					return;
				}

				if (state == 3 && itemMenu.isActive())
				{
					itemMenu.moveUp();
					return;
				}
			}
			else
			{
				// 下移光标
				if ((keyState & (KeyCodes.MASK_DOWN | KeyCodes.MASK_RIGHT)) != 0)
				{
					if (state == -1 && commandMenu.isOpen())
					{
						commandMenu.moveDown();
						return;
					}

					if (state == -3 && allMenusClosed())
					{
						do
						{
							++targetIndex;
							if (targetIndex > targets.length - 1)
							{
								targetIndex = 0;
							}
						} while (targets[targetIndex] == null);

						currentAction.focusTarget(targets[targetIndex]);
						updateNameLabel(targets[targetIndex]);
						return;
					}

					if ((state == 1 || state == 2) && skillMenu.isActive())
					{
						skillMenu.moveDown();
						return;
					}

					if (state == 3 && itemMenu.isActive())
					{
						itemMenu.moveDown();
						return;
					}
				}
				else if ((keyState & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5 | KeyCodes.MASK_LEFT_SOFT)) != 0)
				{
					int chance;
					if (state == -1 && commandMenu.isOpen())
					{
						if (commandMenu.getSelection() == 0)
						{
							// Chance = the unit's stat 6 times GameData.criticalRate, in fixed
							// point. On success the action from getArmor is used, otherwise the
							// one from getWeapon.
							chance = MathUtil.toInt(MathUtil.multiply(MathUtil.toFixed(currentCharacter.getStats()[6]), GameData.criticalRate));
							if (RandomUtil.chance(chance))
							{
								applyAction(currentCharacter.getArmor());
							}
							else
							{
								applyAction(currentCharacter.getWeapon());
							}
						}
						else if (this.commandMenu.getSelection() == 1)
						{
							this.changeState((byte) 1);
						}
						else if (this.commandMenu.getSelection() == 2)
						{
							this.changeState((byte) 2);
						}
						else if (this.commandMenu.getSelection() == 3)
						{
							this.changeState((byte) 3);
						}
						else if (this.commandMenu.getSelection() == 4)
						{
							this.changeState((byte) 4);
						}

						// Entry 5 runs GameData's event script and entry 6 the shop dialog.
						// Neither changes the mode, so the command menu stays open.
						if (this.commandMenu.getSelection() == 5)
						{
							GameData.getInstance().getEventScript().execute();
						}

						if (this.commandMenu.getSelection() == 6)
						{
							this.shopDialog.execute();
						}

						// Entry 7 exists only in menuItemsWithSword and works only for the main
						// actor.
						if (this.commandMenu.getSelection() == 7 && !GameData.getInstance().isExtraDataRequired() && this.currentCharacter.getConfig() == GameData.getInstance().getMainActor())
						{
							this.swordDialog.execute();
							return;
						}
					}
					else if (this.state == -3 && this.allMenusClosed())
					{
						if (this.currentAction.canConfirm())
						{
							this.currentAction.setTarget(this.targets[this.targetIndex]);
							// lastState of 3 means target selection began from the item menu, so
							// one item from the selected stack is used up now.
							if (this.lastState == 3)
							{
								ActorRef stack = this.skillList[this.itemMenu.getSelectedIndex()];
								Inventory.getInstance().reduceStack(stack, 1);
							}

							this.changeState((byte) -2);
							return;
						}
					}
					else if (this.state != 1 && this.state != 2 || !this.skillMenu.isActive())
					{
						if (this.state == 3 && this.itemMenu.isActive() && this.skillList.length > 0)
						{
							ActorRef stack = this.skillList[this.itemMenu.getSelectedIndex()];
							// Each effect kind reuses one shared static action, which is
							// reconfigured with this item's settings and owner before every use.
							if (stack.getItem().getEffect() instanceof StatModifier)
							{
								StatModifier statEffect = (StatModifier) stack.getItem().getEffect();
								if (BattleAction.statItemAction != null)
								{
									BattleAction.statItemAction.setStatParams(statEffect.isForAll(), statEffect.isAllowDeadTarget(), statEffect.isPercentMode(), statEffect.getHpDelta(), statEffect.getMpDelta());
									BattleAction.statItemAction.setOwner(this.currentCharacter);
									this.applyAction(BattleAction.statItemAction);
								}
							}
							else if (stack.getItem().getEffect() instanceof ToggleMenu)
							{
								ToggleMenu skillEffect = (ToggleMenu) stack.getItem().getEffect();
								if (BattleAction.skillItemAction != null)
								{
									BattleAction.skillItemAction.setSkillParams(skillEffect.isForAll(), skillEffect.getCures());
									BattleAction.skillItemAction.setOwner(this.currentCharacter);
									this.applyAction(BattleAction.skillItemAction);
								}
							}
							else if (stack.getItem().getEffect() instanceof NullAction)
							{
								NullAction nullEffect = (NullAction) stack.getItem().getEffect();
								if (BattleAction.specialItemAction != null)
								{
									BattleAction specialAction = BattleAction.specialItemAction;
									boolean enabled = nullEffect.isForAll();
									specialAction.setSpecialParams(enabled, (byte) 0, (byte) 0, 0);
									BattleAction.specialItemAction.setOwner(this.currentCharacter);
									this.applyAction(BattleAction.specialItemAction);
								}
							}
						}
					}
					else if (this.availableActions.length > 0 && this.skillMenu.getSelectedIndex() < this.availableActions.length && this.availableActions[this.skillMenu.getSelectedIndex()].isUsable())
					{
						this.applyAction(this.availableActions[this.skillMenu.getSelectedIndex()]);
						return;
					}
				}
				else if ((keyState & KeyCodes.MASK_RIGHT_SOFT) != 0)
				{
					if (this.state == -3 && this.allMenusClosed())
					{
						// Cancelling a target returns to the list it came from; changeState
						// reopens the command menu behind it, since applyAction closed every menu.
						this.changeState(this.lastState);
						return;
					}

					if ((this.state == 1 || this.state == 2) && this.skillMenu.isActive() || this.state == 3 && this.itemMenu.isActive())
					{
						// Closing a submenu through mode -1 leaves the command menu open, and
						// update sets the mode to -1 once the close animation ends.
						this.changeState((byte) -1);
					}
				}

			}
		}
	}

	/**
	 * Starts a mode change. Some cases set state at once, while others only start menu animations
	 * and leave the final switch to update through prevState. lastState is recorded before
	 * anything changes.
	 */
	private void changeState(byte newState)
	{
		lastState = state;
		if (newState == 1)
		{
			// Coming back from targeting, where every menu was closed, reopens the command menu
			// behind the list.
			if (state == -3)
			{
				commandMenu.open(menuItems);
			}

			availableActions = currentCharacter.getSkills();
			skillMenu.open((byte) 0, availableActions);
			state = 1;
		}
		else if (newState == 2)
		{
			if (state == -3)
			{
				commandMenu.open(menuItems);
			}

			// Mode 2 shows the unit's equips in the same skill menu, opened with style 1 instead
			// of 0.
			availableActions = currentCharacter.getEquips();
			skillMenu.open((byte) 1, availableActions);
			state = 2;
		}
		else if (newState == 3)
		{
			if (state == -3)
			{
				commandMenu.open(menuItems);
			}

			state = 3;
			// Refreshed on each entry so counts match the inventory after earlier uses.
			skillList = Inventory.getInstance().getStacksOfKind(0);
			itemMenu.open(skillList);
		}
		else if (newState != -3 && newState != 4)
		{
			if (newState == -1)
			{
				// From a running battle the controller is paused. The command menu then shows the
				// sword entry only when extra data is not required.
				if (this.state == -2)
				{
					BattleController.getInstance().pause();
					this.state = -1;
					if (!GameData.getInstance().isExtraDataRequired())
					{
						this.commandMenu.open(this.menuItemsWithSword);
					}
					else
					{
						this.commandMenu.open(this.menuItems);
					}
				}
				else if (this.state != 1 && this.state != 2)
				{
					// From the item or skill list only the submenu is closed, and state stays
					// until update sees the close finish.
					if (this.state == 3)
					{
						this.itemMenu.close();
					}
					else if (this.state == -3)
					{
						this.state = -1;
						this.commandMenu.open(this.menuItems);
					}
				}
				else
				{
					this.skillMenu.close();
				}
			}
			else if (newState == -2)
			{
				// Resumes the battle and queues the pending action, ending this unit's command
				// turn.
				BattleController.getInstance().resume();
				BattleController.getInstance().addAction(this.currentAction);
				this.state = newState;
			}
		}
		else
		{
			// Targeting (-3) and escape (4) both need every menu closed first; update acts on them
			// once closing ends.
			this.closeMenus();
		}

		// Set last so update sees the requested mode even when state was already changed above.
		this.prevState = newState;
	}

	/**
	 * Call once per frame: advances the menu animations, then commits a pending mode change when
	 * the menus allow it.
	 */
	public final void update()
	{
		this.commandMenu.update();
		this.skillMenu.update();
		this.itemMenu.update();
		if (this.state != this.prevState)
		{
			if (this.prevState == -3)
			{
				if (this.allMenusClosed())
				{
					// Starts at the first non-null target; this loop, too, needs at least one
					// non-null entry to stop.
					this.targetIndex = 0;
					while (this.targets[this.targetIndex] == null)
					{
						++this.targetIndex;
					}

					this.currentAction.focusTarget(this.targets[this.targetIndex]);
					this.updateNameLabel(this.targets[this.targetIndex]);
					this.state = this.prevState;
					return;
				}
			}
			else if (this.prevState == 4)
			{
				if (this.allMenusClosed())
				{
					// Escape is tried once, after menus close. On failure the battle resumes and
					// the unit's gauge resets, so its turn is spent.
					this.state = -2;
					this.prevState = -2;
					if (!BattleController.getInstance().tryEscape())
					{
						BattleController.getInstance().resume();
						this.currentCharacter.resetGauge();
						return;
					}
				}
			}
			else if (this.state == 1 || this.state == 2)
			{
				if (this.skillMenu.isClosed())
				{
					this.state = this.prevState;
					return;
				}
			}
			else if (this.state == 3 && this.itemMenu.isClosed())
			{
				this.state = this.prevState;
				return;
			}
		}

	}

	/**
	 * Applies the shared sword action for the current unit, then points it at the right-side unit
	 * whose config is the main actor. The last menu label is then removed, so the command menu
	 * built by changeState no longer offers the sword.
	 */
	public final void removeSwordOption()
	{
		BattleAction.swordAction.setOwner(this.currentCharacter);
		this.applyAction(BattleAction.swordAction);

		int index;
		for (index = 0; index < BattleController.getInstance().getRightUnits().length; ++index)
		{
			if (BattleController.getInstance().getRightUnits()[index].getConfig() == GameData.getInstance().getMainActor())
			{
				BattleAction.swordAction.setTarget(BattleController.getInstance().getRightUnits()[index]);
				break;
			}
		}

		// Copies all but the final element: 8 labels become 7.
		String[] shortened = new String[this.menuItemsWithSword.length - 1];

		for (index = 0; index < shortened.length; ++index)
		{
			shortened[index] = this.menuItemsWithSword[index];
		}

		this.menuItemsWithSword = shortened;
	}

	public BattleScreen()
	{
		// Font constants are FACE_PROPORTIONAL, STYLE_BOLD and SIZE_SMALL.
		this.font = Font.getFont(64, 1, 8);
		this.menuItems = new String[] { "攻击", "法术", "绝技", "物品", "逃跑", "商店", "金钱" };
		this.menuItemsWithSword = new String[] { "攻击", "法术", "绝技", "物品", "逃跑", "商店", "金钱", "拔剑" };
		// Both start at -2 so no change is pending before the first turn.
		this.state = -2;
		this.prevState = -2;
		this.panelY = 10;
	}
}
