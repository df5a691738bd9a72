package unnamed;

public final class StatModifier extends Controller {
   private int deltaX;
   private int deltaY = 0;
   private boolean allowDeadTarget;
   private boolean percentMode;

   public StatModifier(boolean forAll, boolean allowDeadTarget, boolean percentMode, int deltaX,
         int deltaY) {
      super(forAll);
      this.percentMode = percentMode;
      this.deltaX = deltaX;
      this.deltaY = deltaY;
      this.allowDeadTarget = allowDeadTarget;
   }

   public final int getDeltaX() {
      return this.deltaX;
   }

   public final int getDeltaY() {
      return this.deltaY;
   }

   public final boolean isPercentMode() {
      return this.percentMode;
   }

   public final boolean isAllowDeadTarget() {
      return this.allowDeadTarget;
   }

   public final void applyToAll() {
      for (int i = 0; i < CharacterManager.getInstance().getCount(); ++i) {
         this.apply(CharacterManager.getInstance().getCharacter(i));
      }
   }

   public final void apply(Character character) {
      int adjustX;
      int adjustY;
      if (this.percentMode) {
         adjustX = character.getMaxHp() * this.deltaX / 100;
         adjustY = character.getMaxMp() * this.deltaY / 100;
      } else {
         adjustX = this.deltaX;
         adjustY = this.deltaY;
      }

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
