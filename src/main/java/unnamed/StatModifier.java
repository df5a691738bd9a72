package unnamed;

public final class StatModifier extends Controller {
   private int deltaX;
   private int deltaY = 0;
   private boolean allowDeadTarget;
   private boolean percentMode;

   public StatModifier(boolean enabled, boolean allowDeadTarget, boolean percentMode, int deltaX,
         int deltaY) {
      super(enabled);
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

   public final void reset() {
      for (int i = 0; i < CharacterManager.getInstance().getCount(); ++i) {
         this.perform(CharacterManager.getInstance().getCharacter(i));
      }
   }

   public final void perform(Character character) {
      int adjustX;
      int adjustY;
      if (this.percentMode) {
         adjustX = character.getMaxScrollX() * this.deltaX / 100;
         adjustY = character.getMaxScrollY() * this.deltaY / 100;
      } else {
         adjustX = this.deltaX;
         adjustY = this.deltaY;
      }

      if (character.getScrollX() + adjustX < character.getMaxScrollX()
            && character.getScrollX() + adjustX >= 0) {
         character.setScrollX(character.getScrollX() + adjustX);
      } else if (character.getScrollX() + adjustX >= character.getMaxScrollX()) {
         character.setScrollX(character.getMaxScrollX());
      } else {
         character.setScrollX(0);
      }

      if (character.getScrollY() + adjustY < character.getMaxScrollY()
            && character.getScrollY() + adjustY >= 0) {
         character.setScrollY(character.getScrollY() + adjustY);
      } else if (character.getScrollY() + adjustY >= character.getMaxScrollY()) {
         character.setScrollY(character.getMaxScrollY());
      } else {
         character.setScrollY(0);
      }
   }

   public final boolean tick() {
      return true;
   }

   public final boolean tryApply(Character character) {
      if (!this.allowDeadTarget && character.getScrollX() <= 0) {
         return false;
      } else {
         return true;
      }
   }
}
