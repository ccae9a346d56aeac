/*
 * Unchecked exception signalling an interpretation whose signature differs from the expected one.
 */
package de.lorroza.wbs.propositionalLogic;

public class IncompatibleSignatureException extends RuntimeException {}
