package de.solmevel.undo;

/**
 * How pending removals are grouped in the popup: only the newest one, each one on its own, or
 * all collapsed into one undo.
 */
enum Alignment
{   SINGLE,
    MULTIPLE,
    COLLAPSED
}
