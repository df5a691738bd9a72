/*
 * Callback that acts on one given Actor.
 */
package unnamed;

public interface Applier {
   void handle(Actor actor);
}
