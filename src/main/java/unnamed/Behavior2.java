package unnamed;

public abstract class Behavior2 {
   protected int index;

   public abstract Action createAction();

   public final int getIndex() {
      return this.index;
   }
}
