/*
 * Changes a character's HP and MP by fixed amounts, or by a percentage of their maxima, always
 * clamping the result to between 0 and the maximum. The forAll flag goes to the Controller base.
 * canApply rejects characters with HP at or below 0 unless allowDeadTarget is set.
 */
package unnamed;

public final class StatModifier extends Controller {
   private int hpDelta;
   private int mpDelta = 0;
   private boolean allowDeadTarget;
   private boolean percentMode;

   public StatModifier(boolean forAll, boolean allowDeadTarget, boolean percentMode, int hpDelta,
         int mpDelta) {
      super(forAll);
      this.percentMode = percentMode;
      this.hpDelta = hpDelta;
      this.mpDelta = mpDelta;
      this.allowDeadTarget = allowDeadTarget;
   }

   public final int getHpDelta() {
      return this.hpDelta;
   }

   public final int getMpDelta() {
      return this.mpDelta;
   }

   public final boolean isPercentMode() {
      return this.percentMode;
   }

   public final boolean isAllowDeadTarget() {
      return this.allowDeadTarget;
   }

   /**
    * Applies to every character in CharacterManager without consulting canApply.
    */
   public final void applyToAll() {
      for (int i = 0; i < CharacterManager.getInstance().getCount(); ++i) {
         this.apply(CharacterManager.getInstance().getCharacter(i));
      }
   }

   /**
    * In percent mode the deltas are shares of the maxima with integer division: maxHp 200 at 25
    * gives 50, and maxMp 30 at 10 gives 3.
    */
   public final void apply(Character character) {
      int adjustX;
      int adjustY;
      if (this.percentMode) {
         adjustX = character.getMaxHp() * this.hpDelta / 100;
         adjustY = character.getMaxMp() * this.mpDelta / 100;
      } else {
         adjustX = this.hpDelta;
         adjustY = this.mpDelta;
      }

      // Clamps the new value: HP 180 plus 50 against a maximum of 200 becomes 200, and HP 30 minus
      // 50 becomes 0. The same rule applies to MP below.
      if (character.getHp() + adjustX < character.getMaxHp()
            && character.getHp() + adjustX >= 0) {
         character.setHp(character.getHp() + adjustX);
      } else if (character.getHp() + adjustX >= character.getMaxHp()) {
         character.setHp(character.getMaxHp());
      } else {
         character.setHp(0);
      }

      if (character.getMp() + adjustY < character.getMaxMp()
            && character.getMp() + adjustY >= 0) {
         character.setMp(character.getMp() + adjustY);
      } else if (character.getMp() + adjustY >= character.getMaxMp()) {
         character.setMp(character.getMaxMp());
      } else {
         character.setMp(0);
      }
   }

   /**
    * Whole-party use is always allowed.
    */
   public final boolean canApplyToAll() {
      return true;
   }

   public final boolean canApply(Character character) {
      if (!this.allowDeadTarget && character.getHp() <= 0) {
         return false;
      } else {
         return true;
      }
   }
}
