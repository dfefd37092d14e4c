/*
 * Holds the intent extra key that carries a group id into the puzzle screens.
 */
package com.calrelor.ginger.ui.puzzle;

public class PuzzleConstants {
    /**
     * String, group id
     */
    public static final String EXTRA_GROUP_ID = "puzzle_intent_group_id";
}
