/*
 * Two-state switch telling a graph whether to draw its goal line.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

/**
 * Whether a graph draws a horizontal line at its goal value (SuperGraph.goalText): GOAL draws
 * it, NONE hides it.
 */
public enum GoalLine {

    GOAL,
    NONE

}
