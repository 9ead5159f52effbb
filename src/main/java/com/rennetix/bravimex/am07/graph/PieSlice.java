/*
 * Holds one pie slice's label, color, count and percentage.
 */
package com.rennetix.bravimex.am07.graph;

public class PieSlice {
    public String label;
    public int color;
    public int count;
    public float percent;
}
