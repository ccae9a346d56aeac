package de.lorroza.wbs.infocf.inference;

/**
 * Selects how inferences are drawn over a set of ranking functions. KBGrouper passes it to
 * RankedInferenceRelation.
 */
public enum InferenceMode {
    /**
     * inferences will be drawn skeptically, i.e., |= alpha, iff beta will be
     * drawn from all minimal models of alpha
     */
    SKEPTICAL,

    /**
     * inferences will be drawn weakly skeptically, i.e., |= alpha, iff beta will
     * be drawn from one minimal model of alpha
     */
    WEAKLY_SKEPTICAL,

    /**
     * inferences will be drawn credulously, i.e., |= alpha, iff a minimal model
     * of alpha has an ordinal conditional function accepting beta
     */
    CREDULOUS;
}
