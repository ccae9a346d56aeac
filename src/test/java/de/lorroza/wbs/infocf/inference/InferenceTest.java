/*
 * Checks inference over the birds base in several ways: system Z ranks and answers, system P over
 * all ranking models, and the c-representations of each kind up to a maximal impact of 3. It also
 * covers the failures when no c-representation exists. For every inference mode, answers computed
 * through Prolog must match those computed from an explicit ranking function set.
 */
package de.lorroza.wbs.infocf.inference;

import static de.lorroza.wbs.Samples.conditional;
import static de.lorroza.wbs.Samples.kb;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorroza.wbs.Samples;
import de.lorroza.wbs.infocf.ocf.CRepresentation;
import de.lorroza.wbs.infocf.ocf.ModelSetKind;
import de.lorroza.wbs.infocf.ocf.RankingFunction;
import de.lorroza.wbs.infocf.ocf.RankingFunctionSet;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class InferenceTest {

    private final ConditionalKnowledgeBase kb = kb(Samples.KB);
    /**
     * The queries in order are (f|b), (!f|p), (f|p,b) and (b|p). The boolean arrays below follow
     * this order, so the third, (f|p,b), is the one rejected.
     */
    private final ArrayList<Conditional> queries = new ArrayList<>(ConditionalKnowledgeBaseParser.parseConditionalQueryList(Samples.QUERIES));

    /**
     * Vectors go into a set, so the order in which functions come out does not matter. The cast
     * fails for any function that is not a CRepresentation, so this is only used with
     * c-representation kinds.
     */
    private static Set<List<Integer>> impactVectors(RankingFunctionSet set) {
        Set<List<Integer>> vectors = new HashSet<>();
        for (RankingFunction function : set) {
            vectors.add(((CRepresentation) function).getImpactVector());
        }
        return vectors;
    }

    @Test
    void systemZAndSystemPAnswers() throws Exception {
        RankedInferenceRelation systemZ = new RankedInferenceRelation(kb, ModelSetKind.SYSTEM_Z);
        // Eight ranks, one per world of three variables; comparing whole lists pins both the ranks
        // and the order in which worlds come.
        assertEquals(List.of(0, 0, 2, 2, 1, 0, 1, 2), systemZ.getRankingModels().getFirstRankingFunction().getRanks());
        assertArrayEquals(new boolean[] {true, true, false, true}, systemZ.contains(queries));

        RankedInferenceRelation systemP = new RankedInferenceRelation(kb, ModelSetKind.ALL_RANKING_MODELS);
        assertArrayEquals(new boolean[] {true, true, false, true}, systemP.contains(queries));
        assertTrue(systemP.contains(conditional("(!f|p,b)")));
        assertFalse(systemP.contains(conditional("(f|!p)")));
        // (f|b,!b) has an unsatisfiable antecedent, and system Z is expected to accept it.
        assertTrue(systemZ.contains(conditional("(f|b,!b)")));
    }

    @Test
    void cRepresentationsOfEachKind() throws Exception {
        for (ModelSetKind kind : new ModelSetKind[] {ModelSetKind.CREP_CW, ModelSetKind.CREP_SUM, ModelSetKind.CREP_IND}) {
            // For cw, sum and ind minimality the only vector up to impact 3 is [1,2,2], so each
            // kind yields a one-element set.
            assertEquals(Set.of(List.of(1, 2, 2)), impactVectors(new RankingFunctionSet(kb, kind, 3)), kind.toString());
        }
        RankingFunctionSet all = new RankingFunctionSet(kb, ModelSetKind.CREP_ALL, 3);
        // Without a minimality filter, impact 3 allows five vectors.
        assertEquals(Set.of(List.of(1, 2, 2), List.of(1, 2, 3), List.of(1, 3, 2), List.of(1, 3, 3), List.of(2, 3, 3)), impactVectors(all));
        // [1,2,2], [1,3,3] and [2,3,3] order the worlds alike
        assertEquals(3, all.getRepresentativeRankingFunctions().size());
        // one entry per verifying and per falsifying world, in the universe's order
        assertEquals("eta_1 > min{0,eta_2} - min{0,0}\neta_2 > min{eta_3,eta_1} - min{eta_3,0}\neta_3 > min{eta_1,eta_2} - min{0,eta_2}\n",
                CRepresentation.constraintProblemString(kb));

        // This constructor takes the mode and the maximal impact; the skeptical cw answers match
        // system Z's, and (!f|p,b) is accepted as well.
        RankedInferenceRelation cw = new RankedInferenceRelation(kb, ModelSetKind.CREP_CW, InferenceMode.SKEPTICAL, 3);
        assertArrayEquals(new boolean[] {true, true, false, true}, cw.contains(queries));
        assertTrue(cw.contains(conditional("(!f|p,b)")));
    }

    @Test
    void noSolutionUnderASmallMaximalImpact() throws Exception {
        // Impact 1 is below [1,2,2], so cw and sum find no solution and return an empty set rather
        // than throwing, unlike the contradictory base next.
        assertTrue(new RankingFunctionSet(kb, ModelSetKind.CREP_CW, 1).getRankingFunctions().isEmpty());
        assertTrue(new RankingFunctionSet(kb, ModelSetKind.CREP_SUM, 1).getRankingFunctions().isEmpty());
        assertThrows(KnowledgeBaseInconsistentException.class,
                () -> new RankingFunctionSet(kb("signature\nb,f\n\nconditionals\nkb{\n(f|b),\n(!f|b)\n}"), ModelSetKind.CREP_CW, 3));
        // (!b|b) has falsifying worlds but no verifying one
        RankedInferenceRelation unverifiable = new RankedInferenceRelation(kb("signature\nb,f\n\nconditionals\nkb{\n(f|b),\n(!b|b)\n}"),
                ModelSetKind.CREP_ALL, InferenceMode.SKEPTICAL, 3);
        // The relation is built outside assertThrows, so the inconsistency must surface only when
        // a query is asked, not at construction.
        assertThrows(KnowledgeBaseInconsistentException.class, () -> unverifiable.contains(conditional("(f|b)")));
    }

    @Test
    void allCRepresentationsThroughPrologAgreeWithTheirRankingFunctions() throws Exception {
        // Copies the queries so the two added conditionals leave the field unchanged; the last
        // added one has a disjunction in its antecedent.
        ArrayList<Conditional> asked = new ArrayList<>(queries);
        asked.add(conditional("(!f|p,b)"));
        asked.add(conditional("(!b|p,(!b,!f;b,f))"));
        RankingFunctionSet all = new RankingFunctionSet(kb, ModelSetKind.CREP_ALL, 3);
        // For each mode the Prolog-backed relation must match the relation built from the
        // precomputed set, both for the whole list and for a single query.
        for (InferenceMode mode : InferenceMode.values()) {
            RankedInferenceRelation prolog = new RankedInferenceRelation(kb, ModelSetKind.CREP_ALL, mode, 3);
            boolean[] expected = new RankedInferenceRelation(all, mode).contains(asked);
            assertArrayEquals(expected, prolog.contains(asked), mode.toString());
            assertEquals(expected[0], prolog.contains(asked.get(0)), mode.toString());
        }
        // the last query ranks world !b,p,!f at E3 against b,p,f at E2: only [1,3,2] accepts it
        boolean[] credulous = new RankedInferenceRelation(kb, ModelSetKind.CREP_ALL, InferenceMode.CREDULOUS, 3).contains(asked);
        boolean[] skeptical = new RankedInferenceRelation(kb, ModelSetKind.CREP_ALL, InferenceMode.SKEPTICAL, 3).contains(asked);
        // Credulous inference accepts the last query because one vector does, and skeptical
        // inference rejects it because the others do not.
        assertArrayEquals(new boolean[] {true, true, false, true, true, true}, credulous);
        assertArrayEquals(new boolean[] {true, true, false, true, true, false}, skeptical);
    }
}
