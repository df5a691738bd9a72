package unnamed;

public abstract class Behavior2 {
   protected int count;

   public abstract Action createAction();

   public final int getCount() {
      return this.count;
   }
}
