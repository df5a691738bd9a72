/*
 * Abstract base pairing an Action from getItem with a subclass-set count.
 */
package unnamed;

public abstract class Behavior2 {
   protected int count;

   public abstract Action getItem();

   public final int getCount() {
      return this.count;
   }
}
