package de.lorroza.wbs.propositionalLogic;

import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalIndicatorValue;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Represents an interpretation for a specified signature.
 */
public class PropositionalInterpretation implements Comparable<PropositionalInterpretation>, Serializable {

    /**
     * The underlying signature.
     */
    private PropositionalSignature signature;

    /**
     * The map assigning a truth value to each variable.
     */
    private Map<PropositionalVariable, Boolean> variableEvaluation;

    /**
     * Returns a new propositional interpretation instance.
     *
     * @param signature          underlying signature
     * @param variableEvaluation map assigning a truth value to each variable
     * @throws IncompatibleSignatureException if the map lacks a variable of the signature
     */
    public PropositionalInterpretation(PropositionalSignature signature, Map<PropositionalVariable, Boolean> variableEvaluation) throws IncompatibleSignatureException {
        // The map must cover every signature variable, but extra keys are accepted. The map is
        // stored without a copy, so later changes by the caller show up here.
        this.signature = signature;
        for (PropositionalVariable variable : this.signature.getVariables()) {
            if (!variableEvaluation.keySet().contains(variable)) {
                throw new IncompatibleSignatureException();
            }
        }
        this.variableEvaluation = variableEvaluation;
    }

    /**
     * Returns a new propositional interpretation instance.
     *
     * @param signature             underlying signature
     * @param propositionalVariable variable, which will be interpreted to true
     */
    public PropositionalInterpretation(PropositionalSignature signature, PropositionalVariable... propositionalVariable) {
        // Duplicate variables are ignored, and so are variables outside the signature. For
        // example, signature {A, B} with argument A gives A true and B false.
        this(signature, new HashSet(Arrays.asList(propositionalVariable)));
    }

    /**
     * Returns a new propositional interpretation instance.
     *
     * @param signature            underlying signature
     * @param propositionalVariableSet set of variables, which will be interpreted to true
     */
    public PropositionalInterpretation(PropositionalSignature signature, Set<PropositionalVariable> propositionalVariableSet) {
        this.signature = signature;
        HashMap<PropositionalVariable, Boolean> variableEvaluationTemp = new HashMap<PropositionalVariable, Boolean>();
        // The map is built from the signature alone, so every signature variable gets a value and
        // nothing else is stored.
        for (PropositionalVariable variable : this.signature.getVariables()) {
            if (propositionalVariableSet.contains(variable)) {
                variableEvaluationTemp.put(variable, true);
            } else {
                variableEvaluationTemp.put(variable, false);
            }
        }
        this.variableEvaluation = variableEvaluationTemp;
    }

    /**
     * Returns the signature of this interpretation.
     *
     * @return signature of this interpretation
     */
    public PropositionalSignature getSignature() {
        return this.signature;
    }

    /**
     * Returns the variable evaluation map of this interpretation.
     * <p>
     * NOTE: Internal method - please do not use.
     *
     * @return variable evaluation map of this interpretation
     */
    Map<PropositionalVariable, Boolean> getVariableEvaluation() {
        return this.variableEvaluation;
    }

    /**
     * Returns if the interpretation is a model of the propositional formula.
     *
     * @param formula propositional formula to be evaluated
     * @return true if the interpretation is a model of the given formula
     * @throws IllegalArgumentException     if the given formula is invalid
     * @throws IncompatibleSignatureException if the given formula is incompatible with the signature of this interpretation
     */
    public Boolean satisfies(PropositionalFormula formula) throws IllegalArgumentException, IncompatibleSignatureException {
        // The signature check runs before any evaluation, so even top fails on a formula with
        // foreign variables.
        if (this.sufficient(formula)) {
            if (formula instanceof PropositionalTop) {
                return true;
            } else if (formula instanceof PropositionalBottom) {
                return false;
            } else if (formula instanceof PropositionalCanonicalDisjunctiveNF) {
                // Membership relies on equals and hashCode of this class.
                return ((PropositionalCanonicalDisjunctiveNF) formula).getMinTerms().contains(this);
            } else if (formula instanceof PropositionalAtom) {
                return this.variableEvaluation.get(((PropositionalAtom) formula).getVariable());
            } else if (formula instanceof PropositionalNegation) {
                return !this.satisfies(((PropositionalNegation) formula).getFormula());
            } else if (formula instanceof PropositionalConjunction) {
                // An empty conjunction evaluates to true, and an empty disjunction to false.
                for (PropositionalFormula propositionalFormula : ((PropositionalConjunction) formula).getFormulas()) {
                    if (!this.satisfies(propositionalFormula)) {
                        return false;
                    }
                }
                return true;
            } else if (formula instanceof PropositionalDisjunction) {
                for (PropositionalFormula propositionalFormula : ((PropositionalDisjunction) formula).getFormulas()) {
                    if (this.satisfies(propositionalFormula)) {
                        return true;
                    }
                }
                return false;
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IncompatibleSignatureException();
        }

    }

    /**
     * Returns if this interpretation contains an evaluation for every {@link PropositionalVariable}
     * of the passed formula.
     * <p>
     * Notice: It does not necessary mean that this interpretations signature represents the formula!
     * If there is a variable in the signature, which does not appear in the formula, it is still
     * possible the formula can not be represented.
     *
     * @param formula the formula to be checked
     * @return true if this interpretation contains an evaluation for every {@link PropositionalVariable}
     * * of the passed formula
     */
    public Boolean sufficient(PropositionalFormula formula) {
        Set<PropositionalVariable> formulaVariables = formula.getVariables();
        for (PropositionalVariable formulaVariable : formulaVariables) {
            if (!this.signature.getVariables().contains(formulaVariable)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns if the signature of this interpretation contains the passed {@link PropositionalVariable}.
     *
     * @param variable for comparison
     * @return true if this interpretation has an evaluation for passed variable
     */
    public Boolean hasVariableEvaluationFor(PropositionalVariable variable) {
        return this.signature.getVariables().contains(variable);
    }

    /**
     * Returns the interpretation as a signature based string.
     * e.g.:
     * [0,1]
     *
     * @return the string representation
     */
    public String toPrologString() {
        StringBuilder result = new StringBuilder();
        result.append("[");
        result.append(this.toString());
        result.append("]");
        return result.toString();
    }

    /**
     * Returns a set of all {@link PropositionalVariable} which evaluate to true in this interpretation.
     *
     * @return a set of all {@link PropositionalVariable} which evaluate to true in this interpretation
     */
    public Set<PropositionalVariable> getPositiveVariables() {
        HashSet<PropositionalVariable> variables = new HashSet<>();
        // This iterates the map rather than the signature, so extra keys passed to the map
        // constructor can appear in the result.
        for (PropositionalVariable variable : this.getVariableEvaluation().keySet()) {
            if (this.getVariableEvaluation().get(variable)) {
                variables.add(variable);
            }
        }
        return variables;
    }

    /**
     * Returns the conjunction of all variables, each as positive or negated literal
     * according to this interpretation.
     *
     * @return the complete conjunction of this interpretation
     */
    public PropositionalFormula completeConjunction() throws IncompatibleSignatureException {
        // Starting from top keeps top as one conjunct of the result. An empty map yields plain
        // top.
        PropositionalFormula conjunction = new PropositionalTop();
        for(PropositionalVariable variable : this.getVariableEvaluation().keySet()){
            if(this.getVariableEvaluation().get(variable)){
                conjunction = conjunction.and(new PropositionalAtom(variable));
            } else {
                conjunction = conjunction.and(new PropositionalAtom(variable).neg());
            }
        }
        return conjunction;
    }


    /**
     * Returns the conditional structure of a given {@link ConditionalKnowledgeBase} w.r.t. this interpretation.
     *
     * @return the conditional structure
     */
    public ConditionalIndicatorValue[] conditionalStructure(ConditionalKnowledgeBase conditionalKnowledgeBase) throws IncompatibleSignatureException {
        ConditionalIndicatorValue[] conditionalStructure = new ConditionalIndicatorValue[conditionalKnowledgeBase.getConditionals().size()];
        ArrayList<Conditional> conditionals = conditionalKnowledgeBase.getConditionals();
        // Index i of the result belongs to the conditional at index i of the knowledge base.
        for (int i = 0; i < conditionalKnowledgeBase.getConditionals().size(); i++) {
            conditionalStructure[i] = conditionals.get(i).conditionalIndicatorFunction(this);
        }
        return conditionalStructure;
    }

    /**
     * Returns the interpretation as a signature based string.
     * e.g.:
     * 0,1
     *
     * @return the signature based string
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Values appear in signature order, for example 1,0 for A true and B false. An empty
        // signature leaves no comma to delete and gives the empty string.
        for (PropositionalVariable variable : signature.getVariables()) {
            if (variableEvaluation.get(variable)) {
                result.append("1");
                result.append(",");
            } else {
                result.append("0");
                result.append(",");
            }
        }
        if (result.length() > 0) {
            result.deleteCharAt(result.lastIndexOf(","));
        }
        return result.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PropositionalInterpretation)) return false;
        PropositionalInterpretation that = (PropositionalInterpretation) o;
        if (!this.signature.equals((that.getSignature()))) {
            return false;
        }
        // Only signature variables are compared; extra map keys are ignored.
        for (PropositionalVariable variable : this.signature.getVariables()) {
            if (!Objects.equals(this.variableEvaluation.get(variable), that.getVariableEvaluation().get(variable))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Like equals, only signature variables count: this is the map's hash code without extra keys.
        int evaluationHash = 0;
        for (PropositionalVariable variable : this.signature.getVariables()) {
            evaluationHash += Objects.hashCode(variable) ^ Objects.hashCode(this.variableEvaluation.get(variable));
        }
        return Objects.hash(signature, evaluationHash);
    }

    @Override
    public int compareTo(PropositionalInterpretation o) {
        // The printed values are read as a binary number with the first signature variable most
        // significant. For example, 1,0,1 becomes 5. More than 31 variables overflow int and
        // parseInt throws. Signatures are not compared. The leading 0 keeps an empty signature's
        // empty string a number.
        String thisBinaryString = "0" + this.toString().replace(",", "");
        String otherBinaryString = "0" + o.toString().replace(",", "");
        Integer thisInteger = Integer.parseInt(thisBinaryString, 2);
        Integer otherInteger = Integer.parseInt(otherBinaryString, 2);
        if (thisInteger > otherInteger) {
            return 1;
        } else if (thisInteger < otherInteger) {
            return -1;
        } else {
            return 0;
        }
    }
}
