/*
 * Checked exception with no state; callers tell it apart only by type.
 */
package de.lorroza.wbs.infocf.inference.systemW.exceptions;

public class IllegalFormatException extends Exception {
}
