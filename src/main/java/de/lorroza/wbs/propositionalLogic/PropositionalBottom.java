/*
 * Represents the constant false formula, which has no variables; every instance equals every
 * other, so separate Bottom objects act as one value.
 */
package de.lorroza.wbs.propositionalLogic;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class PropositionalBottom extends PropositionalFormula {


    @Override
    public String toString() {
        return "Bottom";
    }

    @Override
    @Deprecated
    public PropositionalFormula copyFormula() {
        // Bottom holds no state, so the instance itself serves as its copy.
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PropositionalBottom;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),getVariables());
    }

    @Override
    public Set<PropositionalVariable> getVariables() {
        return new HashSet<>();
    }
}
