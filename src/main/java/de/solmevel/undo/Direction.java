package de.solmevel.undo;

/**
 * Directions in which a row can be swiped away.
 */
enum Direction
{   BOTH,
    START,
    END
}
