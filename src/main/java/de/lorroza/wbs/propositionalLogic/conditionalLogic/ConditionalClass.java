package de.lorroza.wbs.propositionalLogic.conditionalLogic;

/**
 * Enum used to classify Conditionals
 *
 */
public enum ConditionalClass {
    /**
     * Self-fulfilling conditional
     */
    SELF_FULFILLING,
    /**
     * Contradictory conditional
     */
    CONTRADICTORY,
    /**
     * Trivial conditional which is neither self-fulfilling nor contradictory
     */
    TRIVIAL,
    /**
     * The conditional is a normalform Conditional
     */
    NORMALFORM,
    /**
     * The conditional is a non-normalform Conditional
     */
    NON_NORMALFORM,
    /**
     * The conditional is a normalform conditional with a single world as consequent
     */
    SINGLE_CONSEQUENT_NF
}
