/*
 * Represents the formula that is always true. It has no variables and prints as "Top". Any two
 * instances are equal. Conditional.isToleratedBy starts its conjunction from it.
 */
package de.lorroza.wbs.propositionalLogic;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class PropositionalTop extends PropositionalFormula {

    @Override
    public  String toString() {
        return "Top";
    };

    @Override
    @Deprecated
    public PropositionalFormula copyFormula() {
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof PropositionalTop) return true;
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getVariables());
    }

    @Override
    public Set<PropositionalVariable> getVariables() {
        // A new empty set is returned on each call, because Top mentions no variable.
        return new HashSet<>();
    }
}
