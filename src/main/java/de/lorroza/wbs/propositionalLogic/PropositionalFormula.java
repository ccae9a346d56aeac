package de.lorroza.wbs.propositionalLogic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This abstract class represents a propositional formula.
 */
public abstract class PropositionalFormula implements Serializable {

    /**
     * Changing this value makes instances serialized under the current value fail to deserialize.
     */
    private static final long serialVersionUID = 72463284408801631L;

    /***
     * Returns the conjunction of two propositional formulas.
     * If neither formula is in CDNF, the conjunction is built on the syntactical representation.
     * If at least one formula is in CDNF, both are normalized to the signature of the CDNF formula
     * and the intersection of their min terms is returned.
     * @param formula the propositional formula to be conjoined with this formula
     * @return Returns the conjunction of the two formulas.
     * @throws IncompatibleSignatureException if at least one of the given formulas is out of the signature.
     */
    public PropositionalFormula and(PropositionalFormula formula) throws IncompatibleSignatureException {
        // The canonical form wins as soon as either side has it, and the result uses that side's
        // signature. If both sides are canonical, normalize re-expresses the argument over this
        // formula's signature.
        if (this instanceof PropositionalCanonicalDisjunctiveNF || formula instanceof PropositionalCanonicalDisjunctiveNF) {
            PropositionalCanonicalDisjunctiveNF formula1;
            PropositionalCanonicalDisjunctiveNF formula2;
            if (this instanceof PropositionalCanonicalDisjunctiveNF) {
                formula1 = (PropositionalCanonicalDisjunctiveNF) this;
                formula2 = formula.normalize(formula1.getSignature());
            } else {
                formula1 = this.normalize(((PropositionalCanonicalDisjunctiveNF) formula).getSignature());
                formula2 = (PropositionalCanonicalDisjunctiveNF) formula;
            }
            // The min terms are copied into fresh sets so that retainAll below never shrinks the
            // operands' own min-term collections.
            HashSet<PropositionalInterpretation> thisMinTerms = new HashSet<>();
            thisMinTerms.addAll(formula1.getMinTerms());
            HashSet<PropositionalInterpretation> otherMinTerms = new HashSet<>();
            otherMinTerms.addAll(formula2.getMinTerms());
            thisMinTerms.retainAll(otherMinTerms);
            return new PropositionalCanonicalDisjunctiveNF(formula1.getSignature(), thisMinTerms);
        }
        else if (formula instanceof PropositionalConjunction && this instanceof PropositionalConjunction) {
            // Nested conjunctions are flattened one level. Because a set is used, duplicate
            // conjuncts collapse: a conjunction with itself holds one member, and member order is
            // not kept.
            HashSet<PropositionalFormula> formulaSet = new HashSet<>();
            formulaSet.addAll(((PropositionalConjunction) this).getFormulas());
            formulaSet.addAll(((PropositionalConjunction) formula).getFormulas());
            return new PropositionalConjunction(formulaSet);
        } else if (formula instanceof PropositionalConjunction) {
            // The set is a new copy, so adding this formula does not touch the argument's conjunct
            // set.
            HashSet<PropositionalFormula> formulaSet = new HashSet<>(((PropositionalConjunction) formula).getFormulas());
            formulaSet.add(this);
            return new PropositionalConjunction(formulaSet);
        } else if (this instanceof PropositionalConjunction) {
            HashSet<PropositionalFormula> formulaSet = new HashSet<>(((PropositionalConjunction) this).getFormulas());
            formulaSet.add(formula);
            return new PropositionalConjunction(formulaSet);
        } else {
            // Neither side is a conjunction, so a new two-member conjunction is built. Top or
            // bottom is kept as an ordinary member here and is not simplified away.
            HashSet<PropositionalFormula> formulaSet = new HashSet<>();
            formulaSet.add(this);
            formulaSet.add(formula);
            return new PropositionalConjunction(formulaSet);
        }
    }

    /***
     * Returns the disjunction of two propositional formulas.
     * If neither formula is in CDNF, the disjunction is built on the syntactical representation.
     * If at least one formula is in CDNF, both are normalized to the signature of the CDNF formula
     * and the union of their min terms is returned.
     * @param formula the propositional formula to be disjoined with this formula
     * @return Returns the disjunction of the two formulas.
     * @throws IncompatibleSignatureException if at least one of the given formulas is out of the signature.
     */
    public PropositionalFormula or(PropositionalFormula formula) throws IncompatibleSignatureException {
        // This mirrors and(), with the min terms united instead of intersected.
        if (this instanceof PropositionalCanonicalDisjunctiveNF || formula instanceof PropositionalCanonicalDisjunctiveNF) {
            PropositionalCanonicalDisjunctiveNF formula1;
            PropositionalCanonicalDisjunctiveNF formula2;
            if (this instanceof PropositionalCanonicalDisjunctiveNF) {
                formula1 = (PropositionalCanonicalDisjunctiveNF) this;
                formula2 = formula.normalize(formula1.getSignature());
            } else {
                formula1 = this.normalize(((PropositionalCanonicalDisjunctiveNF) formula).getSignature());
                formula2 = (PropositionalCanonicalDisjunctiveNF) formula;
            }
            HashSet<PropositionalInterpretation> thisMinTerms = new HashSet<>();
            thisMinTerms.addAll(formula1.getMinTerms());
            HashSet<PropositionalInterpretation> otherMinTerms = new HashSet<>();
            otherMinTerms.addAll(formula2.getMinTerms());
            thisMinTerms.addAll(otherMinTerms);
            return new PropositionalCanonicalDisjunctiveNF(formula1.getSignature(), thisMinTerms);
        }
        else if (formula instanceof PropositionalDisjunction && this instanceof PropositionalDisjunction) {
            // Disjunctions are flattened one level, and duplicate disjuncts collapse in the set.
            HashSet<PropositionalFormula> formulaSet = new HashSet<>();
            formulaSet.addAll(((PropositionalDisjunction) this).getFormulas());
            formulaSet.addAll(((PropositionalDisjunction) formula).getFormulas());
            return new PropositionalDisjunction(formulaSet);
        } else if (formula instanceof PropositionalDisjunction) {
            HashSet<PropositionalFormula> formulaSet = new HashSet<>(((PropositionalDisjunction) formula).getFormulas());
            formulaSet.add(this);
            return new PropositionalDisjunction(formulaSet);
        } else if (this instanceof PropositionalDisjunction) {
            HashSet<PropositionalFormula> formulaSet = new HashSet<>(((PropositionalDisjunction) this).getFormulas());
            formulaSet.add(formula);
            return new PropositionalDisjunction(formulaSet);
        } else {
            HashSet<PropositionalFormula> formulas = new HashSet<>();
            formulas.add(this);
            formulas.add(formula);
            return new PropositionalDisjunction(formulas);
        }
    }

    /***
     * Returns the negation of this propositional formula.
     * Top and bottom are swapped, a formula in CDNF gets the complementary min terms,
     * every other formula gets wrapped in a negation.
     * @return Returns the negation of this formula.
     */
    public PropositionalFormula neg() throws IncompatibleSignatureException {
        if (this instanceof PropositionalTop) {
            return new PropositionalBottom();
        } else if (this instanceof PropositionalBottom) {
            return new PropositionalTop();
        } else if (this instanceof PropositionalCanonicalDisjunctiveNF) {
            PropositionalSignature signature = ((PropositionalCanonicalDisjunctiveNF) this).getSignature();
            PropositionalUniverse universe = signature.getUniverse();
            ArrayList<PropositionalInterpretation> minterms = new ArrayList<>();
            for (PropositionalInterpretation interpretation : universe) {
                if (!interpretation.satisfies(this)) {
                    minterms.add(interpretation);
                }
            }
            return new PropositionalCanonicalDisjunctiveNF(signature, minterms);
        } else {
            return new PropositionalNegation(this);
        }
    }


    /**
     * Returns the instance of a normalized propositional formula based on the respective signature.
     *
     * @param signature the respective signature
     * @return the normalized formula instance
     * @throws IncompatibleSignatureException if the signature is insufficient
     */
    public PropositionalCanonicalDisjunctiveNF normalize(PropositionalSignature signature) throws IncompatibleSignatureException {
        // The signature check comes before the canonical-form shortcut. A canonical formula is
        // returned as it is when it has the requested signature, and is otherwise re-expressed
        // over that signature through its syntactic form.
        if (!signature.sufficient(this)) {
            throw new IncompatibleSignatureException();
        }
        if (this instanceof PropositionalCanonicalDisjunctiveNF) {
            PropositionalCanonicalDisjunctiveNF canonical = (PropositionalCanonicalDisjunctiveNF) this;
            return canonical.getSignature().equals(signature) ? canonical : canonical.toSyntacticFormula().normalize(signature);
        } else {
            // The min terms are the satisfying interpretations. For example, A and B over the
            // signature {A, B} yields exactly the one interpretation with both variables true.
            PropositionalUniverse universe = signature.getUniverse();
            ArrayList<PropositionalInterpretation> minterms = new ArrayList<>();
            for (PropositionalInterpretation interpretation : universe) {
                if (interpretation.satisfies(this)) {
                    minterms.add(interpretation);
                }
            }
            return new PropositionalCanonicalDisjunctiveNF(signature, minterms);
        }
    }

    /**
     * Returns the propositional formula as a signature based string.
     * Each implicant is written as a list with one entry per signature variable:
     * 1 for a positive, 0 for a negated and _ for an irrelevant variable.
     * Top and bottom are written as ['top'] and ['bot'].
     *
     * @param signature the signature to get represented by
     * @return the string representation
     * @throws IncompatibleSignatureException if the signature is insufficient or the formula can not be represented.
     */
    public String toPrologString(PropositionalSignature signature) throws IncompatibleSignatureException {
        // TOP
        if (this instanceof PropositionalTop) {
            // Top and bottom return before the signature check, so they never throw, whatever the
            // signature.
            return "['top']";
        }
        // BOTTOM
        else if (this instanceof PropositionalBottom) {
            return "['bot']";
        }
        // every other formula
        else {
            // Signature check
            if (!signature.sufficient(this)) {
                throw new IncompatibleSignatureException();
            }
            // Min terms generation
            PropositionalCanonicalDisjunctiveNF disjunctiveNF = this.normalize(signature);
            // After normalization, a tautology or contradiction can come back as top or bottom.
            // Both cases are handled before the casts below.
            PropositionalFormula syntactic = disjunctiveNF.toSyntacticFormula();
            // BOTTOM
            if (syntactic instanceof PropositionalBottom) {
                return "['bot']";
            } else if (syntactic instanceof PropositionalTop) {
                return "['top']";
            } else {
                StringBuilder result = new StringBuilder();
                result.append("[");

                // ((A && B && C) || (A && !B && !C) || (A && B && !C)) -> three implicants are expected
                Set<PropositionalFormula> implicants = ((PropositionalDisjunction) syntactic).getFormulas();
                for (PropositionalFormula implicant : implicants) {
                    result.append("[");
                    // A && B && C -> three atoms are expected
                    Set<PropositionalFormula> atoms = ((PropositionalConjunction) implicant).getFormulas();
                    // There is one entry per signature variable, in signature order. For example,
                    // over A, B, C the implicant A and not C is written as [1,_,0].
                    for (PropositionalVariable variable : signature.getVariables()) {
                        PropositionalAtom atom = new PropositionalAtom(variable);
                        PropositionalNegation negation = new PropositionalNegation(atom);
                        boolean containsNeg = false;
                        for (PropositionalFormula conjunct : atoms) {
                            if (negation.equals(conjunct)) {
                                containsNeg = true;
                                break;
                            }
                        }
                        // if the variable is included it is positively evaluated
                        if (atoms.contains(atom)) {
                            result.append("1");
                        }
                        // if the negated variable is included it is negatively evaluated
                        else if (containsNeg) {
                            result.append("0");
                        }
                        // variable not included -> variable is irrelevant
                        else {
                            result.append("_");
                        }
                        result.append(",");
                    }
                    // This removes the trailing comma of the implicant. With no signature
                    // variables there is no comma in the implicant, and the call fails.
                    result.deleteCharAt(result.lastIndexOf(","));
                    result.append("],");
                }
                result.deleteCharAt(result.lastIndexOf(","));
                result.append("]");
                return result.toString();
            }
        }
    }

    /**
     * Returns if this formula is a literal, which means an atom with a potential negation.
     *
     * @return if this formula is a literal
     */
    public boolean isLiteral() {
        // Only a single negation counts here: the double negation of an atom is not a literal.
        return this instanceof PropositionalAtom || (this instanceof PropositionalNegation && ((PropositionalNegation) this).getFormula() instanceof PropositionalAtom);
    }

    /**
     * Returns if this formula is semantically equivalent to the passed formula.
     *
     * @param other     the formula to be compared
     * @param signature the signature determining the universe for the semantic evaluation
     * @return if the formulas are semantically equivalent
     */
    public boolean isSemanticallyEquivalent(PropositionalFormula other, PropositionalSignature signature) {
        return signature.semanticEquivalence(this, other);
    }

    /**
     * Returns if this formula is syntactically equal to the passed object.
     *
     * @param obj the object to be compared
     * @return if the object and the respective formula  are syntactically equal
     */
    public boolean isSyntacticallyEqual(Object obj) {
        if (this == obj) return true;
        // Formulas of different runtime classes are never syntactically equal, even when they are
        // semantically equivalent.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (obj instanceof PropositionalBottom && this instanceof PropositionalBottom) {
            return true;
        } else if (obj instanceof PropositionalTop && this instanceof PropositionalTop) {
            return true;
        } else if (obj instanceof PropositionalAtom && this instanceof PropositionalAtom) {
            // Atoms are compared by their printed form.
            return this.toString().equals(obj.toString());
        } else if (obj instanceof PropositionalNegation && this instanceof PropositionalNegation) {
            return (((PropositionalNegation) this).getFormula()).isSyntacticallyEqual(((PropositionalNegation) obj).getFormula());
        } else if (obj instanceof PropositionalCanonicalDisjunctiveNF && this instanceof PropositionalCanonicalDisjunctiveNF) {
            PropositionalCanonicalDisjunctiveNF formula1 = (PropositionalCanonicalDisjunctiveNF) this;
            PropositionalCanonicalDisjunctiveNF formula2 = (PropositionalCanonicalDisjunctiveNF) obj;
            // Canonical forms match only when both the min terms and the signature are equal.
            return formula1.getMinTerms().equals(formula2.getMinTerms()) &&
                    formula1.getSignature().equals(formula2.getSignature());
        } else if (obj instanceof PropositionalConjunction && this instanceof PropositionalConjunction) {
            PropositionalConjunction conjunction1 = (PropositionalConjunction) this;
            PropositionalConjunction conjunction2 = (PropositionalConjunction) obj;
            Set<PropositionalFormula> formulas1 = conjunction1.getFormulas();
            Set<PropositionalFormula> formulas2 = conjunction2.getFormulas();
            for (PropositionalFormula formula1 : formulas1) {
                boolean contained = false;
                for (PropositionalFormula formula2 : formulas2) {
                    if (formula1.isSyntacticallyEqual(formula2)) {
                        contained = true;
                        break;
                    }
                }
                if (!contained) {
                    return false;
                }
            }
            // and the other way round, so that a conjunction with more members is not equal
            return formulas2.stream().allMatch(formula2 -> formulas1.stream().anyMatch(formula2::isSyntacticallyEqual));
        } else if (obj instanceof PropositionalDisjunction && this instanceof PropositionalDisjunction) {
            PropositionalDisjunction disjunction1 = (PropositionalDisjunction) this;
            PropositionalDisjunction disjunction2 = (PropositionalDisjunction) obj;
            Set<PropositionalFormula> formulas1 = disjunction1.getFormulas();
            Set<PropositionalFormula> formulas2 = disjunction2.getFormulas();
            for (PropositionalFormula formula1 : formulas1) {
                boolean contained = false;
                for (PropositionalFormula formula2 : formulas2) {
                    if (formula1.isSyntacticallyEqual(formula2)) {
                        contained = true;
                        break;
                    }
                }
                if (!contained) {
                    return false;
                }
            }
            // and the other way round, so that a disjunction with more members is not equal
            return formulas2.stream().allMatch(formula2 -> formulas1.stream().anyMatch(formula2::isSyntacticallyEqual));
        }
        return false;
    }

    /**
     * Returns a copy of this formula.
     *
     * @return a copy of this formula
     */
    @Deprecated()
    public abstract PropositionalFormula copyFormula();

    /**
     * Returns the variables occurring in this formula.
     *
     * @return the variables occurring in this formula
     */
    public abstract Set<PropositionalVariable> getVariables();

    /**
     * Returns a parsable string representing this propositional formula.
     *
     * @return a parsable string representing this propositional formula
     */
    public String toParsableString() {
        // By default the parsable form is just toString, so each subclass's toString must produce
        // parser input.
        return this.toString();
    }
}
