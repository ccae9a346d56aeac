/*
 * Holds a set of subformulas joined by OR and works like the conjunction class, with ';' as the
 * separator when printed. Variable collection and equality walk or compare the set, so member
 * order has no effect. The canonical DNF conversion builds its result as one of these.
 */
package de.lorroza.wbs.propositionalLogic;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class PropositionalDisjunction extends PropositionalFormula {
    private final Set<PropositionalFormula> formulas;

    /**
     * Stores the caller's set itself, not a copy, so later changes to that set show in this
     * disjunction.
     */
    PropositionalDisjunction(Set<PropositionalFormula> formulas) {
        this.formulas = formulas;
    }

    public Set<PropositionalFormula> getFormulas() {
        // Returns a read-only view, so callers cannot change the members, though changes to the
        // set passed at construction still show through.
        return Collections.unmodifiableSet(formulas);
    }

    @Override
    @Deprecated
    public PropositionalDisjunction copyFormula() {
        HashSet<PropositionalFormula> formulas = new HashSet<>();
        for (PropositionalFormula f : getFormulas()) {
            formulas.add(f.copyFormula());
        }
        return new PropositionalDisjunction(formulas);
    }

    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();
        output.append("(");
        for (PropositionalFormula f : formulas
        ) {
            output.append(f.toString());
            output.append(";");
        }
        // The empty disjunction has no ';' to drop and prints as ().
        if (!formulas.isEmpty()) {
            output.deleteCharAt(output.lastIndexOf(";"));
        }
        output.append(")");
        return output.toString();
    }

    @Override
    public Set<PropositionalVariable> getVariables() {
        // Collects the union of the members' variables into a new set, one call per member.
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
        PropositionalDisjunction that = (PropositionalDisjunction) o;
        // The unmodifiable view delegates equals to the wrapped set, so two disjunctions are equal
        // when their member sets are equal.
        return Objects.equals(getFormulas(), that.getFormulas());
    }

    @Override
    public int hashCode() {
        // The view's hashCode also delegates to the wrapped set, which keeps it consistent with
        // equals.
        return Objects.hash(getFormulas());
    }
}
