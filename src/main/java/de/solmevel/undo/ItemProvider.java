package de.solmevel.undo;

/**
 * Provides the action for an item on demand.
 */
public interface ItemProvider
{   /**
     * Returns the action for the item at the given position.
     *
     * @param position the position of the item
     * @return the new action
     */
    abstract Action onDismiss(int position);
}
