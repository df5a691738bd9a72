package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;
import garredor.Point;

import event.CompositeEvent;
import event.EventNode;
import event.FlushEvent;
import event.MenuEvent;
import event.PurchaseEvent;
import event.ScriptEvent;
import event.TaskEvent;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

//======================================================================================================
//                                          CORE BATTLE CONTROLLER
//======================================================================================================
/**
 * Singleton class managing the entire battle system.
 * Manages units, turn order, battle flow, and loads battle scripts.
 */
public final class BattleController {

    // ==================================================================================================
    // CONSTANTS AND STATIC DATA
    // ==================================================================================================

    // Values are built and discarded; only the class initialization side effects remain
    static {
        new StringBuffer().append(GameCanvas.resourcePath).append("battle/image/").toString();
        new Vector();
    }

    // Battle flow messages
    private String winMessage = "\u6218\u6597\u80dc\u5229!"; // 战斗胜利
    private String expMessage = "\u83b7\u5f97\u7ecf\u9a8c"; // 获得经验
    private String itemMessage = "\u83b7\u5f97\u88c5\u5907 "; // 获得装备
    private String goldMessage = "\u83b7\u5f97\u91d1\u94b1"; // 获得金钱
    private String escapeSuccessMessage = "\u9003\u8dd1\u6210\u529f"; // 逃跑成功
    private String escapeFailMessage = "\u9003\u8dd1\u5931\u8d25"; // 逃跑失败
    private String allDestroyedMessage = "\u6211\u65b9\u5168\u519b\u8986\u706d"; // 我方全军覆灭
    
    /** Escape chance percentage */
    private int escapeChance = 0x1E;

    // Dialog and menu configuration
    private byte dialogStyle = 1;
    private byte dialogColumns = 2;
    private byte dialogRows = 2;

    /** Duration of the status effects applied on revival */
    private byte initialCooldown = 0x1E;

    /** Status effects applied to revived units */
    private byte[] skillIds = {4, 5, 2, 3};

    // ==================================================================================================
    // SINGLETON INSTANCE
    // ==================================================================================================
    private static BattleController instance;

    /**
     * Get the singleton instance of BattleController.
     * @return The BattleController instance
     */
    public static BattleController getInstance() {
        // Null before setInstance is called and after clearInstance.
        return instance;
    }

    /**
     * Set the singleton instance (used during initialization).
     * @param battleController The instance to set
     */
    public static void setInstance(BattleController battleController) {
        instance = battleController;
    }

    /**
     * Clear the singleton instance (for cleanup).
     */
    public static void clearInstance() {
        instance = null;
    }

    // ==================================================================================================
    // BATTLE STATE FIELDS
    // ==================================================================================================
    
    /** Left side units (enemies) */
    private BattleUnit[] leftRanks;
    
    /** Right side units (player characters) */
    private BattleUnit[] rightRanks;
    private BattleUnit[] allUnits;
    
    /** Battle scene anchor points */
    private Point rightAnchor;
    private Point leftAnchor;
    private Point[] leftSlots;
    private Point[] rightSlots;
    
    /** Battle flow management */
    private Vector queuedActions;
    private boolean paused;
    private BattleAction currentAction;
    private String scriptDir;
    private Hashtable scriptNames;
    
    /** Battle phase: 0=active, 1=player won, 2=player defeated, 3=player escaped */
    private byte phase;
    
    /** Battle rewards */
    private int experience;
    private int gold;
    private CompositeEvent screen;
    
    /** Dead units tracking for cleanup */
    private Vector deadUnits;

    /** Paid revival menu texts */
    private String resetText = "\u5168\u4f53\u539f\u5730\u590d\u6d3b";
    private String rewardText = "\u53ea\u97002\u5143\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u590d\u6d3b\u4e3b\u89d2,\u5e76\u8ba9\u4e3b\u89d2\u4eec\u7684\u751f\u547d\u4e0e\u7075\u529b\u5168\u6ee1.\u73b0\u5728\u53d1\u9001\u8fd8\u53ef\u4ee5\u514d\u8d39\u83b7\u5f9730%\u7684\u529b\u91cf\u52a0\u6210.\u624b\u5203\u4ec7\u4eba,\u6307\u65e5\u53ef\u5f85";
    private String[] choices = {"\u662f", "\u5426"};

    /**
     * Get unit by index name.
     * @param unitName Unit index name to find
     * @return BattleUnit with matching index, or null if not found
     */
    public final BattleUnit getUnitByName(String unitName) {
        for (int i = 0; i < this.allUnits.length; i++) {
            if (this.allUnits[i] != null && this.allUnits[i].getName().equals(unitName)) {
                return this.allUnits[i];
            }
        }
        return null;
    }

    /**
     * Add a left-side unit to battle.
     * @param unit Unit to add
     */
    public final void addLeftUnit(BattleUnit unit) {
        placeUnit(this.leftSlots, this.leftRanks, unit);

        for (int i = 0; i < this.allUnits.length; i++) {
            if (this.allUnits[i] == null) {
                this.allUnits[i] = unit;
                break;
            }
        }
    }

    /**
     * Add a right-side unit to battle.
     * @param unit Unit to add
     */
    private void addRightUnit(BattleUnit unit) {
        placeUnit(this.rightSlots, this.rightRanks, unit);

        for (int i = 0; i < this.allUnits.length; i++) {
            if (this.allUnits[i] == null) {
                this.allUnits[i] = unit;
                break;
            }
        }
    }

    /**
     * Helper method to place a unit in the specified side.
     * @param slots Position slots for the side
     * @param ranks Unit array for the side
     * @param unit Unit to place
     */
    private static void placeUnit(Point[] slots, BattleUnit[] ranks, BattleUnit unit) {
        for (int i = 0; i < ranks.length; i++) {
            if (ranks[i] == null) {
                ranks[i] = unit;
                // The slot index equals the rank index, and getSlotPosition relies on that to map
                // a unit back to its point.
                unit.setPixelX(slots[i].getX());
                unit.setPixelY(slots[i].getY());
                break;
            }
        }
        // Runs even when every rank is taken. In that case the unit is neither stored nor
        // positioned.
        unit.join();
    }

    /**
     * Check if unit is in a unit array.
     * @param units Unit array to search
     * @param unit Unit to find
     * @return true if unit is in array
     */
    private static boolean isInArray(BattleUnit[] units, BattleUnit unit) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] == unit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if unit is in battle slots.
     * @param unit Unit to check
     * @return true if unit is in battle
     */
    public final boolean isInBattleSlots(BattleUnit unit) {
        for (int i = 0; i < this.allUnits.length; i++) {
            if (this.allUnits[i] == unit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if unit is on the left side.
     * @param unit Unit to check
     * @return true if unit is a left-side unit
     */
    public final boolean isLeftUnit(BattleUnit unit) {
        return isInArray(this.leftRanks, unit);
    }

    /**
     * Check if unit is on the right side.
     * @param unit Unit to check
     * @return true if unit is a right-side unit
     */
    public final boolean isRightUnit(BattleUnit unit) {
        return isInArray(this.rightRanks, unit);
    }

    /**
     * Remove a unit from battle slots.
     * @param units Left or right unit array
     * @param unit Unit to remove
     */
    private void removeUnit(BattleUnit[] units, BattleUnit unit) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] == unit) {
                units[i] = null;
                
                // Also remove from all units
                for (int j = 0; j < this.allUnits.length; j++) {
                    if (this.allUnits[j] == unit) {
                        this.allUnits[j] = null;
                    }
                }
                
                unit.leave();
                return;
            }
        }
    }

    /**
     * Remove a left-side unit from battle.
     * @param unit Unit to remove
     */
    public final void retireLeftUnit(BattleUnit unit) {
        removeUnit(this.leftRanks, unit);
        // Retired units stay listed here so dispose can still reset them after they have left
        // allUnits.
        this.deadUnits.addElement(unit);
        // Remove any queued actions for this unit
        for (int i = 0; i < this.queuedActions.size(); i++) {
            BattleAction action = (BattleAction) this.queuedActions.elementAt(i);
            if (action.getOwner() == unit) {
                this.queuedActions.removeElement(action);
                // Stepping back after a removal keeps the next element from being skipped. Unlike
                // cancelActionsFor, this drops actions without calling finish.
                i--;
            }
        }
    }

    /**
     * Remove a right-side unit from battle.
     * @param unit Unit to remove
     */
    public final void retireRightUnit(BattleUnit unit) {
        removeUnit(this.rightRanks, unit);
        this.deadUnits.addElement(unit);
        // Remove any queued actions for this unit
        for (int i = 0; i < this.queuedActions.size(); i++) {
            BattleAction action = (BattleAction) this.queuedActions.elementAt(i);
            if (action.getOwner() == unit) {
                this.queuedActions.removeElement(action);
                i--;
            }
        }
    }

    // ==================================================================================================
    // CONSTRUCTOR AND INITIALIZATION
    // ==================================================================================================
    
    /**
     * Default constructor - initializes battle controller with unit slots.
     */
    public BattleController() {
        // Initialize unit ranks
        this.leftRanks = new BattleUnit[3];  // Enemy slots
        this.rightRanks = new BattleUnit[3]; // Player slots
        // Must hold both sides together, so its size is at least the sum of the two rank arrays.
        this.allUnits = new BattleUnit[6];  // Combined unit array
        
        // Initialize anchor points
        this.rightAnchor = new Point(130, 115);
        // Slot 0 sits at the anchor. Slots 1 and 2 sit 15 pixels further outward at y 140 and 90.
        // Left: (50,115), (35,140), (35,90). Right: (130,115), (145,140), (145,90).
        this.leftAnchor = new Point(50, 115);
        
        // Initialize left side position slots
        this.leftSlots = new Point[]{
            new Point(this.leftAnchor.getX(), 115),
            new Point(this.leftAnchor.getX() - 15, 140),
            new Point(this.leftAnchor.getX() - 15, 90)
        };
        
        // Initialize right side position slots
        this.rightSlots = new Point[]{
            new Point(this.rightAnchor.getX(), 115),
            new Point(this.rightAnchor.getX() + 15, 140),
            new Point(this.rightAnchor.getX() + 15, 90)
        };
        
        // Initialize battle state
        this.queuedActions = new Vector();
        this.paused = false;
        
        // Script management
        this.scriptDir = new StringBuffer().append(GameCanvas.resourcePath).append("battle/script/").toString();
        this.scriptNames = new java.util.Hashtable();
        
        // Dead units tracking
        this.deadUnits = new Vector();
    }

    // ==================================================================================================
    // UNIT GETTERS AND ACCESSORS
    // ==================================================================================================
    
    /**
     * Get the x coordinate of the outer left slots.
     * @return Left side slot x coordinate
     */
    public final int getLeftSlotX() {
        // Must match the offset of 15 used for the outer slots in the constructor, which gives 35
        // here.
        return this.leftAnchor.getX() - 15;
    }

    /**
     * Get the x coordinate of the outer right slots.
     * @return Right side slot x coordinate
     */
    public final int getRightSlotX() {
        // Same offset as the outer right slots, which gives 145.
        return this.rightAnchor.getX() + 15;
    }

    /**
     * Get the left anchor point.
     * @return Left anchor point
     */
    public final Point getLeftAnchor() {
        return this.leftAnchor;
    }

    /**
     * Get the right anchor point.
     * @return Right anchor point
     */
    public final Point getRightAnchor() {
        return this.rightAnchor;
    }

    /**
     * Get the position slot for a specific unit on either side.
     * @param unit Unit to find
     * @return Point for unit's position, or null if not found
     */
    public final Point getSlotPosition(BattleUnit unit) {
        // Check right side first
        for (int i = 0; i < this.rightRanks.length; i++) {
            if (this.rightRanks[i] == unit) {
                return this.rightSlots[i];
            }
        }
        // Check left side
        for (int i = 0; i < this.leftRanks.length; i++) {
            if (this.leftRanks[i] == unit) {
                return this.leftSlots[i];
            }
        }
        return null;
    }

    /**
     * Get all right-side units (player characters).
     * @return Array of right-side units
     */
    public final BattleUnit[] getRightUnits() {
        // Returns the internal array, so writes by callers change battle state.
        return this.rightRanks;
    }

    /**
     * Get all left-side units (enemies).
     * @return Array of left-side units
     */
    public final BattleUnit[] getLeftUnits() {
        return this.leftRanks;
    }

    /**
     * Get all units combined.
     * @return Array of all units
     */
    public final BattleUnit[] getAllUnits() {
        return this.allUnits;
    }

    /**
     * Find battle action for a given unit.
     * @param unit Unit to find action for
     * @return Action for unit, or null if no action queued
     */
    public final BattleAction findActionFor(BattleUnit unit) {
        for (int i = 0; i < this.queuedActions.size(); i++) {
            if (((BattleAction) this.queuedActions.elementAt(i)).getOwner() == unit) {
                return (BattleAction) this.queuedActions.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Remove action for a unit.
     * @param action Action to remove
     */
    public final void removeAction(BattleAction action) {
        this.queuedActions.removeElement(action);
    }

    /**
     * Add a battle action to the queue.
     * @param action The action to queue
     */
    public final void addAction(BattleAction action) {
        this.queuedActions.addElement(action);
    }

    /**
     * Set the current action and start it.
     * @param action The action to start
     */
    public final void setCurrentAction(BattleAction action) {
        // Starting an action here blocks turn start and the queue sweep until updateBattle sees it
        // done.
        this.currentAction = action;
        action.start();
    }

    /**
     * Pause battle system.
     */
    public final void pause() {
        this.paused = true;
    }

    /**
     * Resume battle system.
     */
    public final void resume() {
        this.paused = false;
    }

    // ==================================================================================================
    // BATTLE FLOW MANAGEMENT
    // ==================================================================================================
    
    /**
     * Process battle turn start - updates all units.
     */
    public final void processTurnStart() {
        // Starts true, so nothing below happens unless the phase is 0, no action is running, and
        // each side still has a living unit.
        boolean bothTeamsDead = true;
        
        // Check if any right units are alive
        if (this.phase == 0 && this.currentAction == null) {
            for (int i = 0; i < this.rightRanks.length; i++) {
                if (this.rightRanks[i] != null && this.rightRanks[i].getHp2() > 0) {
                    bothTeamsDead = false;
                    break;
                }
            }
            
            // Check if any left units are alive
            if (!bothTeamsDead) {
                bothTeamsDead = true;
                for (int i = 0; i < this.leftRanks.length; i++) {
                    if (this.leftRanks[i] != null && this.leftRanks[i].getHp2() > 0) {
                        bothTeamsDead = false;
                        break;
                    }
                }
            }
        }

        if (!bothTeamsDead) {
            // Update all units if no action is executing
            if (this.currentAction == null && this.phase == 0 && !this.paused) {
                for (int i = 0; i < this.allUnits.length; i++) {
                    if (this.allUnits[i] != null && this.allUnits[i].getHp2() > 0) {
                        this.allUnits[i].update();
                    }
                }
            }

            // Check if any unit has a full gauge
            if (this.currentAction == null && this.phase == 0 && !this.paused) {
                // Only one unit is selected per call: the first in allUnits order whose gauge
                // equals exactly 100, that is not chanting, and that has no queued action.
                for (int i = 0; i < this.allUnits.length; i++) {
                    if (this.allUnits[i] != null && 
                        this.allUnits[i].getGauge() == 100 && 
                        !this.allUnits[i].isChanting() && 
                        findActionFor(this.allUnits[i]) == null) {
                        BattleScreen.getInstance().selectCharacter(this.allUnits[i]);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Check if battle is over (all units defeated).
     * @return true if battle is over
     */
    public final boolean isBattleOver() {
        // Check if all left units are defeated
        boolean leftDefeated = true;
        // Empty slots count as defeated, so a side with no units counts as beaten. The left side
        // is checked first.
        for (int i = 0; i < this.leftRanks.length; i++) {
            if (this.leftRanks[i] != null && this.leftRanks[i].getHp2() > 0) {
                leftDefeated = false;
                break;
            }
        }
        if (leftDefeated) {
            return true;
        }
        
        // Check if all right units are defeated
        boolean rightDefeated = true;
        for (int i = 0; i < this.rightRanks.length; i++) {
            if (this.rightRanks[i] != null && this.rightRanks[i].getHp2() > 0) {
                rightDefeated = false;
                break;
            }
        }
        
        return rightDefeated;
    }

    /**
     * Main battle update loop - processes all battle logic.
     */
    public final void updateBattle() {
        boolean leftDefeated = true;
        boolean leftFinished = false;
        boolean rightDefeated = true;
        boolean rightFinished = false;
        
        // Check whether either side has been defeated
        if (this.phase == 0 && this.currentAction == null) {
            // Check if all right units are dead
            for (int i = 0; i < this.rightRanks.length; i++) {
                if (this.rightRanks[i] != null && this.rightRanks[i].getHp2() > 0) {
                    rightDefeated = false;
                    break;
                }
            }

            // Defeat is checked first and victory only in the else branch. If neither side has a
            // living unit, the battle is lost, not won. Slots that are empty count as defeated.
            if (rightDefeated) {
                // Check if all right units have finished their death animations
                rightFinished = true;
                for (int i = 0; i < this.rightRanks.length; i++) {
                    // The phase changes only once every occupied slot reports state 8, so the end
                    // dialog waits for all units on that side.
                    if (this.rightRanks[i] != null && this.rightRanks[i].getState() != 8) {
                        rightFinished = false;
                        break;
                    }
                }

                if (rightFinished) {
                    // Player has completely lost
                    this.phase = 2;
                    TaskEvent allDestroyedEvent = new TaskEvent(this.allDestroyedMessage);
                    DialogManager.getInstance().showEventPanel(allDestroyedEvent);
                }
            } else {
                // Check if left side is defeated (player wins)
                for (int i = 0; i < this.leftRanks.length; i++) {
                    if (this.leftRanks[i] != null && this.leftRanks[i].getHp2() > 0) {
                        leftDefeated = false;
                        break;
                    }
                }
                
                if (leftDefeated) {
                    // Check if all left units have finished their death animations
                    leftFinished = true;
                    for (int i = 0; i < this.leftRanks.length; i++) {
                        if (this.leftRanks[i] != null && this.leftRanks[i].getState() != 8) {
                            leftFinished = false;
                            break;
                        }
                    }

                    // Phase is set to 1 before the rewards, and this whole block requires phase 0.
                    // Rewards, gold scaling and messages therefore happen exactly once, and later
                    // frames go to the phase 1 branch.
                    if (leftFinished) {
                        // Player has won the battle
                        this.phase = 1;
                        
                        // Notify surviving player units
                        for (int i = 0; i < this.rightRanks.length; i++) {
                            if (this.rightRanks[i] != null && this.rightRanks[i].getHp2() > 0) {
                                this.rightRanks[i].celebrate();
                            }
                        }

                        DialogManager dialogManager = DialogManager.getInstance();
                        Vector victoryMessages = new Vector();
                        
                        // Add victory message
                        victoryMessages.addElement(this.winMessage);
                        
                        // Add gold message
                        this.gold *= GameData.getInstance().getScaleY();
                        // Gold is scaled here at victory, while experience was scaled in
                        // startBattle. A compound assignment narrows back to int, so a fractional
                        // scale truncates: 15 × 1.5 gives 22.
                        victoryMessages.addElement(new StringBuffer().append(this.goldMessage).append(this.gold).toString());
                        Inventory.getInstance().addGold(this.gold);

                        // Random item drop
                        if (this.screen.getDropChance() > 0 && 
                            this.screen.getDropIds().length > 0 &&
                            RandomUtil.chance(this.screen.getDropChance())) {
                            int itemIndex = RandomUtil.nextInt(this.screen.getDropIds().length, true);
                            Equipment droppedGear = GameData.getInstance().getGear(this.screen.getDropIds()[itemIndex]);
                            Inventory.getInstance().addEquipment(new ConsumableItem(droppedGear, 1));
                            victoryMessages.addElement(new StringBuffer().append(this.itemMessage).append(droppedGear.getName()).append(" X ").append(1).toString());
                        }

                        // Process experience and level ups for all characters
                        CharacterManager characterManager = CharacterManager.getInstance();
                        for (int i = 0; i < characterManager.getCount(); i++) {
                            Character character = characterManager.getCharacter(i);
                            // Skip excluded characters
                            if (CharacterManager.getInstance().isExcluded(character)) {
                                continue;
                            }
                            
                            // Transfer battle results to character
                            character.setHp(character.getOwner().getHp2());
                            // The owner is the battle unit set in startBattle. HP, MP and rage are
                            // copied back so damage carries into the next battle. This must happen
                            // before the owner reference is cleared.
                            character.setMp(character.getOwner().getMp2());
                            character.setRage(character.getOwner().getRage());
                            
                            // Handle rage mode duration
                            if (character.getOwner().getRage() == 100 && 
                                character.getOwner().findEffect(0) != null) {
                                // Character has rage mode status effect
                                character.setRageCooldown(character.getOwner().findEffect(0).getCooldown());
                            }

                            // Handle dead characters
                            if (character.getHp() == 0) {
                                // A fallen character comes back with 1 HP and gets no experience.
                                // It still goes through the level-up check below with the
                                // experience it already had.
                                character.setHp(1); // Revive with 1 HP
                            } else if (character.getLevel() <= 100) {
                                // Living characters gain experience
                                victoryMessages.addElement(new StringBuffer().append(character.getName()).append(this.expMessage).append(this.experience).toString());
                                character.setExp(character.getExp() + this.experience);
                            }

                            // Check for level up
                            byte oldLevel = character.getLevel();
                            // getLevelUpExp is re-read on every pass, so each new level's
                            // threshold applies. If the cap stops the loop, surplus experience
                            // stays stored rather than being dropped.
                            boolean levelCapped = false;

                            while (character.getExp() >= character.getLevelUpExp() && !levelCapped) {
                                if (!GameData.getInstance().getVisited() && 
                                    character.getLevel() == GameData.getInstance().getMaxLevel()) {
                                    // Level cap reached
                                    levelCapped = true;
                                } else {
                                    // Level up!
                                    character.setExp(character.getExp() - character.getLevelUpExp());
                                    character.setLevel((byte)(character.getLevel() + 1));
                                }
                            }

                            // A level-up restores full HP and MP. This also overrides the 1 HP
                            // revival above.
                            if (character.getLevel() != oldLevel) {
                                // Character leveled up
                                victoryMessages.addElement(new StringBuffer().append(character.getName()).append("\u5347\u7ea7\uff01").toString());
                                // Restore HP/MP on level up
                                character.setHp(character.getMaxHp());
                                character.setMp(character.getMaxMp());
                            }

                            // Check for newly learned skills
                            for (int skillIndex = 0; skillIndex < character.extraStatsA.length; skillIndex++) {
                                // An unlock level counts as newly learned only inside (oldLevel,
                                // newLevel]. Going from level 4 to 6 announces entries 5 and 6 but
                                // not 4. These loops read getOwner().linkedSkills and
                                // linkedEquips, so they must stay before the owner is cleared
                                // below.
                                if (character.extraStatsA[skillIndex] > oldLevel && 
                                    character.extraStatsA[skillIndex] <= character.getLevel()) {
                                    // Learned a new magic skill
                                    victoryMessages.addElement(new StringBuffer().append(character.getName()).append("\u5b66\u5f97\u6cd5\u672f").append(character.getOwner().linkedSkills[skillIndex].getName()).toString());
                                }
                            }

                            // Check for newly learned equipment skills
                            for (int equipIndex = 0; equipIndex < character.extraStatsB.length; equipIndex++) {
                                if (character.extraStatsB[equipIndex] > oldLevel && 
                                    character.extraStatsB[equipIndex] <= character.getLevel()) {
                                    // Learned a new weapon skill
                                    victoryMessages.addElement(new StringBuffer().append(character.getName()).append("\u5b66\u5f97\u7edd\u6280").append(character.getOwner().linkedEquips[equipIndex].getName()).toString());
                                }
                            }

                            // Clean up battle unit reference
                            character.setOwner((BattleUnit)null);
                            
                            // Level cap notification
                            if (levelCapped) {
                                victoryMessages.addElement(new StringBuffer().append(character.getName()).append("\u7b49\u7ea7\u5df2\u6ee1\uff0c\u8bf7\u5230\u795e\u79d8\u5546\u5e97\u5904\u89e3\u9664\u7b49\u7ea7\u9650\u5236").toString());
                            }
                        }

                        // Create victory message event chain
                        TaskEvent firstEvent = null;
                        TaskEvent lastEvent = null;
                        
                        // The first message is always the victory text, so firstEvent is never
                        // null when the chain is shown.
                        for (int i = 0; i < victoryMessages.size(); i++) {
                            if (firstEvent == null) {
                                firstEvent = new TaskEvent((String) victoryMessages.elementAt(i));
                                lastEvent = firstEvent;
                            } else {
                                TaskEvent nextEvent = new TaskEvent((String) victoryMessages.elementAt(i));
                                lastEvent.setNext(nextEvent);
                                lastEvent = nextEvent;
                            }
                        }

                        if (GameCanvas.soundOn) {
                            MusicPlayer.play(1, GameCanvas.soundPath(3));
                        }
                        dialogManager.showEventPanel(firstEvent);
                    }
                }
            }
        }

        // Update all units' status effects and timers
        for (int i = 0; i < this.allUnits.length; i++) {
            // Status timers tick every frame, in every phase and even while paused.
            if (this.allUnits[i] != null) {
                this.allUnits[i].tick();
            }
        }

        // Handle different battle phases
        if (this.phase == 1) {
            // Player won - wait for victory animations
            if (!DialogManager.getInstance().isActive()) {
                boolean animationsFinished = true;
                for (int i = 0; i < this.rightRanks.length; i++) {
                    if (this.rightRanks[i] != null && !this.rightRanks[i].isLastFrame()) {
                        animationsFinished = false;
                        break;
                    }
                }
                if (animationsFinished) {
                    // On victory both handlers run, yes first, then no. An escape runs only the no
                    // handler, and a defeat runs only the done handler.
                    this.screen.executeOnYes();
                    this.screen.executeOnNo();
                }
            }
        } else if (this.phase == 3) {
            // Player escaped - wait for escape animations
            if (!DialogManager.getInstance().isActive()) {
                boolean escapeFinished = true;
                for (int i = 0; i < this.rightRanks.length; i++) {
                    if (this.rightRanks[i] != null && this.rightRanks[i].getState() != 1) {
                        escapeFinished = false;
                        break;
                    }
                }
                if (escapeFinished) {
                    this.screen.executeOnNo();
                }
            }
        } else if (this.phase == 0) {
            // Active battle phase - process actions
            for (int i = 0; i < this.queuedActions.size() && this.currentAction == null && !this.paused; i++) {
                // The loop condition re-checks currentAction and paused on every pass, so starting
                // an action or pausing stops the sweep midway.
                BattleAction action = (BattleAction) this.queuedActions.elementAt(i);
                if (action.isDone()) {
                    action.finish();
                    this.queuedActions.removeElement(action);
                    // Removing an element shifts the rest down by one. Stepping i back keeps the
                    // next action from being skipped.
                    i--;
                }
            }
            
            // Process current action
            if (this.currentAction != null && this.currentAction.isDone()) {
                // The current action may also be in the queue. Removing it here keeps the sweep
                // above from finishing it a second time.
                this.currentAction.finish();
                this.queuedActions.removeElement(this.currentAction);
                this.currentAction = null;
            }
        } else if (this.phase == 2) {
            // Battle ended - wait for dialog to finish
            if (!DialogManager.getInstance().isActive()) {
                // This runs every frame once the dialog closes. With the revival wrapper
                // installed, the done handler is the revival menu.
                this.screen.executeOnDone();
            }
        }
    }

    // ==================================================================================================
    // UNIT LOADING AND CREATION
    // ==================================================================================================
    
    /**
     * Load a battle unit from script.
     * @param unitName Unit name to load
     * @return Loaded BattleUnit
     */
    public final BattleUnit loadUnit(String unitName) {
        // Relies on the name table read at the start of startBattle. Once startBattle finishes,
        // scriptNames is null and this line throws. A name missing from the table yields a null
        // lookup, which StringBuffer appends as the text "null".
        DataReader reader = new DataReader(GarreDorMidlet.getInputStream(new StringBuffer().append(this.scriptDir).append((String) this.scriptNames.get(unitName)).append(".bin").toString()));
        String displayName = reader.readString();
        String[] unitNames = new String[reader.readByte()];
        for (int i = 0; i < unitNames.length; i++) {
            unitNames[i] = reader.readString();
        }

        // Load animation images
        int animCount = reader.readShort();
        SpriteBank spriteBank = SpriteBank.getInstance();
        short[] animIds = new short[animCount];
        for (int i = 0; i < animCount; i++) {
            animIds[i] = reader.readShort();
            spriteBank.queueAnimImage(animIds[i], null);
        }

        // Load sprite transformations
        int spriteCount = reader.readByte();
        short[] spriteIds = new short[spriteCount];
        int[][] translateParams = new int[spriteCount][];
        int[][] rotateParams = new int[spriteCount][];
        
        for (int i = 0; i < spriteCount; i++) {
            spriteIds[i] = reader.readShort();
            byte frameCount = reader.readByte();
            translateParams[i] = new int[frameCount];
            rotateParams[i] = new int[frameCount];
            for (int j = 0; j < frameCount; j++) {
                translateParams[i][j] = reader.readInt();
                rotateParams[i][j] = reader.readInt();
            }
            spriteBank.queueSpriteImage(spriteIds[i], new KeyedTransform(translateParams[i], rotateParams[i]));
        }

        // Create BattleUnit
        BattleUnit unit = new BattleUnit(unitName, displayName, unitNames, animIds, spriteIds, translateParams, rotateParams);
        
        // Load control flags
        unit.setControllable(reader.readBoolean());
        
        // Load animation IDs
        if (reader.readBoolean()) {
            // Each optional field is a presence flag followed by a short. The read order must
            // match the file exactly.
            unit.setStandAnimId(reader.readShort());
        }
        if (reader.readBoolean()) {
            unit.setWalkAnimId(reader.readShort());
        }
        if (reader.readBoolean()) {
            unit.setAttackAnimId(reader.readShort());
        }
        if (reader.readBoolean()) {
            unit.setCastAnimId(reader.readShort());
        }
        if (reader.readBoolean()) {
            unit.setSkillAnimId(reader.readShort());
        }
        if (reader.readBoolean()) {
            unit.setHitAnimId(reader.readShort());
        }
        if (reader.readBoolean()) {
            unit.setDeadAnimId(reader.readShort());
        }
        if (reader.readBoolean()) {
            unit.setReviveAnimId(reader.readShort());
        }
        if (reader.readBoolean()) {
            unit.setFallAnimId(reader.readShort());
        }
        unit.setAnimSetId(reader.readShort());

        // Load base stats
        int[] stats = new int[8];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = reader.readInt();
        }
        unit.setStats(stats);

        // Load special properties
        for (int i = 0; i < unit.getFlags().length; i++) {
            // The length of the flags array decides how many booleans are read, so the file must
            // contain exactly that many.
            unit.getFlags()[i] = reader.readBoolean();
        }
        unit.setExperience(reader.readInt());
        unit.setGold(reader.readInt());

        // Load equipment
        if (reader.readBoolean()) {
            unit.setWeapon(BattleAction.read(reader));
        }
        if (reader.readBoolean()) {
            unit.setArmor(BattleAction.read(reader));
        }

        // Load magic skills
        BattleAction[] skills = new BattleAction[reader.readByte()];
        for (int i = 0; i < skills.length; i++) {
            skills[i] = BattleAction.read(reader);
            if (reader.readBoolean()) {
                // This byte is read but not used
                reader.readByte();
                // The unused byte above still has to be consumed so Behavior.read starts at the
                // correct position.
                skills[i].targetSelector = new ActionData();
                skills[i].behavior = Behavior.read(reader);
            }
        }
        unit.setSkills(skills);

        // Load equipment skills
        BattleAction[] equips = new BattleAction[reader.readByte()];
        for (int i = 0; i < equips.length; i++) {
            equips[i] = BattleAction.read(reader);
            if (reader.readBoolean()) {
                // This byte is read but not used
                reader.readByte();
                equips[i].targetSelector = new ActionData();
                equips[i].behavior = Behavior.read(reader);
            }
        }
        unit.setEquips(equips);
        reader.close();

        unit.walk(true);
        return unit;
    }

    /**
     * Start a battle with given enemy units and reward settings.
     * @param enemyUnits Array of enemy unit names
     * @param battleSettings Battle reward and settings
     */
    public final void startBattle(String[] enemyUnits, CompositeEvent battleSettings) {
        try {
            // Load battle data
            InputStream inputStream = GarreDorMidlet.getInputStream(new StringBuffer().append(this.scriptDir).append("table.bin").toString());
            DataReader reader = new DataReader(inputStream);
            
            // Load script names
            short scriptCount = reader.readShort();
            for (int i = 0; i < scriptCount; i++) {
                // Java evaluates arguments left to right, so the first string read is the key (the
                // unit name) and the second is the file name. Swapping these calls would swap key
                // and value.
                this.scriptNames.put(reader.readString(), reader.readString());
            }
            
            // Load battle configuration
            BattleUnit.auraAnimId = reader.readShort();
            BattleUnit.appearAnimId = reader.readShort();
            
            // Load default actions
            if (reader.readBoolean()) {
                BattleAction.statItemAction = BattleAction.read(reader);
            }
            if (reader.readBoolean()) {
                BattleAction.skillItemAction = BattleAction.read(reader);
            }
            if (reader.readBoolean()) {
                BattleAction.specialItemAction = BattleAction.read(reader);
            }
            if (reader.readBoolean()) {
                BattleAction.swordAction = BattleAction.read(reader);
            }

            // Load skill configurations
            for (int i = 0; i < Skill.enabled.length; i++) {
                // Fields are read in loop order. Every entry has a short, a short and a boolean,
                // and entries 0, 1, 2, 3, 5, 7, 8 and 9 carry extra fields. The order of the
                // if-chain does not matter, but the field order inside each branch must match the
                // file.
                Skill.spriteIds[i] = reader.readShort();
                Skill.readyTicks[i] = reader.readShort();
                Skill.enabled[i] = reader.readBoolean();
                
                // Load skill-specific parameters
                if (i == 0) {
                    PercentStatBonus.percent = reader.readByte();
                } else if (i == 9) {
                    AuraEffect.defaultLevel = reader.readByte();
                } else if (i == 1) {
                    RegenAction.damageInterval = reader.readShort();
                    RegenAction.damagePercent = reader.readByte();
                    RegenAction.gaugePush = reader.readByte();
                } else if (i == 8) {
                    MirrorSkill.healInterval = reader.readShort();
                    MirrorSkill.healPercent = reader.readByte();
                } else if (i == 3) {
                    StatBuffSkill.attackBonus = reader.readByte();
                    StatBuffSkill.defenseBonus = reader.readByte();
                    StatBuffSkill.speedBonus = reader.readByte();
                } else if (i == 5) {
                    HealOverTime.damageInterval = reader.readShort();
                    HealOverTime.damagePercent = reader.readByte();
                } else if (i == 2) {
                    HitSkill.wakeChance = reader.readByte();
                } else if (i == 7) {
                    BurstSkill.extraChance = reader.readByte();
                    BurstSkill.extraAmount = reader.readByte();
                }
            }

            // Load animation bank
            SpriteBank spriteBank = SpriteBank.getInstance();
            short animBankCount = reader.readShort();
            for (int i = 0; i < animBankCount; i++) {
                spriteBank.queueAnimImage(reader.readShort(), null);
            }

            inputStream.close();
            // The victory code reads drop data from this field, so it must be set before the
            // battle can end.
            this.screen = battleSettings;

            // Offer a paid revival before the defeat handler runs
            if (battleSettings.getOnDone() != null && 
                battleSettings.getOnDone() instanceof ScriptEvent &&
                ((ScriptEvent) battleSettings.getOnDone()).getKind() == 1) {
                // Only a defeat handler that is a ScriptEvent of kind 1 gets wrapped. The menu's
                // first choice starts the purchase. The second choice, and a failed purchase after
                // its message, both lead to the original handler. A successful purchase leads to a
                // FlushEvent.
                TaskEvent errorEvent = new TaskEvent("信息发送失败，请检查话费余额是否足够扣费");
                TaskEvent successEvent = new TaskEvent("扣费成功！");
                errorEvent.setNext(battleSettings.getOnDone());
                successEvent.setNext(new FlushEvent());
                PurchaseEvent trancePurchase = new PurchaseEvent(this.resetText, this.dialogStyle, this.dialogColumns, this.dialogRows);
                trancePurchase.setOnFailure(errorEvent);
                trancePurchase.setOnSuccess(successEvent);
                // The arguments are evaluated before setOnDone runs, so getOnDone here still
                // returns the original handler.
                battleSettings.setOnDone(new MenuEvent(this.rewardText, this.choices, new EventNode[]{trancePurchase, battleSettings.getOnDone()}));
            }
            // This overwrites the default of 30, so the field's initial value only matters before
            // a battle starts.
            this.escapeChance = battleSettings.getEscapeChance();

            // Preload the main actor's unit if needed
            if (!GameData.getInstance().isExtraDataRequired()) {
                // The returned unit is discarded. Only the images loadUnit queues are kept. This
                // needs the name table, so it must stay after the table read.
                loadUnit(GameData.getInstance().getMainActorName());
            }

            // Load player units
            int playerCount = CharacterManager.getInstance().getCount();
            Vector actionVector = new Vector();
            
            for (int i = 0; i < playerCount; i++) {
                Character character = CharacterManager.getInstance().getCharacter(i);

                // Skip excluded characters
                if (CharacterManager.getInstance().isExcluded(character)) {
                    continue;
                }

                // Load character's battle unit
                BattleUnit playerUnit = loadUnit(character.unitName);

                // Setup available skills based on level
                for (int j = 0; j < playerUnit.getSkills().length; j++) {
                    // extraStatsA[j] is the level that unlocks skill slot j, so it must have at
                    // least as many entries as the unit file has skills.
                    if (character.extraStatsA[j] <= character.getLevel() && 
                        playerUnit.getSkills()[j].isUnlocked()) {
                        actionVector.addElement(playerUnit.getSkills()[j]);
                    }
                }
                
                BattleAction[] playerSkills = new BattleAction[actionVector.size()];
                for (int k = 0; k < playerSkills.length; k++) {
                    playerSkills[k] = (BattleAction) actionVector.elementAt(k);
                }
                // Must run before setSkills. Afterwards getSkills returns the filtered list.
                // linkedSkills keeps the full list in file order, parallel to extraStatsA, which
                // the victory code indexes to name newly learned skills.
                playerUnit.linkedSkills = playerUnit.getSkills();
                playerUnit.setSkills(playerSkills);
                // actionVector is shared across all characters and both lists. Emptying it here
                // keeps one list's actions out of the next.
                actionVector.removeAllElements();

                // Setup available equipment skills based on level
                for (int j = 0; j < playerUnit.getEquips().length; j++) {
                    if (character.extraStatsB[j] <= character.getLevel() && 
                        playerUnit.getEquips()[j].isUnlocked()) {
                        actionVector.addElement(playerUnit.getEquips()[j]);
                    }
                }
                
                BattleAction[] playerEquips = new BattleAction[actionVector.size()];
                for (int k = 0; k < playerEquips.length; k++) {
                    playerEquips[k] = (BattleAction) actionVector.elementAt(k);
                }
                playerUnit.linkedEquips = playerUnit.getEquips();
                playerUnit.setEquips(playerEquips);
                actionVector.removeAllElements();

                // Setup unit properties
                character.setOwner(playerUnit);
                SpriteBank.getInstance().queueAnimImage(playerUnit.getSpeedBonus(), null);
                playerUnit.setConfig(character);
                
                // Setup stats
                int[] playerStats = new int[8];
                for (int k = 0; k < playerStats.length; k++) {
                    playerStats[k] = character.getStat((byte) k, true);
                }
                playerUnit.setStats(playerStats);
                playerUnit.setHp2(character.getHp());
                playerUnit.setMp2(character.getMp());
                playerUnit.setRage(character.getRage());
                
                // The remaining rage effect duration is carried across battles. The victory code
                // saves it back under the same condition.
                if (character.getRage() == 100 && playerUnit.findEffect(0) != null) {
                    playerUnit.findEffect(0).setCooldown(character.getRageCooldown());
                }
                
                playerUnit.resetGauge();
                // A character entering with 0 HP is placed as a dead unit rather than skipped.
                if (playerUnit.getHp2() == 0) {
                    playerUnit.die();
                }
                this.addRightUnit(playerUnit);
            }

            // Load enemy units and calculate rewards
            this.experience = 0;
            this.gold = 0;
            // Rewards are the sums over all enemies. Experience is scaled once after this loop,
            // and gold only at victory.
            for (int i = 0; i < enemyUnits.length; i++) {
                BattleUnit enemyUnit = loadUnit(enemyUnits[i]);
                this.gold += enemyUnit.getGold();
                this.experience += enemyUnit.getExperience();
                enemyUnit.resetGauge();
                this.addLeftUnit(enemyUnit);
            }
            
            this.experience *= GameData.getInstance().getScaleX();

            // Sort units by stat 6, highest first
            for (int i = 0; i < this.allUnits.length; i++) {
                // Exchange sort by stats[6], highest first. It swaps only on a strict less-than,
                // and null slots are never moved. Both add methods fill the first free slot, so
                // there are no gaps here.
                for (int j = i + 1; j < this.allUnits.length; j++) {
                    if (this.allUnits[i] != null && this.allUnits[j] != null && 
                        this.allUnits[i].getStats()[6] < this.allUnits[j].getStats()[6]) {
                        BattleUnit temp = this.allUnits[i];
                        this.allUnits[i] = this.allUnits[j];
                        this.allUnits[j] = temp;
                    }
                }
            }

            // Setup initial gauge values
            int initialGauge = 0x5A;
            // The order from the sort sets the upper bound of each random starting gauge. The
            // bound is 90 for the first unit and drops by 10 for each unit after it: 90, 80, 70,
            // 60, 50, 40 for six units. This overrides the resetGauge calls made while loading.
            for (int i = 0; i < this.allUnits.length; i++) {
                if (this.allUnits[i] != null) {
                    this.allUnits[i].setGauge(RandomUtil.nextInt(initialGauge, true));
                    initialGauge -= 10;
                }
            }

            this.phase = 0;
            this.paused = false;
            // Clearing and dropping the table ends unit loading for this instance. A second
            // startBattle on the same controller would fail at the table read, so each battle
            // needs a fresh controller.
            this.scriptNames.clear();
            this.scriptNames = null;
        } catch (Throwable exception) {
            // Any failure while reading, including I/O errors from table.bin or a unit file, is
            // rethrown unchanged. State set before the failure stays set: script names, the static
            // action and skill fields, and the units already added.
            throw sneakyThrow(exception);
        }
    }

    /**
     * Revive player units in place with full HP/MP and temporary status effects.
     */
    public final void restoreUnits() {
        // Only units still in the right ranks are revived. Each gets full HP and MP and four timed
        // effects of duration 30.
        for (int i = 0; i < this.rightRanks.length; i++) {
            if (this.rightRanks[i] != null) {
                this.rightRanks[i].setHp2(this.rightRanks[i].getMaxHp2());
                this.rightRanks[i].setMp2(this.rightRanks[i].getMaxMp2());
                
                // Apply initial status effects
                for (int skillIndex = 0; skillIndex < this.skillIds.length; skillIndex++) {
                    this.rightRanks[i].addStatusEffect(new StatBuff(this.skillIds[skillIndex], this.initialCooldown));
                }
                this.rightRanks[i].walk(true);
            }
        }

        // Returning to phase 0 lets updateBattle resume normal action processing.
        this.phase = 0;
    }

    public final void dispose() {
        for (int i = 0; i < this.allUnits.length; i++) {
            if (this.allUnits[i] != null) {
                this.allUnits[i].reset();
            }

            this.allUnits[i] = null;
        }

        // After dispose the arrays are null, so this controller cannot be used again.
        this.allUnits = null;

        for (int i = 0; i < this.leftRanks.length; i++) {
            this.leftRanks[i] = null;
        }

        this.leftRanks = null;

        for (int i = 0; i < this.rightRanks.length; i++) {
            this.rightRanks[i] = null;
        }

        this.rightRanks = null;
        this.leftSlots = null;
        this.rightSlots = null;
        this.rightAnchor = null;
        this.leftAnchor = null;
        this.screen = null;
        if (this.currentAction != null) {
            this.currentAction.dispose();
            this.currentAction = null;
        }

        this.queuedActions.removeAllElements();
        if (BattleAction.statItemAction != null) BattleAction.statItemAction.dispose();
        BattleAction.statItemAction = null;
        if (BattleAction.skillItemAction != null) BattleAction.skillItemAction.dispose();
        BattleAction.skillItemAction = null;

        for (int i = 0; i < this.deadUnits.size(); i++) {
            BattleUnit unit = (BattleUnit)this.deadUnits.elementAt(i);
            unit.reset();
        }

        this.deadUnits.removeAllElements();
        this.deadUnits = null;
        CharacterManager characterManager = CharacterManager.getInstance();

        // Clears every character's owner link, including links left by battles that did not end in
        // victory.
        for (int i = 0; i < characterManager.getCount(); i++) {
            Character character = characterManager.getCharacter(i);
            character.setOwner((BattleUnit)null);
        }
    }

    /**
     * Attempt to escape from battle.
     * @return true if escape successful
     */
    public final boolean tryEscape() {
        // escapeChance is a percentage. Success pauses the battle and sets phase 3, which waits
        // until every player unit reaches state 1.
        if (RandomUtil.chance(this.escapeChance)) {
            // Escape successful
            this.phase = 3;
            this.paused = true;
            
            // Move player units off screen
            for (int i = 0; i < this.rightRanks.length; i++) {
                if (this.rightRanks[i] != null) {
                    // The target x lies one unit width past the screen edge, so the unit ends
                    // fully off screen.
                    this.rightRanks[i].dashTo(LoadingScreen.screenWidth + this.rightRanks[i].getWidth(), this.rightRanks[i].getPixelY(), false);
                }
            }
            
            TaskEvent escapeMessage = new TaskEvent(this.escapeSuccessMessage);
            DialogManager.getInstance().showEventPanel(escapeMessage);
            return true;
        } else {
            // Escape failed
            TaskEvent failMessage = new TaskEvent(this.escapeFailMessage);
            DialogManager.getInstance().showEventPanel(failMessage);
            return false;
        }
    }

    /**
     * Cancel all actions queued for a specific unit.
     * @param unit Unit to cancel actions for
     */
    public final void cancelActionsFor(BattleUnit unit) {
        // Each matching action is finished before removal, and the unit's gauge is reset once per
        // removed action.
        for (int i = 0; i < this.queuedActions.size(); i++) {
            BattleAction action = (BattleAction) this.queuedActions.elementAt(i);
            if (action.getOwner() == unit) {
                action.finish();
                this.queuedActions.removeElement(action);
                unit.resetGauge();
                i--;
            }
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally. T is inferred at the call site as an unchecked type, so a
        // checked exception passes through without a throws clause. The RuntimeException return
        // type only lets the caller write "throw", so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
