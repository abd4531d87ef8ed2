/*
 * Serializable holder of three per-queue document counts, each 0 until set, plus their sum.
 */
package valdator.roi.ejb.mbeans;

import java.io.Serializable;

/**
 * How many documents of each queue (TOTEXTINDEX, TOTEXTINDEX1, TOTEXTINDEX2) an index pass takes.
 */
public class TextIndexAmountBean implements Serializable {

    private int amount0 = 0;
    private int amount1 = 0;
    private int amount2 = 0;

    public int getAmount0() {
        return amount0;
    }

    public void setAmount0(int amount0) {
        this.amount0 = amount0;
    }

    public int getAmount1() {
        return amount1;
    }

    public void setAmount1(int amount1) {
        this.amount1 = amount1;
    }

    public int getAmount2() {
        return amount2;
    }

    public void setAmount2(int amount2) {
        this.amount2 = amount2;
    }

    /** The sum of the three amounts. */
    public int getAllAmount() {
        // Uses plain int addition, so amounts 10, 20 and 5 give 35, and a sum past
        // Integer.MAX_VALUE wraps to a negative number.
        return amount0 + amount1 + amount2;
    }
}
