/*
 * Represents a Boolean function over a fixed signature as the list of interpretations that make it
 * true, and can turn that list back into a minimized formula. The constructors check every
 * interpretation against the signature, drop duplicates and keep the minterms in descending order,
 * so equals, hashCode and compareTo depend only on which minterms are present. toSyntacticFormula
 * encodes each minterm as a 0/1 row in signature variable order and runs the QMCAlgorithm steps in
 * sequence: prime implicants, then the PI chart, then final implicants. It then maps each
 * resulting row to a conjunction of literals inside one disjunction.
 */
package de.lorroza.wbs.propositionalLogic;

import de.lorroza.wbs.util.QMCAlgorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class PropositionalCanonicalDisjunctiveNF extends PropositionalFormula {
    private PropositionalSignature signature;
    /**
     * Kept sorted in descending PropositionalInterpretation order with no duplicates; compareTo
     * between two forms relies on this positional order.
     */
    private ArrayList<PropositionalInterpretation> minterms;



    public PropositionalCanonicalDisjunctiveNF(PropositionalSignature signature, ArrayList<PropositionalInterpretation> minterms) {
        // Any interpretation over a different signature aborts construction before any field is
        // set.
        for (PropositionalInterpretation interpretation : minterms
        ) {
            if (!signature.equals(interpretation.getSignature())) {
                throw new IncompatibleSignatureException();
            }
        }
        this.signature = signature;
        ArrayList<PropositionalInterpretation> list = new ArrayList<>();
        // Duplicates are dropped through contains, that is by equals, keeping the first
        // occurrence; the check is quadratic in the number of minterms.
        for (PropositionalInterpretation interpretation :
                minterms) {
            if (!list.contains(interpretation)) {
                list.add(interpretation);
            }
        }
        // Sorting ascending and then reversing gives descending order, so any input order ends in
        // one fixed sequence and list equality in equals does not depend on input order.
        list.sort(PropositionalInterpretation::compareTo);
        Collections.reverse(list);


        this.minterms = list;
    }
    public PropositionalCanonicalDisjunctiveNF(PropositionalSignature signature, Set<PropositionalInterpretation> minterms) {
        for (PropositionalInterpretation interpretation : minterms
        ) {
            if (!signature.equals(interpretation.getSignature())) {
                throw new IncompatibleSignatureException();
            }
        }
        this.signature = signature;
        // A set already holds no duplicates, so only the sort is needed.
        ArrayList<PropositionalInterpretation> list = new ArrayList<>(minterms);
        list.sort(PropositionalInterpretation::compareTo);
        Collections.reverse(list);
        this.minterms = list;
    }
    public PropositionalCanonicalDisjunctiveNF(PropositionalSignature signature, PropositionalInterpretation... interpretations) {
        // Passing through a HashSet drops repeated interpretations before the set constructor
        // runs.
        this(signature, new HashSet<>(Arrays.asList(interpretations)));
    }

    /**
     * Returns the stored list itself, so changes to it bypass the sorting and signature checks.
     */
    public ArrayList<PropositionalInterpretation> getMinTerms() {
        return minterms;
    }

    public PropositionalSignature getSignature() {
        return signature;
    }

    @Override
    @Deprecated
    public PropositionalFormula copyFormula() {
        return null;
    }

    @Override
    public Set<PropositionalVariable> getVariables() {
        return new HashSet<>(signature.getVariables());
    }

    public PropositionalFormula toSyntacticFormula() throws IncompatibleSignatureException {
        // With no minterm, no interpretation satisfies the function, so the result is constant
        // false.
        if (minterms.isEmpty()) {
            return new PropositionalBottom();
        }
        ArrayList<ArrayList<Integer>> evaluationsTable = new ArrayList<>(minterms.size());
        for (PropositionalInterpretation minterm : minterms) {
            // Each row holds one 0 or 1 per signature variable in getVariables order, so column i
            // of every implicant later maps back to variables.get(i).
            ArrayList<Integer> eval = new ArrayList<>(signature.getVariables().size());
            Map<PropositionalVariable, Boolean> evaluation = minterm.getVariableEvaluation();
            for (PropositionalVariable variable : signature.getVariables()) {
                if (evaluation.get(variable)) {
                    eval.add(1);
                } else {
                    eval.add(0);
                }
            }
            evaluationsTable.add(eval);
        }
        HashSet<ArrayList<Integer>> primeImplicants = QMCAlgorithm.getPrimeImplicants(evaluationsTable);
        Map<ArrayList<Integer>, ArrayList<Boolean>> piChart = QMCAlgorithm.getPIChart(primeImplicants);
        HashSet<ArrayList<Integer>> finalImplicants = QMCAlgorithm.getFinalImplicants(piChart);
        List<PropositionalVariable> variables = signature.getVariables();
        HashSet<PropositionalFormula> implicants = new HashSet<>(finalImplicants.size());
        for (ArrayList<Integer> finalImplicant : finalImplicants) {
            HashSet<PropositionalFormula> set = new HashSet<>();
            // A row made only of -1 entries fixes no variable; when it is the sole final
            // implicant, the function is true everywhere and Top is returned. For example, over a
            // and b the row [-1,-1] gives Top.
            if (finalImplicants.size() == 1 && !finalImplicant.contains(1) && !finalImplicant.contains(0)) {

                return new PropositionalTop();
            }
            for (int i = 0; i < finalImplicant.size(); i++) {
                // -1 marks a variable the implicant leaves free, 1 gives the atom and 0 its
                // negation. Over [a,b], the row [1,-1] yields a conjunction holding only a, and
                // [0,1] yields not-a together with b.
                if (finalImplicant.get(i) != -1) {
                    if (finalImplicant.get(i) == 1) {
                        set.add(new PropositionalAtom(variables.get(i)));
                    } else {
                        set.add(new PropositionalNegation(new PropositionalAtom(variables.get(i))));
                    }
                }
            }
            // An all -1 row among several implicants leaves the set empty and is skipped, which
            // keeps empty conjunctions out of the disjunction.
            if (!set.isEmpty()) {
                implicants.add(new PropositionalConjunction(set));
            }
        }
        // Even a single implicant comes back wrapped in a one-member disjunction.
        return new PropositionalDisjunction(implicants);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PropositionalCanonicalDisjunctiveNF that = (PropositionalCanonicalDisjunctiveNF) o;
        // Both lists are in canonical order, so list equality means the same set of minterms.
        return signature.equals(that.signature) && minterms.equals(that.minterms);
    }

    @Override
    public int hashCode() {
        return Objects.hash(signature, minterms);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (PropositionalInterpretation interpretation : minterms) {
            stringBuilder.append(interpretation.toString());
            stringBuilder.append(" ; ");
        }
        // Removes the final ';' and the space before it, so "m1 ; m2 ; " becomes "m1 ; m2 " with
        // one trailing space; an empty form gives "".
        int index = stringBuilder.lastIndexOf(";");
        if (index >= 0) {
            stringBuilder.delete(index - 1, index + 1);
        }
        return stringBuilder.toString();
    }

    @Override
    public String toParsableString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (PropositionalInterpretation interpretation : minterms) {
            Map<PropositionalVariable, Boolean> evaluation = interpretation.getVariableEvaluation();
            // Each minterm is written as comma-separated literals in signature order, with a false
            // variable prefixed by '!'; a=true, b=false gives "a,!b".
            for (PropositionalVariable variable : signature.getVariables()) {
                if (evaluation.get(variable)) {
                    stringBuilder.append(variable.toString());
                    stringBuilder.append(",");
                } else {
                    stringBuilder.append("!").append(variable.toString());
                    stringBuilder.append(",");
                }
            }
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
            stringBuilder.append(" ; ");
        }
        // Only the last ';' is removed, so two minterms end as "a,!b ; !a,b  " with two trailing
        // spaces.
        int index = stringBuilder.lastIndexOf(";");
        if (index >= 0) {
            stringBuilder.deleteCharAt(index);
        }
        return stringBuilder.toString();
    }

    public int compareTo(PropositionalCanonicalDisjunctiveNF dnf) {
        if (this.equals(dnf)) return 0;
        // Forms with fewer minterms order first; equal counts are compared minterm by minterm.
        if (this.getMinTerms().size() < dnf.getMinTerms().size()) return -1;
        if (dnf.getMinTerms().size() < this.getMinTerms().size()) return 1;
        for (int i = 0; i < this.getMinTerms().size(); i++) {
            PropositionalInterpretation thisInterpretation = this.getMinTerms().get(i);
            PropositionalInterpretation otherInterpretation = dnf.getMinTerms().get(i);
            // The interpretation order is inverted here: a larger minterm at the first differing
            // position makes this form smaller. Only results of exactly 1 or -1 decide, and any
            // other value moves on to the next position.
            if (thisInterpretation.compareTo(otherInterpretation) == 1) {
                return -1;
            }
            if (thisInterpretation.compareTo(otherInterpretation) == -1) {
                return 1;
            }
        }
        return 0;
    }
}
