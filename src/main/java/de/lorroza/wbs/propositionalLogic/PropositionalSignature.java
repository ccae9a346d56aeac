package de.lorroza.wbs.propositionalLogic;

import de.lorroza.wbs.propositionalLogic.conditionalLogic.CanonicalConditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalClass;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.IConditional;
import de.lorroza.wbs.util.PowerSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class models a finite propositional signature.
 */
public class PropositionalSignature implements Serializable {

    /**
     * The signature consists of a list of propositional variables.
     */
    private final ArrayList<PropositionalVariable> variables;

    /**
     * Custom Constructor to create a PropositionalSignature from a List of propositional variables.
     * Creates a copy of the list of variables given.
     *
     * @param vars The variables the PropositionalSignature contains.
     */
    public PropositionalSignature(List<PropositionalVariable> vars) {
        // The list is copied, so later changes to the caller's list leave this signature
        // unchanged.
        variables = new ArrayList<>(vars);
    }

    /**
     * Custom Constructor to create a PropositionalSignature from existing PropositionalVariables.
     *
     * @param vars The PropositionalVariables that will build the set in this PropositionalSignature.
     */
    public PropositionalSignature(PropositionalVariable... vars) {
        // Variables keep the argument order and duplicates are not removed. Order matters because
        // equality compares the lists.
        ArrayList<PropositionalVariable> variableList = new ArrayList<>();
        Collections.addAll(variableList, vars);
        variables = variableList;
    }

    /**
     * Custom Constructor to create a PropositionalSignature from Strings of propositional variables.
     * Each String is used as identifier for a propositional variable.
     *
     * @param vars The Strings containing the identifiers of the PropositionalVariables
     *             that will build the set in this PropositionalSignature.
     */
    public PropositionalSignature(String... vars) {
        ArrayList<PropositionalVariable> variableList = new ArrayList<>();
        for (String var : vars) {
            variableList.add(new PropositionalVariable(var));
        }
        variables = variableList;
    }

    /**
     * Getter for the variables in the signature.
     *
     * @return A ArrayList of the variables in this signature.
     */
    public List<PropositionalVariable> getVariables() {
        // Returns the internal list itself. Changes made through it alter this signature, its
        // equality and its hash code.
        return variables;
    }

    /**
     * Construct the universe U_sigma of this signature.
     *
     * @return Universe of this signature.
     */
    public PropositionalUniverse getUniverse() {
        ArrayList<PropositionalInterpretation> interpretations = new ArrayList<>();
        // The universe holds one interpretation per subset of the variables, so 2^n of them. For
        // example, 3 variables give 8.
        Set<Set<PropositionalVariable>> variablePowerSet = PowerSet.construct(variables);
        for (Set<PropositionalVariable> variableSet : variablePowerSet) {
            interpretations.add(new PropositionalInterpretation(this, variableSet));
        }
        // Sorting by the interpretations' natural order fixes their positions regardless of the
        // power set's iteration order. Indexed access and list-based equality of universes depend
        // on this.
        Collections.sort(interpretations);
        return new PropositionalUniverse(this, interpretations);
    }

    /**
     * Retrieves a variable in the signature by it's identifier.
     *
     * @param identifier String value of the identifier. Example: "A".
     * @return The variable in the signature with the identifier.
     * @throws IncompatibleSignatureException If no variable in the signature has the identifier.
     */
    public PropositionalVariable getVariable(String identifier) throws IncompatibleSignatureException {
        // Linear search. If two variables share an identifier, the first in list order is
        // returned.
        for (PropositionalVariable variable : variables) {
            if (variable.getIdentifier().equals(identifier)) {
                return variable;
            }
        }
        throw new IncompatibleSignatureException();
    }

    /**
     * Checks if the formula uses only variables also declared in the signature.
     *
     * @param formula A PropositionalFormula
     * @return If the formula is compatible with the signature or not.
     */
    public Boolean sufficient(PropositionalFormula formula) {
        // A formula with no variables is always sufficient.
        Set<PropositionalVariable> formulaVariables = formula.getVariables();
        for (PropositionalVariable formulaVariable : formulaVariables) {
            if (!variables.contains(formulaVariable)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the conditional uses only variables also declared in the signature.
     *
     * @param conditional A IConditional
     * @return If the conditional is compatible with the signature or not.
     */
    public Boolean sufficient(IConditional conditional) {
        Set<PropositionalVariable> formulaVariables = conditional.getVariables();
        for (PropositionalVariable formulaVariable : formulaVariables) {
            if (!variables.contains(formulaVariable)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calculates size of the universe of this signature.
     *
     * @return 2^n, where n = |V_sigma|.
     */
    public Integer universeSize() {
        // For example, 3 variables give 2^3 = 8. From 31 variables on, the cast to int clamps the
        // result to Integer.MAX_VALUE.
        return (int) Math.pow(2, variables.size());
    }

    /**
     * Checks if the PropositionalFormula given is satisfiable on the universe of this signature.
     *
     * @param formula Valid PropositionalFormula, otherwise undefined behavior.
     * @return True, if there's a satisfying interpretation of the passed formula in this universe.
     * False, otherwise.
     * @throws IncompatibleSignatureException If the formula given has variables not present in the signature.
     */
    public boolean satisfiable(PropositionalFormula formula) throws IncompatibleSignatureException {
        // The universe is rebuilt on every call. Variables outside the signature are reported by
        // satisfies, not checked here in advance.
        PropositionalUniverse universe = getUniverse();

        for (PropositionalInterpretation interpretation : universe.getInterpretations()) {
            if (interpretation.satisfies(formula)) return true;
        }

        return false;
    }

    /**
     * Checks if two formulas are semantically equivalent over the universe W_{V_sigma}.
     *
     * @param f1 Any PropositionalFormula.
     * @param f2 Any other PropositionalFormula.
     * @return True, if f1 and f2 are semantically equivalent over this signature's universe, false otherwise.
     * @throws IncompatibleSignatureException If any of the formulas contains variable not declared in the signature.
     */
    public boolean semanticEquivalence(PropositionalFormula f1, PropositionalFormula f2)
            throws IncompatibleSignatureException {
        PropositionalUniverse universe = getUniverse();

        for (PropositionalInterpretation interpretation : universe.getInterpretations()) {
            // Stops at the first interpretation where the two truth values differ.
            if (interpretation.satisfies(f1) != interpretation.satisfies(f2)) return false;
        }

        return true;
    }

    /**
     * Generates all PropositionalCanonicalDisjunctiveNF over the PropositionalSignature.
     * Will be used to construct all Conditionals over the Signature.
     */
    public ArrayList<PropositionalCanonicalDisjunctiveNF> allFormulas() {
        // Each subset of the universe's interpretations becomes one canonical disjunctive normal
        // form, giving 2^(2^n) formulas. For example, 2 variables give 16, including the empty
        // one.
        Iterator<Set<PropositionalInterpretation>> powerSet = PowerSet.iterator(getUniverse().getInterpretations());
        ArrayList<PropositionalCanonicalDisjunctiveNF> allFormulas = new ArrayList<>();
        while (powerSet.hasNext()) {
            allFormulas.add(new PropositionalCanonicalDisjunctiveNF(this , powerSet.next()));
        }
        allFormulas.sort(PropositionalCanonicalDisjunctiveNF::compareTo);
        return allFormulas;
    }

    public ArrayList<Conditional> allConditionals() throws IncompatibleSignatureException {
        ArrayList<Conditional> conditionals = new ArrayList<>();
        ArrayList<CanonicalConditional> canonicalConditionals = allCanonicalConditionals();
        for (CanonicalConditional canonicalConditional:
                canonicalConditionals) {
            // Each canonical part is turned into a syntactic formula. Conditional's constructor
            // takes the consequent first, matching CanonicalConditional.
            PropositionalFormula consequent = canonicalConditional.getConsequent().toSyntacticFormula();
            PropositionalFormula antecedent = canonicalConditional.getAntecedent().toSyntacticFormula();
            conditionals.add(new Conditional(consequent, antecedent));
        }
        return conditionals;
    }

    public ArrayList<CanonicalConditional> allCanonicalConditionals() throws IncompatibleSignatureException {
        ArrayList<CanonicalConditional> canonicalConditionals = new ArrayList<>();
        List<PropositionalCanonicalDisjunctiveNF> allFormulas = allFormulas();
        // The outer formula is the consequent and the inner one the antecedent. Every ordered pair
        // is kept, including equal parts and empty formulas, so 2 variables give 16 * 16 = 256
        // conditionals.
        for (PropositionalCanonicalDisjunctiveNF b : allFormulas) {
            for (PropositionalCanonicalDisjunctiveNF a : allFormulas) {
                canonicalConditionals.add(new CanonicalConditional(b, a));
            }
        }
        return canonicalConditionals;
    }

    /**
     * The classes overlap. TRIVIAL is the union of SELF_FULFILLING and CONTRADICTORY, and
     * SINGLE_CONSEQUENT_NF is a subset of NORMALFORM. NON_NORMALFORM excludes trivial
     * conditionals, so one conditional can appear under several keys.
     */
    public Map<ConditionalClass, ArrayList<CanonicalConditional>> allConditionalBreakDown() throws IncompatibleSignatureException {
        Map<ConditionalClass, ArrayList<CanonicalConditional>> breakDown = new HashMap<>();
        List<CanonicalConditional> allConditionals = allCanonicalConditionals();

        List<CanonicalConditional> sfconditionals = allConditionals.stream().filter(CanonicalConditional::isSelfFulfilling).collect(Collectors.toList());
        breakDown.put(ConditionalClass.SELF_FULFILLING, (ArrayList<CanonicalConditional>) sfconditionals);

        List<CanonicalConditional> contconditionals = allConditionals.stream().filter(CanonicalConditional::isContradictory).collect(Collectors.toList());
        breakDown.put(ConditionalClass.CONTRADICTORY, (ArrayList<CanonicalConditional>) contconditionals);

        List<CanonicalConditional> trivialconditionals = allConditionals.stream().filter(cond -> cond.isContradictory() || cond.isSelfFulfilling()).collect(Collectors.toList());
        breakDown.put(ConditionalClass.TRIVIAL, (ArrayList<CanonicalConditional>) trivialconditionals);

        List<CanonicalConditional> nfconditionals = allConditionals.stream().filter(CanonicalConditional::isInNormalForm).collect(Collectors.toList());
        breakDown.put(ConditionalClass.NORMALFORM, (ArrayList<CanonicalConditional>) nfconditionals);

        List<CanonicalConditional> nonnfconditionals = allConditionals.stream().filter(cond -> !cond.isInNormalForm() && !cond.isTrivial()).collect(Collectors.toList());
        breakDown.put(ConditionalClass.NON_NORMALFORM, (ArrayList<CanonicalConditional>) nonnfconditionals);

        List<CanonicalConditional> snfconditionals = allConditionals.stream().filter(CanonicalConditional::isInSingleConclusionNF).collect(Collectors.toList());
        breakDown.put(ConditionalClass.SINGLE_CONSEQUENT_NF, (ArrayList<CanonicalConditional>) snfconditionals);

        return breakDown;
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        for (PropositionalVariable v : variables) {
            string.append(v.toString());
            string.append(",");
        }
        // The guard keeps an empty signature from failing when the trailing comma is removed.
        if (string.length() > 0) {
            string.deleteCharAt(string.lastIndexOf(","));
        }
        return string.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PropositionalSignature signature = (PropositionalSignature) o;
        // Equality depends on variable order, so "A","B" and "B","A" are different signatures.
        return getVariables().equals(signature.getVariables());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getVariables());
    }
}
