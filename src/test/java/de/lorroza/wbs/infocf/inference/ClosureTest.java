/*
 * Checks the closure forms of a system Z relation over a base holding only (f|b), with signature
 * b,f: matrix and closure must answer queries as the relation does, and NFC closures built from
 * each must be equal. It also checks that conditional indices and canonical conditionals convert
 * into each other. Finally, KBGrouper must group bases with matching closures, read from a file or
 * from its directory, and write one file per class.
 */
package de.lorroza.wbs.infocf.inference;

import static de.lorroza.wbs.Samples.conditional;
import static de.lorroza.wbs.Samples.kb;
import static de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser.parseFormula;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorroza.wbs.infocf.ocf.ModelSetKind;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.CanonicalConditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalIndex;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClosureTest {

    private final ConditionalKnowledgeBase kb = kb("signature\nb,f\n\nconditionals\nkb1{\n(f|b)\n}\n");
    private final PropositionalSignature signature = kb.getSignature();

    /**
     * Normalizes against this test's b,f signature, so the result compares with what the matrix
     * and closures hold.
     */
    private CanonicalConditional canonical(String text) {
        return conditional(text).normalize(signature);
    }

    @Test
    void closuresAgreeWithTheRelation() throws Exception {
        RankedInferenceRelation relation = new RankedInferenceRelation(kb, ModelSetKind.SYSTEM_Z);
        ClosureMatrix matrix = relation.calcClosure();
        RankedInferenceRelationClosure closure = new RankedInferenceRelationClosure(relation);
        // Each query is checked three ways against the relation: through the matrix, and through
        // the closure both normalized and unnormalized. The list includes Top as antecedent and a
        // conditional with both sides negated.
        for (String text : new String[] {"(f|b)", "(!f|b)", "(b|f)", "(f|Top)", "(!b|!f)"}) {
            CanonicalConditional c = canonical(text);
            assertEquals(relation.contains(c), matrix.contains(c), text);
            assertEquals(relation.contains(c), closure.contains(c), text);
            assertEquals(relation.contains(c), closure.contains(conditional(text)), text);
        }
        assertTrue(matrix.contains(canonical("(f|b)")));
        assertFalse(closure.contains(canonical("(!f|b)")));

        NFCClosure fromRelation = new NFCClosure(relation);
        assertEquals(fromRelation, new NFCClosure(matrix));
        assertEquals(fromRelation, new NFCClosure(closure));
        assertTrue(fromRelation.getTruthValue(canonical("(f|b)")));
        // The test expects this closure to throw IllegalStateException for (b|b) rather than
        // return a truth value.
        assertThrows(IllegalStateException.class, () -> fromRelation.getTruthValue(canonical("(b|b)")));
        // The expected result is true against the closure of a base holding only (b|f), and false
        // when the closure is compared with itself.
        assertTrue(fromRelation.checkEquivalences(signature, new NFCClosure(new RankedInferenceRelation(
                kb("signature\nb,f\n\nconditionals\nkb2{\n(b|f)\n}\n"), ModelSetKind.SYSTEM_Z)), false));
        assertFalse(fromRelation.checkEquivalences(signature, fromRelation, false));
    }

    @Test
    void conditionalIndexAndCanonicalConditionalAreInverse() {
        ClosureMatrix matrix = new ClosureMatrix(signature);
        CanonicalConditional fb = new CanonicalConditional(parseFormula("f").normalize(signature), parseFormula("b").normalize(signature));
        ConditionalIndex index = matrix.conditionalIndex(fb);
        // The printed index is pinned for (f|b), and converting the index back must give the same
        // canonical conditional, so both conversions must stay inverse.
        assertEquals("(7|6)", index.toString());
        assertEquals(fb, matrix.toCanonicalConditional(index));
        CanonicalConditional first = matrix.toCanonicalConditional(new ConditionalIndex(1, 1));
        assertEquals(new ConditionalIndex(1, 1), matrix.conditionalIndex(first));

        // (f|b) normalizes to (b,f|b): setting the normal form copies its value, and a synonym
        // already set to the other value is a conflict
        ConditionalIndex normalForm = matrix.conditionalIndex(canonical("(f|b)"));
        matrix.setTruthValue(index, true);
        assertThrows(ClosureMatrixAccessException.class, () -> matrix.setTruthValue(normalForm, false));
    }

    @Test
    void groupingByClosure(@TempDir Path dir) throws Exception {
        // The file sits alone in its own directory, so the second grouper, given that directory,
        // must find exactly the same bases and classes.
        File file = Files.createDirectory(dir.resolve("bases")).resolve("bases.cl").toFile();
        // kb1 and kb2 differ only by (f|b,f), and kb3 holds (b|f); under system Z and skeptical
        // inference two classes are expected.
        Files.writeString(file.toPath(), "signature\nb,f\n\nconditionals\nkb1{\n(f|b)\n}\nkb2{\n(f|b),\n(f|b,f)\n}\n"
                + "kb3{\n(b|f)\n}\n");
        KBGrouper grouper = new KBGrouper(file.getPath(), ModelSetKind.SYSTEM_Z, InferenceMode.SKEPTICAL, "all", false);
        assertEquals(2, grouper.equivalenceClasses.size());
        assertEquals(grouper.equivalenceClasses.keySet(), new KBGrouper(file.getParent(), ModelSetKind.SYSTEM_Z,
                InferenceMode.SKEPTICAL, "all", false).equivalenceClasses.keySet());
        // The test checks that kb_2.cl exists and that o_1.txt starts with the id line.
        grouper.generateKBFiles(dir.toString());
        grouper.generateValueFiles(dir.toString());
        assertTrue(dir.resolve("kb_2.cl").toFile().exists());
        assertTrue(Files.readString(dir.resolve("o_1.txt")).startsWith("knowledge bases id: 1"));

        // With CREP_CW, "base" and true as the last arguments, all three bases fall into a single
        // class of three.
        KBGrouper renamed = new KBGrouper(file.getPath(), ModelSetKind.CREP_CW, InferenceMode.SKEPTICAL, "base", true);
        assertEquals(1, renamed.equivalenceClasses.size());
        assertEquals(3, renamed.equivalenceClasses.values().iterator().next().size());
    }
}
