package unnamed;

public abstract class Behavior2 {
   protected int index;

   public abstract Action createAction();

   public final int getCount() {
      return this.index;
   }
}
