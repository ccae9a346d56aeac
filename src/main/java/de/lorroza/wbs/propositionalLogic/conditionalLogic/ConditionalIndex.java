/*
 * Pairs a consequent index with an antecedent index, stored zero-based but given and shown
 * one-based, with value equality and a matching hash.
 */
package de.lorroza.wbs.propositionalLogic.conditionalLogic;

import java.io.Serializable;
import java.util.Objects;

public class ConditionalIndex implements Serializable {

    private int antIndex;
    private int consIndex;

    /**
     * Takes the consequent first, both one-based, and subtracts one from each: (2, 1) stores
     * consIndex 1 and antIndex 0, and prints back as (2|1).
     */
    public ConditionalIndex(int consIndex, int antIndex) {
        this.antIndex = antIndex - 1;
        this.consIndex = consIndex - 1;
    }

    public int getAntIndex() {
        return antIndex;
    }

    public int getConsIndex() {
        return consIndex;
    }

    @Override
    public String toString() {
        return "(" + (this.getConsIndex() + 1) + "|" + (this.getAntIndex() + 1) + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConditionalIndex that = (ConditionalIndex) o;
        return antIndex == that.antIndex && consIndex == that.consIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(antIndex, consIndex);
    }
}
