package de.lorroza.wbs.propositionalLogic.conditionalLogic;

/**
 * Enum used to parse the result of a conditional indicator function
 *
 */
public enum ConditionalIndicatorValue {
    /**
     * Value representing true when the conditional indicator function evaluates to a value
     */
    VERIFIED,
    /**
     * Value representing false when the conditional indicator function evaluates to a value
     */
    FALSIFIED,
    /**
     * Value representing the return of the conditional indicator function when it is unable to evaluate
     */
    NOT_APPLICABLE
}
