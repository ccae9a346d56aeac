/*
 * Declares what a conditional offers: its antecedent, consequent and variables, a three-valued
 * indicator and its inverse, form tests, equivalence checks, and conversion to a canonical
 * conditional or to Prolog text.
 */
package de.lorroza.wbs.propositionalLogic.conditionalLogic;

import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalFormula;
import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.PropositionalVariable;

import java.util.ArrayList;
import java.util.Set;

public interface IConditional {
    Set<PropositionalVariable> getVariables();
    ConditionalIndicatorValue conditionalIndicatorFunction(PropositionalInterpretation interpretation) throws IncompatibleSignatureException;
    /**
     * Lists the interpretations of the given signature on which the indicator yields the given
     * value.
     */
    ArrayList<PropositionalInterpretation> inverseConditionalIndicator(PropositionalSignature signature, ConditionalIndicatorValue conditionalIndicatorValue) throws IncompatibleSignatureException;
    PropositionalFormula getAntecedent();
    PropositionalFormula getConsequent();
    Boolean isInCanonical();
    Boolean isInNormalForm();
    /**
     * Both equivalence checks take the signature over which the two conditionals are compared.
     */
    boolean semanticalEquivalence(IConditional conditional, PropositionalSignature signature);
    boolean conditionalEquivalence(IConditional conditional, PropositionalSignature signature);
    CanonicalConditional normalize(PropositionalSignature newSignature) throws IncompatibleSignatureException;
    String toPrologString(PropositionalSignature signature) throws IncompatibleSignatureException;
}
