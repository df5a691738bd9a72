/*
 * Scripted battle command that moves units through BattleController according to its kind byte. It
 * can dash one unit beside another, to a side's anchor or to the screen centre, and it can walk or
 * move units off screen or back to their slots. execute starts the movement, and isDone reports
 * completion by checking whether the moved unit, or every relevant unit, is in state 1. It works
 * on the current, target and targets fields it inherits from Command2, and copy yields a new
 * command with the same name and kind.
 */
package unnamed;

import garredor.Point;

public final class ScriptCommand extends Command2
{
	/**
	 * Name looked up through BattleController on each execute to set current; null keeps whatever
	 * current already holds.
	 */
	private String targetName;
	
	private static byte KIND_MOVE_TO = 0;
	
	private static byte KIND_FINISH = 1;
	
	private static byte KIND_CENTER = 2;
	
	private static byte KIND_SHIFT_OTHERS = 3;
	
	private static byte KIND_ALIGN_RIGHT = 4;
	
	private static byte KIND_ALIGN_LEFT = 5;
	
	private static byte KIND_SELECT_GROUP = 6;
	
	private static byte KIND_MOVE_ALL = 7;
	
	private static byte KIND_FIRE_ALL = 8;
	
	/**
	 * One of the KIND_ constants above; a value matching none of them makes execute do nothing,
	 * and isDone then falls to the check on current's state.
	 */
	private byte kind;
	
	public ScriptCommand(String targetName, byte kind)
	{
		this.targetName = targetName;
		this.kind = kind;
	}

	/**
	 * The constructor receives only the name and kind, so inherited fields such as current and
	 * target are not carried into the new command.
	 */
	public final Command2 copy()
	{
		return new ScriptCommand(targetName, kind);
	}
	
	public final void execute()
	{
		// 타겟 유닛 이름
		if (targetName != null)
		{
			// The lookup happens on every execute, so the moving unit is whatever BattleController
			// maps the name to at that moment.
			current = BattleController.getInstance().getUnitByName(targetName);
		}
		
		// 기준 유닛 옆으로 타겟 이동
		if (kind == KIND_MOVE_TO)
		{
			// A left-side target gets current's left edge placed on its right edge. For example,
			// target pixelX 100, minX 10, width 30 and current minX 5 give x = 100+10+30-5 = 135,
			// and 135+5 = 140 = 100+10+30.
			if (BattleController.getInstance().isLeftUnit(target))
			{
				int x = target.getPixelX() + target.getMinX() + target.getWidth() - current.getMinX();
				int y = target.getPixelY() + 1;
				
				current.dashTo(x, y, true);
			}
			else 
			{
				// Mirror case: current's right edge (x + minX + width) meets the target's left
				// edge. For example, target at 100 with minX 10, and current minX 5 and width 20,
				// give x = 100+10-5-20 = 85, and 85+5+20 = 110.
				int x = target.getPixelX() + target.getMinX() - current.getMinX() - current.getWidth();
				int y = target.getPixelY() + 1;
				current.dashTo(x, y, true);
			}
		}
		
		else if (kind == KIND_FINISH)
		{
			current.returnToSlot();
		}
			
		// 진영 기준 위치로 타겟 이동
		else if (kind == KIND_CENTER)
		{
			// 타겟 이동 지점
			Point position;
			// This is a reference comparison: only the exact array returned by getLeftUnits
			// selects the left anchor, and any other targets array, including null, gets the right
			// anchor.
			if (targets == BattleController.getInstance().getLeftUnits())
			{
				position = BattleController.getInstance().getLeftAnchor();
			}
			else 
			{
				position = BattleController.getInstance().getRightAnchor();
			}
			
			// 이동
			current.dashTo(position.getX(), position.getY(), true);
		}
		
		// 왼쪽 진영: 기준 유닛은 화면 중앙으로, 나머지는 화면 밖으로
		else if (kind == KIND_SHIFT_OTHERS)
		{
			Point position;
			
			// Applies only to a left-side target; otherwise nothing moves, and isDone still waits
			// on the target's state.
			if (!BattleController.getInstance().isLeftUnit(target))
			{
				return;
			}
			
			position = BattleController.getInstance().getLeftAnchor();
			BattleUnit[] units = BattleController.getInstance().getLeftUnits();
			
			// The target walks to the horizontal centre at the left anchor's height, while every
			// other left unit walks to x = -width, fully past the left screen edge, keeping its
			// own y.
			target.walkTo(LoadingScreen.screenWidth / 2, position.getY(), true);
			
			for (int i = 0; i < units.length; ++i)
			{
				if (units[i] != null && units[i] != target)
				{
					units[i].walkTo(-units[i].getWidth(), units[i].getPixelY(), false);
				}
			}
		}
		
		// 화면 중앙 기준 오른쪽 정렬
		else if (kind == KIND_ALIGN_RIGHT)
		{
			// 기준 유닛이 있는 경우
			if (target != null)
			{
				Point position;
				if (BattleController.getInstance().isLeftUnit(target))
				{
					position = BattleController.getInstance().getLeftAnchor();
				}
				else 
				{
					position = BattleController.getInstance().getRightAnchor();
				}
				
				// The target's bounds are measured as if its pixelX were screenWidth/2, so
				// current's left edge lands at screenWidth/2 + target minX + target width, one
				// pixel below the anchor's y.
				current.dashTo(LoadingScreen.screenWidth / 2 + target.getMinX() + target.getWidth() - current.getMinX(), position.getY() + 1, true);			
			}
			// 유닛 목록만 있는 경우
			else if (targets != null)
			{
				Point position;
				
				// 왼쪽 유닛
				if (targets == BattleController.getInstance().getLeftUnits())
				{
					position = BattleController.getInstance().getLeftAnchor();
				}
				else
				{
					position =  BattleController.getInstance().getRightAnchor();
				}
				
				// With no reference unit, current's left edge is placed exactly on the screen
				// centre.
				current.dashTo(LoadingScreen.screenWidth / 2 - current.getMinX(), position.getY() + 1, true);
			}
		}
		
		// 화면 중앙 기준 왼쪽 정렬
		else if (kind == KIND_ALIGN_LEFT)
		{
			if (target != null)
			{
				Point position;
				if (BattleController.getInstance().isLeftUnit(target))
				{
					position = BattleController.getInstance().getLeftAnchor();
				}
				else 
				{
					position = BattleController.getInstance().getRightAnchor();
				}
					
				// Left-aligned counterpart: current's right edge lands at screenWidth/2 + target
				// minX. For example, width 240, target minX 8, current minX 4 and width 20 give x
				// = 120+8-4-20 = 104, and 104+4+20 = 128.
				current.dashTo(LoadingScreen.screenWidth / 2 + target.getMinX() - current.getMinX() - current.getWidth(), position.getY() + 2, true);	
			}
			else if (targets != null)
			{
				Point position;
				
				// 왼쪽 유닛
				if (targets == BattleController.getInstance().getLeftUnits())
				{
					position =  BattleController.getInstance().getLeftAnchor();
				}
				else
				{
					position =  BattleController.getInstance().getRightAnchor();
				}
				
				// Current's right edge sits on the screen centre; y is anchor + 2 here, against +
				// 1 for right alignment.
				current.dashTo(LoadingScreen.screenWidth / 2 - current.getMinX() - current.getWidth(), position.getY() + 2, true);
			}
		}
					
		// 왼쪽 진영의 생존 유닛 퇴각
		else if (kind == KIND_SELECT_GROUP)
		{
			// The left array is stored in targets so isDone checks the same units; units with hp2
			// of 0 or less are not moved.
			targets = BattleController.getInstance().getLeftUnits();
			for (int i = 0; i < targets.length; ++i)
			{
				if ((targets[i] != null) && (targets[i].getHp2() > 0))
				{
					targets[i].walkToSlot();
				}
			}
		}
		
		// 오른쪽 진영 유닛을 화면 오른쪽 밖으로 이동
		else if (kind == KIND_MOVE_ALL)
		{
			BattleUnit[] rightUnits = BattleController.getInstance().getRightUnits();
			for (int i = 0; i < rightUnits.length; ++i)
			{
				if (rightUnits[i] != null)
				{
					// x = screenWidth + width places each unit beyond the right edge, using moveTo
					// where the other kinds use dashTo or walkTo.
					rightUnits[i].moveTo(LoadingScreen.screenWidth + rightUnits[i].getWidth(), rightUnits[i].getPixelY());
				}
			}
		}
		
		// 오른쪽 진영 유닛 전체 행동
		else if (kind == KIND_FIRE_ALL)
		{
			// 행동 설정
			BattleUnit[] rightUnits = BattleController.getInstance().getRightUnits();
			for (int i = 0; i < rightUnits.length; ++i)
			{
				if (rightUnits[i] != null)
				{
					rightUnits[i].returnToSlot();
				}
			}
		}
	}
	
	/**
	 * Kinds without their own case (MOVE_TO, FINISH, CENTER, ALIGN_RIGHT and any unknown kind)
	 * reach the final else and finish when current's state is 1.
	 */
	public final boolean isDone()
	{
		// 기준 유닛의 상태 확인
		if (kind == KIND_SHIFT_OTHERS)
		{
			if (target.getState() == 1)
			{
				return true;
			}
		}
		
		else if (kind == KIND_ALIGN_LEFT)
		{
			if (current.getState() == 1)
			{
				// Completing an align-left also calls walk(false) on current, so every call that
				// returns true repeats this side effect.
				current.walk(false);
				return true;
			}
		}
		
		// 왼쪽 진영 생존 유닛 모두 확인
		else if (kind == KIND_SELECT_GROUP)
		{
			boolean check = true;
			// Null and zero-hp units are ignored, so an all-null or all-defeated side counts as
			// done.
			for (int i = 0; i < targets.length; ++i)
			{
				if ((targets[i] != null) && (targets[i].getHp2() > 0) && (targets[i].getState() != 1))
				{
					check =  false;
				}
			}
			
			return check;
		}
		
		// 오른쪽 진영 유닛 모두 확인
		else if ((kind == KIND_MOVE_ALL) || (kind == KIND_FIRE_ALL))
		{
			// Rereads the right array instead of using targets; an empty or all-null array is done
			// at once.
			BattleUnit[] rightUnits = BattleController.getInstance().getRightUnits();
			boolean check = true;
			for (int i = 0; i < rightUnits.length; ++ i)
			{
				if (rightUnits[i] != null && rightUnits[i].getState() != 1)
				{
					check =  false;
				}
			}
			return check;
		}
	
		else
		{
			if (current.getState() == 1)
			{
				return true;
			}
		}			
		return false;
	}	
}
