/*
 * Represents a conditional (B|A) whose consequent B and antecedent A are canonical disjunctive
 * normal forms, each given by its list of minterm interpretations. The normal-form,
 * self-fulfilling and contradictory checks compare these minterm lists and never evaluate a
 * formula. The indicator function evaluates A∧B and A∧¬B in one world, and the inverse indicator
 * repeats this over every world of a signature's universe.
 * PropositionalSignature.allCanonicalConditionals pairs every canonical formula with every
 * canonical formula through this class, and allConditionalBreakDown sorts those pairs with the
 * classification methods.
 */
package de.lorroza.wbs.propositionalLogic.conditionalLogic;

import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalCanonicalDisjunctiveNF;
import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.PropositionalUniverse;
import de.lorroza.wbs.propositionalLogic.PropositionalVariable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class CanonicalConditional implements IConditional, Serializable {

    private PropositionalCanonicalDisjunctiveNF antecedent;

    private PropositionalCanonicalDisjunctiveNF consequent;

    /**
     * The consequent comes first, as in the (B|A) notation, so swapping the arguments silently
     * gives a different conditional.
     */
    public CanonicalConditional(PropositionalCanonicalDisjunctiveNF consequent,
                                PropositionalCanonicalDisjunctiveNF antecedent) {
        this.antecedent = antecedent;
        this.consequent = consequent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(antecedent, consequent);
    }

    @Override
    public boolean equals(Object o) {
        if(o == null || getClass() !=  o.getClass()) return false;

        CanonicalConditional canonicalConditional = (CanonicalConditional) o;

        return getAntecedent().equals(canonicalConditional.getAntecedent()) &&
                getConsequent().equals(canonicalConditional.getConsequent());
    }

    @Override
    public PropositionalCanonicalDisjunctiveNF getAntecedent() {
        return antecedent;
    }

    @Override
    public PropositionalCanonicalDisjunctiveNF getConsequent() {
        return consequent;
    }

    @Override
    public Set<PropositionalVariable> getVariables() {
        Set<PropositionalVariable> variables = new HashSet<>();
        variables.addAll(antecedent.getVariables());
        variables.addAll(consequent.getVariables());
        return variables;
    }

    @Override
    public ConditionalIndicatorValue conditionalIndicatorFunction(PropositionalInterpretation w) throws IncompatibleSignatureException {
        // Example: with consequent {w1} and antecedent {w1,w2}, world w1 is VERIFIED, w2 is
        // FALSIFIED and any other world is NOT_APPLICABLE.
        if(w.satisfies(antecedent.and(consequent))) {
            return ConditionalIndicatorValue.VERIFIED;
        }
        if(w.satisfies(antecedent.and(consequent.neg()))) {
            return ConditionalIndicatorValue.FALSIFIED;
        }
        return ConditionalIndicatorValue.NOT_APPLICABLE;
    }

    @Override
    public ArrayList<PropositionalInterpretation> inverseConditionalIndicator(PropositionalSignature signature, ConditionalIndicatorValue indicatorValue) throws IncompatibleSignatureException {
        ArrayList<PropositionalInterpretation> result = new ArrayList<>();
        // The universe is rebuilt on every call and its 2^n worlds are checked one by one. The
        // result keeps the universe's sorted order.
        PropositionalUniverse universe = signature.getUniverse();
        for (PropositionalInterpretation w:
                universe) {
            if(conditionalIndicatorFunction(w) == indicatorValue) result.add(w);
        }
        return result;
    }

    @Override
    public Boolean isInCanonical() {
        return true;
    }

    @Override
    public Boolean isInNormalForm() {
        // All three checks must pass. Example: antecedent {w1,w2} with consequent {w1} is in
        // normal form. Consequent {w1,w2} fails the equality check, and an empty consequent fails
        // the last check.
        if (!(antecedent.getMinTerms().containsAll(consequent.getMinTerms()))) {
            return false;
        }
        if (antecedent.equals(consequent)) {
            return false;
        }
        if (consequent.getMinTerms().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public CanonicalConditional normalize(PropositionalSignature signature) throws IncompatibleSignatureException {
        // The antecedent is kept and the consequent becomes consequent∧antecedent. The cast throws
        // ClassCastException if and() does not return a PropositionalCanonicalDisjunctiveNF.
        return new CanonicalConditional((PropositionalCanonicalDisjunctiveNF) consequent.and(antecedent), antecedent);
    }

    public Boolean isSelfFulfilling() {
        // The conditional is self-fulfilling when no world can falsify it. An empty antecedent
        // makes containsAll true, so such conditionals count as self-fulfilling.
        return consequent.getMinTerms().containsAll(antecedent.getMinTerms());
    }

    /**
     * Example: antecedent {w1,w2} with consequent {w3} is contradictory because no world verifies
     * it. An empty consequent under a non-empty antecedent is contradictory too.
     */
    public Boolean isContradictory() {
        // An antecedent without minterms is never satisfied.
        if (antecedent.getMinTerms().isEmpty()) return false;
        // Contradictory if no minterm of the consequent is also a minterm of the antecedent.
        for (PropositionalInterpretation interpretation : consequent.getMinTerms()) {
            if (antecedent.getMinTerms().contains(interpretation)) return false;
        }
        return true;
    }

    public boolean isTrivial() {
        // allConditionalBreakDown removes these conditionals from its NON_NORMALFORM class.
        return isSelfFulfilling() || isContradictory();
    }

    public Boolean isInSingleConclusionNF() {
        return isInNormalForm() && consequent.getMinTerms().size() == 1;
    }

    @Override
    public boolean semanticalEquivalence(IConditional other, PropositionalSignature signature) {
        // Antecedents are compared with antecedents and consequents with consequents. This is
        // stricter than conditionalEquivalence.
        return ((antecedent.isSemanticallyEquivalent(other.getAntecedent(), signature)) &&
                (consequent.isSemanticallyEquivalent(other.getConsequent(), signature)));
    }

    /**
     * Example: (w1|w1,w2) and (w1,w3|w1,w2) are equivalent here because w3 lies outside the
     * antecedent, but semanticalEquivalence rejects them.
     */
    @Override
    public boolean conditionalEquivalence(IConditional other, PropositionalSignature signature) {
        // Compares the truth of both antecedents, and of both consequents where the antecedents
        // hold, world by world. The first differing world ends the check.
        ArrayList<PropositionalInterpretation> interpretations = signature.getUniverse().getInterpretations();
        for (PropositionalInterpretation interpretation : interpretations) {
            if (!interpretation.satisfies(antecedent).equals(interpretation.satisfies(other.getAntecedent()))) return false;
            if (interpretation.satisfies(antecedent) && !interpretation.satisfies(consequent).equals(interpretation.satisfies(other.getConsequent()))) return false;
        }
        return true;
    }

    @Override
    public String toPrologString(PropositionalSignature signature) throws IncompatibleSignatureException {
        // The output gives the antecedent before the consequent, the reverse of toString.
        // Conditional.makePrologQueryFileString wraps it as query(i,...).
        if (signature.sufficient(antecedent) && signature.sufficient(consequent)) {
            String antecedentString = antecedent.toPrologString(signature);
            String consequentString = consequent.toPrologString(signature);
            StringBuilder result = new StringBuilder();
            result.append(antecedentString);
            result.append(",");
            result.append(consequentString);
            return result.toString();
        }
        throw new IncompatibleSignatureException();
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append("(");
        string.append(consequent.toString());
        string.append("|");
        string.append(antecedent.toString());
        string.append(")");
        return string.toString();
    }


}
