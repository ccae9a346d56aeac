/*
 * Tests normal form conditionals over the signature a,b, covering the sorted list of all of them,
 * the ordering comparison, renamings of variables, and the mapping of world indices under a
 * renaming.
 */
package de.lorroza.wbs.propositionalLogic.util;

import static de.lorroza.wbs.Samples.conditional;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.IConditional;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NormalformConditionalsTest {

    private final PropositionalSignature signature = new PropositionalSignature("a", "b");

    @Test
    void sortedListOrderingAndRenamings() {
        List<IConditional> sorted = NormalformConditionals.generateSortedNFCListNew(signature);
        // The test expects 50 normal form conditionals over two variables.
        assertEquals(50, sorted.size());
        for (int i = 1; i < sorted.size(); i++) {
            // Each adjacent pair must compare at most zero, so the list is in ascending order.
            assertTrue(NormalformConditionals.checkNFCOrderingNew(sorted.get(i - 1), sorted.get(i), signature) <= 0);
        }
        IConditional ab = conditional("(a,b|a)").normalize(signature);
        List<IConditional> renamed = NormalformConditionals.getAllRenamedConditionals(ab, signature);
        // the identity and the swap of a and b
        assertEquals(2, renamed.size());
        assertTrue(renamed.stream().anyMatch(c -> c.semanticalEquivalence(ab, signature)));
        // The swap of a and b turns (a,b|a) into a conditional equivalent to (a,b|b).
        assertTrue(renamed.stream().anyMatch(c -> c.semanticalEquivalence(conditional("(a,b|b)"), signature)));
        // with one variable the identity is the only renaming
        PropositionalSignature one = new PropositionalSignature("a");
        IConditional a = conditional("(a|Top)").normalize(one);
        IConditional notA = conditional("(!a|Top)").normalize(one);
        // The comparison runs in both directions, giving opposite signs for the pair.
        assertTrue(NormalformConditionals.checkNFCOrderingNew(a, notA, one) < 0);
        assertTrue(NormalformConditionals.checkNFCOrderingNew(notA, a, one) > 0);

        assertTrue(NormalformConditionals.isNormalformConditional(conditional("(a,b|a)"), signature));
        // (b|a) is not a normal form, which is why the ordering below refuses it.
        assertFalse(NormalformConditionals.isNormalformConditional(conditional("(b|a)"), signature));
        assertThrows(IllegalArgumentException.class,
                () -> NormalformConditionals.checkNFCOrderingNew(conditional("(b|a)"), ab, signature));
    }

    @Test
    void worldRenamings() {
        // swapping a and b swaps the worlds 01 and 10 and keeps 00 and 11
        assertEquals(Map.of(0, 0, 1, 2, 2, 1, 3, 3), Renamings.getWorldRenamings(signature, new PropositionalSignature("b", "a")));
        assertEquals(1, Renamings.getAllWorldRenamings(signature).size());
        // Signatures of different sizes have no renaming between them.
        assertThrows(IllegalArgumentException.class,
                () -> Renamings.getWorldRenamings(signature, new PropositionalSignature("a")));
    }
}
