/*
 * Tests conditional knowledge bases: reading and writing them back, checking conditionals against
 * the signature, equivalence of conditionals, consistency through the ordered partition, and
 * p-redundancy. The static helpers kb and conditional parse text into objects. Every test builds
 * its bases from the shared sample text or from INCONSISTENT.
 */
package de.lorroza.wbs.propositionalLogic.conditionalLogic;

import static de.lorroza.wbs.Samples.conditional;
import static de.lorroza.wbs.Samples.kb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorroza.wbs.Samples;
import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;
import de.lorroza.wbs.text.writing.ConditionalKnowledgeBaseWriting;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jparsec.error.ParserException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KnowledgeBaseTest {

    /**
     * A base over b and f holding (f|b) and (!f|b). The world b,f verifies the first and falsifies
     * the second, and b,!f does the reverse, so neither is tolerated and no partition exists.
     */
    private static final String INCONSISTENT = "signature\nb,f\n\nconditionals\nkb{\n(f|b),\n(!f|b)\n}\n";

    @Test
    void parseWriteAndParseAgain(@TempDir Path dir) throws Exception {
        ConditionalKnowledgeBase kb = kb(Samples.KB);
        assertEquals("birds", kb.getName());
        // Extra parentheses around a conjunctive antecedent only group it, so both texts give
        // equal conditionals.
        assertEquals(conditional("(f|p,b)"), conditional("(f|(p,b))"));
        // Parsing the text form again must give an equal base, so equality goes by content.
        assertEquals(kb, kb(kb.toParsableString()));

        File file = dir.resolve("written.cl").toFile();
        // Replacing "b,f" touches only the signature line here, since no conditional contains that
        // text. The second base is thus over b,p,f and is still inconsistent, yet writing it is
        // allowed.
        ConditionalKnowledgeBaseWriting.writeKBCollectionToFile(List.of(kb, kb(INCONSISTENT.replace("b,f", "b,p,f"))), file);
        List<ConditionalKnowledgeBase> read = ConditionalKnowledgeBaseParser.parseConditionalKnowledgeBase(Files.readString(file.toPath()));
        assertEquals(2, read.size());
        assertEquals(kb, read.get(0));

        String prolog = kb.toPrologString();
        assertTrue(prolog.contains("indices([1,2,3])."), prolog);
        assertTrue(prolog.contains("variables([b,p,f])."), prolog);
        // Positions follow variables([b,p,f]), and _ leaves a variable open. The expected
        // [[1,_,_]] thus sets b and [[_,_,1]] sets f, as in (f|b).
        assertTrue(prolog.contains("conditional(1,[[1,_,_]],[[_,_,1]])."), prolog);
    }

    @Test
    void conditionalsOutsideTheSignatureAreRefused() {
        assertThrows(IncompatibleSignatureException.class,
                () -> new ConditionalKnowledgeBase(kb(Samples.KB).getSignature(), conditional("(x|b)")));
        // The signature holds only b, so (f|b) fails in the parser, which carries the signature
        // error as its cause.
        ParserException error = assertThrows(ParserException.class,
                () -> ConditionalKnowledgeBaseParser.parseConditionalKnowledgeBase("signature\nb\n\nconditionals\nkb{\n(f|b)\n}\n"));
        assertTrue(error.getCause() instanceof IncompatibleSignatureException, error.toString());
    }

    @Test
    void conditionalEquivalenceLooksOnlyWhereTheAntecedentHolds() {
        PropositionalSignature signature = new PropositionalSignature("b", "f");
        // Where b holds, f and b,f agree, so the conditionals match.
        assertTrue(conditional("(f|b)").conditionalEquivalence(conditional("(b,f|b)"), signature));
        assertFalse(conditional("(f|b)").conditionalEquivalence(conditional("(!f|b)"), signature));
        CanonicalConditional canonical = new CanonicalConditional(ConditionalKnowledgeBaseParser.parseFormula("f").normalize(signature),
                ConditionalKnowledgeBaseParser.parseFormula("b").normalize(signature));
        // The consequent f is passed before the antecedent b, mirroring (f|b).
        assertTrue(canonical.conditionalEquivalence(conditional("(f|b)").normalize(signature), signature));
    }

    @Test
    void orderedPartitionOfConsistentAndInconsistentBases() {
        ConditionalKnowledgeBase kb = kb(Samples.KB);
        assertTrue(kb.isConsistent());
        List<Set<Conditional>> partition = kb.orderedPartition();
        // (f|b) is verified by b,!p,f, which falsifies nothing, so it is tolerated. (!f|p) and
        // (b|p) both need p, which forces b, and that clashes with (f|b) or with each other. They
        // form the second layer, where b,p,!f verifies both.
        assertEquals(List.of(Set.of(conditional("(f|b)")), Set.of(conditional("(!f|p)"), conditional("(b|p)"))), partition);

        ConditionalKnowledgeBase inconsistent = kb(INCONSISTENT);
        assertFalse(inconsistent.isConsistent());
        // An inconsistent base has no partition, so the call throws rather than returning an empty
        // or partial list.
        assertThrows(KnowledgeBaseInconsistentException.class, inconsistent::orderedPartition);
    }

    @Test
    void pRedundantConditionals() {
        // With (b|p), (!f|p,b) follows from (!f|p) by cautious monotony, and (!f|p) from (!f|p,b)
        // by cut; (f|b) and (b|p) follow from nothing else.
        ConditionalKnowledgeBase kb = kb(Samples.KB.replace("(b|p)", "(b|p),\n(!f|p,b)"));
        assertEquals(List.of(conditional("(!f|p)"), conditional("(!f|p,b)")), kb.pRedundantConditionals());
        // The plain sample has no redundant conditional.
        assertTrue(kb(Samples.KB).pRedundantConditionals().isEmpty());
    }
}
