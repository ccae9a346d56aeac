package de.lorroza.wbs.propositionalLogic.conditionalLogic;

import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalCanonicalDisjunctiveNF;
import de.lorroza.wbs.propositionalLogic.PropositionalFormula;
import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.PropositionalTop;
import de.lorroza.wbs.propositionalLogic.PropositionalUniverse;
import de.lorroza.wbs.propositionalLogic.PropositionalVariable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import se.melnenex.jasper.SICStus;
import se.melnenex.jasper.SPException;

/**
 * A conditional (consequent | antecedent) over arbitrary formulas. Equality is syntactic, so
 * semantically equivalent conditionals can still differ.
 */
public class Conditional implements Serializable, IConditional {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = -8992280306731551256L;

    /**
     * Antecedent of the Conditional.
     */
    private PropositionalFormula antecedent;

    /**
     * Consequent of the Conditional.
     */
    private PropositionalFormula consequent;

    /**
     * Custom Constructor for conditionals.
     *
     * @param consequent Consequent
     * @param antecedent Antecedent
     */
    public Conditional(PropositionalFormula consequent, PropositionalFormula antecedent) {
        this.antecedent = antecedent;
        this.consequent = consequent;
    }

    @Override
    public PropositionalFormula getAntecedent() {
        return antecedent;
    }

    @Override
    public PropositionalFormula getConsequent() {
        return consequent;
    }

    /**
     * Getter for Set of all variables of the Conditional.
     *
     * @return Set of all variables of the conditional
     */
    @Override
    public Set<PropositionalVariable> getVariables() {
        Set<PropositionalVariable> variables = new HashSet<>();
        variables.addAll(antecedent.getVariables());
        variables.addAll(consequent.getVariables());
        return variables;
    }

    @Override
    public ConditionalIndicatorValue conditionalIndicatorFunction(PropositionalInterpretation w)
            throws IncompatibleSignatureException {
        // Verified where antecedent and consequent both hold, and falsified where the antecedent
        // holds without the consequent. Every other world yields NOT_APPLICABLE.
        if (w.satisfies(antecedent.and(consequent))) {
            return ConditionalIndicatorValue.VERIFIED;
        }
        if (w.satisfies(antecedent.and(consequent.neg()))) {
            return ConditionalIndicatorValue.FALSIFIED;
        }
        return ConditionalIndicatorValue.NOT_APPLICABLE;
    }

    @Override
    public ArrayList<PropositionalInterpretation> inverseConditionalIndicator(PropositionalSignature signature,
            ConditionalIndicatorValue indicatorValue) throws IncompatibleSignatureException {
        ArrayList<PropositionalInterpretation> result = new ArrayList<>();
        PropositionalUniverse universe = signature.getUniverse();
        for (PropositionalInterpretation w:
                universe) {
            if (conditionalIndicatorFunction(w) == indicatorValue) {
                result.add(w);
            }
        }
        return result;
    }

    /**
     * Translates the conditional into prolog.
     *
     * @param signature Signature of the Interpretations, has to contain all Variables of the conditional
     * @return String representing the conditional in prolog.
     * @throws IncompatibleSignatureException If the conditional has variables not contained in the signature.
     */
    @Override
    public String toPrologString(PropositionalSignature signature) throws IncompatibleSignatureException {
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

    /**
     * Translates a list of conditionals into a prolog file of numbered query facts.
     *
     * @param conditionals list of Conditional, can also be IConditional, as long as the conditional implements
     *                     the methods from the IConditional interface in the same way, as Conditionals do
     * @param signature Signature of the Interpretations, has to contain all Variables of the conditional
     * @return A String representing the list of conditionals in a prolog file,
     *         all elements of the list can be normal Conditional, or IConditionals
     * @throws IncompatibleSignatureException Will be thrown if a conditional has Variables from outside the signature.
     */
    public static String makePrologQueryFileString(ArrayList<? extends IConditional> conditionals,
            PropositionalSignature signature) throws IncompatibleSignatureException {
        // Numbering starts at 1 and follows list order, one fact per line, for example
        // "query(1,<antecedent>,<consequent>).". An empty list yields an empty string.
        StringBuilder result = new StringBuilder();
        int queryIndex = 1;
        for (IConditional c : conditionals) {
            // Each fact gets three arguments because toPrologString joins antecedent and
            // consequent with a comma. The three-argument pattern in retractQueryFromSicstus
            // depends on this.
            result.append("query(").append(queryIndex).append(",").
                    append(c.toPrologString(signature)).append(").\n");
            queryIndex++;
        }
        return result.toString();
    }

    /**
     * Asserts a query into SICStus Prolog.
     *
     * @param sp SICStus Prolog
     * @param query Query term to assert
     * @throws SPException throws a SPException
     */
    public static void loadQueryIntoSicstus(SICStus sp, String query) throws SPException {
        // asserta adds the fact at the front of the database. queryCutFail runs the goal once and
        // discards its bindings. The query must be a term without a trailing period.
        sp.queryCutFail("asserta(" + query + ").", null);
    }

    /**
     * Retracts the old query in SICStus.
     *
     * @param sp SICStus Prolog
     * @throws SPException throws a SPException
     */
    public static void retractQueryFromSicstus(SICStus sp) throws SPException {
        // Removes every query/3 fact, whatever its index.
        sp.queryCutFail("retractall(query(_,_,_)).", null);
    }

    /**
     * Tests whether the conditional is tolerated by the conditional set in the given signature.
     *
     * @param conditionalSet Conditionals to check against in the signature
     * @param signature Signature of the Conditionals
     * @return true if the conditional is tolerated by the set and signature
     * @throws IncompatibleSignatureException throws an Exception if the Signature does not suffice
     */
    public boolean isToleratedBy(Set<Conditional> conditionalSet, PropositionalSignature signature)
            throws IncompatibleSignatureException {
        // The conditional is tolerated if some world verifies it while satisfying every material
        // counterpart (not antecedent, or consequent) of the set. Top is the neutral start, so an
        // empty set only requires antecedent and consequent to be satisfiable together.
        PropositionalFormula conditionalSetMaterialCounterparts = new PropositionalTop();
        for (Conditional c : conditionalSet) {
            PropositionalFormula materialCounterpart = c.getAntecedent().neg().or(c.getConsequent());
            conditionalSetMaterialCounterparts = conditionalSetMaterialCounterparts.and(materialCounterpart);
        }
        // satisfiable raises IncompatibleSignatureException when a formula uses variables outside
        // the signature.
        return signature.satisfiable(antecedent.and(consequent).and(conditionalSetMaterialCounterparts));
    }

    @Override
    public Boolean isInCanonical() {
        // Only instances of PropositionalCanonicalDisjunctiveNF count. A semantically equal
        // formula of another class is not canonical.
        return getAntecedent() instanceof PropositionalCanonicalDisjunctiveNF
                && getConsequent() instanceof PropositionalCanonicalDisjunctiveNF;
    }

    @Override
    public Boolean isInNormalForm() {
        if (!isInCanonical()) {
            return false;
        }

        ArrayList<PropositionalInterpretation> antMinTerms = ((PropositionalCanonicalDisjunctiveNF) getAntecedent()).
                getMinTerms();
        ArrayList<PropositionalInterpretation> conMinTerms = ((PropositionalCanonicalDisjunctiveNF) getConsequent()).
                getMinTerms();

       // Every consequent minterm is tested. Once sublist is false it stays false.
       boolean sublist = true;
        for (PropositionalInterpretation i : conMinTerms) {
            sublist = sublist && antMinTerms.contains(i);
        }

        // Minterm lists are compared with equals, so the same minterms in a different order are
        // treated as different.
        return !antMinTerms.equals(conMinTerms) && !conMinTerms.isEmpty() && sublist;
    }

    @Override
    public CanonicalConditional normalize(PropositionalSignature signature) throws IncompatibleSignatureException {
        if (signature.sufficient(antecedent) && signature.sufficient(consequent)) {
            // The new consequent is the normal form of antecedent and consequent together. This
            // keeps its minterms inside the antecedent's, as normal form requires.
            PropositionalCanonicalDisjunctiveNF newAntecedent = antecedent.normalize(signature);
            PropositionalCanonicalDisjunctiveNF newConsequent = antecedent.and(consequent).
                    normalize(signature);

            return new CanonicalConditional(newConsequent, newAntecedent);
        }
        throw new IncompatibleSignatureException();
    }

    @Override
    public boolean semanticalEquivalence(IConditional other, PropositionalSignature signature) {
        // Each part is checked over the whole universe of the given signature.
        return (signature.semanticEquivalence(getAntecedent(), other.getAntecedent()) &&
                signature.semanticEquivalence(getConsequent(), other.getConsequent()));
    }

    @Override
    public boolean conditionalEquivalence(IConditional other, PropositionalSignature signature) {
        ArrayList<PropositionalInterpretation> interpretations = signature.getUniverse().getInterpretations();
        for (PropositionalInterpretation interpretation : interpretations) {
            if (!interpretation.satisfies(antecedent).equals(interpretation.satisfies(other.getAntecedent()))) {
                return false;
            }
            // Where the antecedents hold, the consequents must agree; elsewhere they don't matter.
            if (interpretation.satisfies(antecedent) && !interpretation.satisfies(consequent).equals(interpretation.satisfies(other.getConsequent()))){
                return false;
            }
        }
        return true;
    }

    /**
     * Same layout as toString, but built from the parts' parsable strings.
     */
    public String toParsabelString() {
        return "( " + consequent.toParsableString() + " | " + antecedent.toParsableString() + " )";
    }

    @Override
    public String toString() {
        return "( " + consequent.toString() + " | " + antecedent.toString() + " )";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Conditional that = (Conditional) o;
        // Compares the formulas structurally. No semantic check is made.
        return Objects.equals(getAntecedent(), that.getAntecedent()) &&
                Objects.equals(getConsequent(), that.getConsequent());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getAntecedent(), getConsequent());
    }
}
