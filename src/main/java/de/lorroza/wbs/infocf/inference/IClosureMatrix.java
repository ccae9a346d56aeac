package de.lorroza.wbs.infocf.inference;

import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.CanonicalConditional;

/**
 * Lookup view of a computed closure: whether a canonical conditional is accepted by the underlying
 * knowledge base.
 */
public interface IClosureMatrix {

    PropositionalSignature getSignature();

    /**
     * Queries if the propositional conditional c is accepted by the knowledge
     * base
     *
     * @param c Conditional to lookup in knowledge base represented by this
     *          closure
     * @return Does the underlying knowledge base of this ClosureMatrix entail
     * conditional c
     */

    boolean contains(CanonicalConditional c)
            throws IncompatibleSignatureException, UnsupportedPropositionalFormulaTypeException;
}
