/*
 * Singleton holding at most one walk-event listener. dispatch() calls that listener's finish()
 * only once it reports isDone(), and does nothing while none is set.
 */
package unnamed;

public final class EventDispatcher {
    private static EventDispatcher instance = new EventDispatcher();
    private event.WalkEvent listener;

    public static EventDispatcher getInstance() {
        return instance;
    }

    public final void setListener(event.WalkEvent listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        this.listener = null;
    }

    public final boolean hasListener() {
        if (this.listener != null) {
            return true;
        }
        return false;
    }

    public final void dispatch() {
        // The listener is not cleared here; clearListener() is what stops later dispatches from
        // reaching it.
        if (this.listener != null && this.listener.isDone()) {
            this.listener.finish();
        }
    }
}
