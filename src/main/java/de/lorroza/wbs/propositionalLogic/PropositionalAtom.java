/*
 * Wraps a single propositional variable as the leaf of a formula tree. It reports that one
 * variable as its variable set and prints as the variable. It compares and hashes by the variable
 * alone, so atoms built from equal variables collapse to one member in the hash sets the
 * connectives hold.
 */
package de.lorroza.wbs.propositionalLogic;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class PropositionalAtom extends PropositionalFormula {

    private final PropositionalVariable variable;

    public PropositionalAtom(PropositionalVariable variable) {
        this.variable = variable;
    }

    public PropositionalAtom(String variable) {
        // Builds a fresh variable from the name, so equality with other atoms rests on how
        // PropositionalVariable compares.
        this.variable = new PropositionalVariable(variable);
    }

    public PropositionalVariable getVariable() {
        return variable;
    }

    @Override
    @Deprecated
    public PropositionalAtom copyFormula() {
        return new PropositionalAtom(getVariable());
    }

    @Override
    public String toString() {
        return variable.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PropositionalAtom atom = (PropositionalAtom) o;
        return Objects.equals(getVariable(), atom.getVariable());
    }


    @Override
    public Set<PropositionalVariable> getVariables() {
        // A new set is built on each call, so callers may add to the returned set without
        // affecting this atom.
        HashSet<PropositionalVariable> variables = new HashSet<>();
        variables.add(variable);
        return variables;
    }
    @Override
    public int hashCode() {
        return Objects.hash(getVariable());
    }
}
