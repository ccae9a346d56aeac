/*
 * Unchecked exception that ClosureMatrix throws when a decided entry would change value.
 */
package de.lorroza.wbs.infocf.inference;

@SuppressWarnings("serial")
public class ClosureMatrixAccessException extends RuntimeException {

}
