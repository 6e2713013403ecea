/*
 * Holds two fixed lookup tables. altMap maps index i to i + 1, and actionMap maps indexes 0, 1, 2
 * to 1, 3, 2. ActionClickListener reads actionMap at undoMode - 1 to choose between running the
 * single action, all actions or the newest one.
 */
package de.solmevel.undo;

final class SwitchMap
{
    static final int[] altMap;
    static final int[] actionMap;

    static
    {   Direction.values();
        altMap = new int[3];

        try
        {   altMap[0] = 1;
        }
        catch (NoSuchFieldError e) { /* ignore */ }

        try
        {   altMap[1] = 2;
        }
        catch (NoSuchFieldError e) { /* ignore */ }

        try
        {   altMap[2] = 3;
        }
        catch (NoSuchFieldError e) { /* ignore */ }

        Alignment.values();
        actionMap = new int[3];

        try
        {   actionMap[0] = 1;
        }
        catch (NoSuchFieldError e) { /* ignore */ }

        try
        {   actionMap[2] = 2;
        }
        catch (NoSuchFieldError e) { /* ignore */ }

        try
        {   actionMap[1] = 3;
        }
        catch (NoSuchFieldError e) { /* ignore */ }
    }
}
