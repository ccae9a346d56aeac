/*
 * Checks propositional formulas over b,p,f. Converting a canonical form back to a syntactic
 * formula must keep its meaning, merge minterms into prime implicants and finish for eleven
 * variables. Also covered: Prolog strings, counts of formulas and conditionals over two variables,
 * syntactic equality, conjoining canonical forms of different signatures, and equality, hashing
 * and serialization of interpretations.
 */
package de.lorroza.wbs.propositionalLogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalClass;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FormulaTest {

    private final PropositionalSignature signature = new PropositionalSignature("b", "p", "f");

    private PropositionalFormula formula(String text) {
        return ConditionalKnowledgeBaseParser.parseFormula(text);
    }

    @Test
    void toSyntacticFormulaKeepsTheMeaningAndFindsTopAndBottom() {
        // the last has six prime implicants and none essential, so the cover is chosen greedily
        for (String text : new String[] {"b,!f;p,f;!b,!p", "b;p;f", "(b;p),!(f,b)", "b,p,f", "!b,!p;!p,f;b,f;b,p;p,!f;!b,!f"}) {
            PropositionalFormula syntactic = formula(text).normalize(signature).toSyntacticFormula();
            assertTrue(signature.semanticEquivalence(formula(text), syntactic), text);
        }
        // A tautology comes back as Top and a contradiction as Bottom, not as a disjunction.
        assertInstanceOf(PropositionalTop.class, formula("b;!b").normalize(signature).toSyntacticFormula());
        assertInstanceOf(PropositionalBottom.class, formula("b,!b").normalize(signature).toSyntacticFormula());
    }

    @Test
    void toSyntacticFormulaMergesMintermsIntoPrimeImplicants() {
        // b,p;b,!p is b alone; b,!p,f;b,!p,!f;!b,!p,f is b,!p or !p,f
        assertEquals("[[1,_,_]]", formula("b,p;b,!p").toPrologString(signature));
        PropositionalFormula syntactic = formula("b,!p,f;b,!p,!f;!b,!p,f").normalize(signature).toSyntacticFormula();
        // The cast expects a result of two terms to be a disjunction.
        assertEquals(2, ((PropositionalDisjunction) syntactic).getFormulas().size());
    }

    @Test
    void toSyntacticFormulaOfManyVariablesFinishes() {
        // Eleven variables give 2^11 = 2048 minterms for the seven-way disjunction. The result
        // must still come back as seven terms, counted by splitting on "],[".
        String[] names = new String[11];
        for (int i = 0; i < names.length; i++) names[i] = "v" + i;
        PropositionalSignature large = new PropositionalSignature(names);
        PropositionalFormula disjunction = formula("v0;v1;v2;v3;v4;v5;v6");
        assertEquals(7, disjunction.toPrologString(large).split("\\],\\[").length);
    }

    @Test
    void prologStringsOfTopBottomAndForeignVariables() {
        assertEquals("['top']", formula("b;!b").toPrologString(signature));
        assertEquals("['bot']", new PropositionalBottom().toPrologString(signature));
        // A variable outside the signature makes toPrologString throw.
        assertThrows(IncompatibleSignatureException.class, () -> formula("x").toPrologString(signature));
    }

    @Test
    void allConditionalsAndTheirBreakDown() {
        PropositionalSignature two = new PropositionalSignature("a", "b");
        // Two variables give 4 worlds, so 2^4 = 16 formulas up to equivalence, and 16 × 16 = 256
        // conditionals.
        assertEquals(16, two.allFormulas().size());
        assertEquals(256, two.allConditionals().size());
        // normal form: a non-empty consequent properly inside the antecedent, 3^4 - 2^4 - 15
        assertEquals(50, two.allConditionalBreakDown().get(ConditionalClass.NORMALFORM).size());
        assertEquals(4 * 7, two.allConditionalBreakDown().get(ConditionalClass.SINGLE_CONSEQUENT_NF).size());
    }

    @Test
    void syntacticEqualityNeedsTheSameMembersBothWays() {
        // The members must match both ways, so a proper subset is not equal, while their order
        // does not matter.
        assertFalse(formula("b,p").isSyntacticallyEqual(formula("b,p,f")));
        assertFalse(formula("b;p").isSyntacticallyEqual(formula("b;p;f")));
        assertTrue(formula("b,p").isSyntacticallyEqual(formula("p,b")));
        // An empty disjunction prints as ().
        assertEquals("()", new PropositionalDisjunction(new HashSet<>()).toString());
    }

    @Test
    void canonicalFormsOfOtherSignaturesAreReexpressed() {
        // f is normalized over the signature {f} alone and then conjoined with b normalized over
        // b,f. The result must be a canonical form over b,f with the single minterm b,f.
        PropositionalFormula f = formula("f").normalize(new PropositionalSignature("f"));
        PropositionalFormula bAndF = formula("b").normalize(new PropositionalSignature("b", "f")).and(f);
        assertTrue(new PropositionalSignature("b", "f").semanticEquivalence(formula("b,f"), bAndF), bAndF.toString());
        assertEquals(1, ((PropositionalCanonicalDisjunctiveNF) bAndF).getMinTerms().size());
    }

    @Test
    void interpretationsCompareByTheirSignaturesValues() throws Exception {
        PropositionalVariable b = new PropositionalVariable("b");
        // onlyB makes b true and p and f false. The map adds x, which is outside the signature and
        // must not affect equality, hashing or satisfaction.
        PropositionalInterpretation onlyB = new PropositionalInterpretation(signature, b);
        Map<PropositionalVariable, Boolean> values = new HashMap<>(Map.of(b, true, new PropositionalVariable("p"), false,
                new PropositionalVariable("f"), false, new PropositionalVariable("x"), true));
        PropositionalInterpretation withExtraKey = new PropositionalInterpretation(signature, values);
        assertEquals(onlyB, withExtraKey);
        assertEquals(onlyB.hashCode(), withExtraKey.hashCode());
        assertTrue(withExtraKey.satisfies(formula("b,!p").normalize(signature)));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(onlyB);
        // A serialization round-trip must give back an equal interpretation.
        assertEquals(onlyB, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
    }
}
