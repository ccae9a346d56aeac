/*
 * Holds a set of subformulas joined by AND. Printing, variable collection and equality all walk or
 * compare that set, so member order has no effect, and equal subformulas collapse through their
 * equals and hashCode.
 */
package de.lorroza.wbs.propositionalLogic;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class PropositionalConjunction extends PropositionalFormula {
    private final Set<PropositionalFormula> formulas;

    /**
     * Stores the caller's set itself, not a copy, so later changes to that set change this
     * conjunction and its hash code.
     */
    PropositionalConjunction(Set<PropositionalFormula> formulas) {
        this.formulas = formulas;
    }

    /**
     * Returns the live set, so callers can change the members directly.
     */
    public Set<PropositionalFormula> getFormulas() {
        return formulas;
    }

    @Override
    @Deprecated
    public PropositionalConjunction copyFormula() {
        HashSet<PropositionalFormula> formulas = new HashSet<>();
        for (PropositionalFormula f : getFormulas()) {
            formulas.add(f.copyFormula());
        }
        return new PropositionalConjunction(formulas);
    }

    @Override
    public String toString() {
        // Prints as (f1,f2) in the set's iteration order; on an empty set lastIndexOf returns -1
        // and deleteCharAt throws StringIndexOutOfBoundsException.
        StringBuilder output = new StringBuilder();
        output.append("(");
        for (PropositionalFormula f : formulas
        ) {
            output.append(f.toString());
            output.append(",");
        }
        output.deleteCharAt(output.lastIndexOf(","));
        output.append(")");
        return output.toString();
    }

    @Override
    public Set<PropositionalVariable> getVariables() {
        // Collects the union of the members' variables into a new set, so the result may be
        // modified freely.
        HashSet<PropositionalVariable> variables = new HashSet<>();
        for (PropositionalFormula f : this.formulas
        ) {
            variables.addAll(f.getVariables());
        }
        return variables;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PropositionalConjunction that = (PropositionalConjunction) o;
        return Objects.equals(getFormulas(), that.getFormulas());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getFormulas());
    }
}
