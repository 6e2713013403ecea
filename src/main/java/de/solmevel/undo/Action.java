package de.solmevel.undo;

/**
 * Base class for actions.
 */
public abstract class Action
{   /**
     * Execute the action.
     */
    public abstract void execute();

    /**
     * Returns the label of the action.
     *
     * @return the label of this action, or null if no label is used
     */
    public String getLabel()
    {   return null;
    }
}
