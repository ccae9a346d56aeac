package de.lorroza.wbs.infocf.inference;

/**
 * Thrown if a propositional formula is of a type that cannot be encoded.
 */
public class UnsupportedPropositionalFormulaTypeException
		extends Exception {

}
