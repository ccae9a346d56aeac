package de.lorroza.wbs.propositionalLogic;

import java.util.Objects;
import java.util.Set;

/**
 * This class represents the negation of another propositional formula.
 */
public class PropositionalNegation extends PropositionalFormula {

    private final PropositionalFormula formula;

    /**
     * Returns a new instance of this class.
     *
     * @param formula formula to be negated
     */
    public PropositionalNegation(PropositionalFormula formula) {
        this.formula = formula;
    }

    /**
     * Returns the negated formula of this formula.
     *
     * @return negated formula of this formula
     */
    public PropositionalFormula getFormula() {
        return formula;
    }


    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();

        // Only a negated atom goes without parentheses. Any compound formula is parenthesized so
        // the negation covers all of it.
        if (this.formula instanceof PropositionalAtom) {
            output.append("!").append(this.formula.toString());
        } else {
            output.append("!(");
            output.append(this.formula.toString());
            output.append(")");
        }

        return output.toString();
    }


    /**
     * Returns a copy of this object in form of a recursively built structure.
     *
     * @return a copy of this object
     */
    @Override
    @Deprecated
    public PropositionalNegation copyFormula() {
        // The copy is deep because the inner formula is copied recursively.
        return new PropositionalNegation(this.formula.copyFormula());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PropositionalNegation negation = (PropositionalNegation) o;
        // Equality depends only on the inner formula, which keeps it consistent with hashCode
        // below.
        return Objects.equals(getFormula(), negation.getFormula());
    }

    @Override
    public Set<PropositionalVariable> getVariables() {
        return formula.getVariables();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getFormula());
    }
}
