/*
 * Records whether a ranked inference relation or a closure matrix accepts each conditional in a
 * chosen set, and compares such records. Each constructor picks its conditionals: the signature's
 * normal-form conditionals, or a base set built from pairs of distinct worlds. It asks the
 * source's contains for each one and stores the answer in truthValues. getTruthValue reads that
 * map back, checkEquivalences compares two closures crosswise on fixed two-variable conditionals,
 * and equals and hashCode depend only on the map.
 */
package de.lorroza.wbs.infocf.inference;

import de.lorroza.wbs.propositionalLogic.PropositionalAtom;
import de.lorroza.wbs.propositionalLogic.PropositionalFormula;
import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.PropositionalUniverse;
import de.lorroza.wbs.propositionalLogic.PropositionalVariable;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.CanonicalConditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import se.melnenex.jasper.SPException;

public class NFCClosure {
    /**
     * One entry per conditional the constructor evaluated, true when the source accepts it; the
     * key set is exactly the conditionals that getTruthValue can answer for.
     */
    public Map<CanonicalConditional, Boolean> truthValues;

    /**
     * Builds the map from every normal-form conditional of the relation's signature, so its size
     * equals the number of normal-form conditionals that the signature reports.
     */
    public NFCClosure(RankedInferenceRelation inferenceRelation) {
        this.truthValues = new HashMap<>();
        PropositionalSignature signature = inferenceRelation.getContext().getSignature();
        // The break-down groups the signature's conditionals by class; only the NORMALFORM group
        // is evaluated here.
        ArrayList<CanonicalConditional> allNFConditionals = signature.allConditionalBreakDown().get(ConditionalClass.NORMALFORM);
        try {
            for (CanonicalConditional conditional : allNFConditionals) {
                // Each conditional is tested independently against the relation; the order of
                // evaluation does not affect the result.
                boolean truthValue = inferenceRelation.contains(conditional);
                truthValues.put(conditional, truthValue);
            }
        } catch (SPException e) {
            // A failure on any conditional aborts the whole construction, so no partially filled
            // closure escapes. The new exception carries no message or cause, so the printed trace
            // is the only record of the original error.
            e.printStackTrace();
            throw new IllegalStateException();
        }
    }

    /**
     * Like the first constructor, but conditionalType chooses the set: "base", in any letter case,
     * selects the base conditionals. Any other string selects the normal-form conditionals. A null
     * type throws NullPointerException at equalsIgnoreCase.
     */
    public NFCClosure(RankedInferenceRelation inferenceRelation, String conditionalType) {
        this.truthValues = new HashMap<>();
        PropositionalSignature signature = inferenceRelation.getContext().getSignature();
        List<CanonicalConditional> allConditionals = null;
        if (conditionalType.equalsIgnoreCase("base")) {
            allConditionals = generateBaseConditionals(signature);
        } else {
            // For example, "normalform", "" or "BASES" all land here, because only an exact
            // case-insensitive match of "base" takes the other branch.
            allConditionals = signature.allConditionalBreakDown().get(ConditionalClass.NORMALFORM);
        }
        
        try {
            for (CanonicalConditional conditional : allConditionals) {
                boolean truthValue = inferenceRelation.contains(conditional);
                truthValues.put(conditional, truthValue);
            }
        } catch (SPException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        }
    }

    /**
     * Builds one conditional for each ordered pair of distinct worlds (w1, w2), with premise w1
     * and conclusion w1 or w2, both normalized over the signature. With n interpretations this
     * gives n*(n-1) conditionals. Two variables give 4 worlds and 12 conditionals, the same twelve
     * that checkEquivalences compares when baseOnly is true.
     */
    private List<CanonicalConditional> generateBaseConditionals(PropositionalSignature signature) {
        PropositionalUniverse universe = signature.getUniverse();
        List<CanonicalConditional> conditionals = new ArrayList<>();
        List<PropositionalVariable> variables = signature.getVariables();
        // Both loops walk the same interpretation list, so every world meets every other world
        // once as premise and once as the second disjunct.
        for (PropositionalInterpretation iLeft : universe.getInterpretations()) {
            PropositionalFormula premise = iLeft.completeConjunction();
            for (PropositionalInterpretation iRight : universe.getInterpretations()) {
                // Skipping equal worlds avoids the degenerate case where the conclusion would be
                // the premise itself.
                if (iLeft.equals(iRight)) {
                    continue;
                }
                PropositionalFormula conclusion = iRight.completeConjunction();
                // The conclusion is the disjunction of premise and the other world rather than the
                // other world alone. The premise's world is therefore always inside the
                // conclusion.
                CanonicalConditional conditional = new CanonicalConditional(
                        premise.normalize(signature),
                        premise.or(conclusion).normalize(signature)
                );
                conditionals.add(conditional);
            }
        }
        return conditionals;
    }


    /**
     * Same idea as the first constructor, but the truth values come from a closure matrix and the
     * conditionals are always the normal-form set. It also prints two elapsed times in
     * milliseconds to standard output.
     */
    public NFCClosure(IClosureMatrix matrix) {
        this.truthValues = new HashMap<>();
        // The first timing measures only matrix.getSignature(); the value is printed before the
        // conditionals are fetched.
        long startA = System.currentTimeMillis();
        PropositionalSignature signature = matrix.getSignature();
        long endA = System.currentTimeMillis();
        System.out.println(endA-startA);
        // Fetching the normal-form conditionals happens between the two timed sections, so its
        // cost appears in neither printed number.
        ArrayList<CanonicalConditional> allNFConditionals = signature.allConditionalBreakDown().get(ConditionalClass.NORMALFORM);
        long startB = System.currentTimeMillis();
        for (CanonicalConditional conditional : allNFConditionals) {
            boolean truthValue = false;
            try {
                // Any exception from the matrix, checked or not, is turned into
                // IllegalStateException after its trace is printed. The map is then left unused,
                // because construction does not complete.
                truthValue = matrix.contains(conditional);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException();
            }
            truthValues.put(conditional, truthValue);
        }
        // The second printed number covers the whole evaluation loop, including the map inserts.
        long endB = System.currentTimeMillis();
        System.out.println(endB-startB);
    }

    // Checks whether the other closure equals this one with the first two variables swapped.
    public boolean checkEquivalences(PropositionalSignature signature, NFCClosure other, boolean baseOnly) {
        // Only the first two variables of the given signature are used; a signature with fewer
        // than two variables makes vars.get fail with IndexOutOfBoundsException.
        List<PropositionalVariable> vars = signature.getVariables();
        PropositionalAtom a = new PropositionalAtom(vars.get(0));
        PropositionalAtom b = new PropositionalAtom(vars.get(1));
        // The four complete conjunctions over a and b each describe one world. Swapping a and b
        // exchanges AnotB with notAB and leaves AB and notAnotB unchanged.
        PropositionalFormula notAnotB = a.neg().and(b.neg());
        PropositionalFormula notAB = a.neg().and(b);
        PropositionalFormula AnotB = a.and(b.neg());
        PropositionalFormula AB = a.and(b);
        // Every conditional below has a premise that is a non-empty proper subset of the worlds in
        // its conclusion, and both sides are normalized. The lookups therefore succeed only if
        // normalize yields the same key that the closure stored. Names ending in 1 and 2 form
        // pairs that the swap maps onto each other; a name with no partner is mapped onto itself.
        // For example, r011 (AB given AB or AnotB) becomes r012 (AB given AB or notAB).
        CanonicalConditional r011 = new CanonicalConditional(
                AB.normalize(signature),
                AB.or(AnotB).normalize(signature));
        CanonicalConditional r012 = new CanonicalConditional(
                AB.normalize(signature),
                AB.or(notAB).normalize(signature));
        CanonicalConditional r021 = new CanonicalConditional(
                AnotB.normalize(signature),
                AB.or(AnotB).normalize(signature));
        CanonicalConditional r022 = new CanonicalConditional(
                notAB.normalize(signature),
                AB.or(notAB).normalize(signature));
        CanonicalConditional r031 = new CanonicalConditional(
                AB.normalize(signature),
                AB.or(notAnotB).normalize(signature));
        CanonicalConditional r041 = new CanonicalConditional(
                notAnotB.normalize(signature),
                AB.or(notAnotB).normalize(signature));
        CanonicalConditional r051 = new CanonicalConditional(
                AnotB.normalize(signature),
                AnotB.or(notAB).normalize(signature));
        CanonicalConditional r052 = new CanonicalConditional(
                notAB.normalize(signature),
                AnotB.or(notAB).normalize(signature));
        CanonicalConditional r061 = new CanonicalConditional(
                AnotB.normalize(signature),
                AnotB.or(notAnotB).normalize(signature));
        CanonicalConditional r062 = new CanonicalConditional(
                notAB.normalize(signature),
                notAB.or(notAnotB).normalize(signature));
        CanonicalConditional r071 = new CanonicalConditional(
                notAnotB.normalize(signature),
                AnotB.or(notAnotB).normalize(signature));
        CanonicalConditional r072 = new CanonicalConditional(
                notAnotB.normalize(signature),
                notAB.or(notAnotB).normalize(signature));
        // From here on, conclusions cover three worlds; the twelve above have two-world
        // conclusions.
        CanonicalConditional r081 = new CanonicalConditional(
                AB.normalize(signature),
                AB.or(AnotB).or(notAB).normalize(signature));
        CanonicalConditional r091 = new CanonicalConditional(
                AnotB.normalize(signature),
                AB.or(AnotB).or(notAB).normalize(signature));
        CanonicalConditional r092 = new CanonicalConditional(
                notAB.normalize(signature),
                AB.or(AnotB).or(notAB).normalize(signature));
        CanonicalConditional r101 = new CanonicalConditional(
                AB.or(AnotB).normalize(signature),
                AB.or(AnotB).or(notAB).normalize(signature));
        CanonicalConditional r102 = new CanonicalConditional(
                AB.or(notAB).normalize(signature),
                AB.or(AnotB).or(notAB).normalize(signature));
        CanonicalConditional r111 = new CanonicalConditional(
                AnotB.or(notAB).normalize(signature),
                AB.or(AnotB).or(notAB).normalize(signature));
        CanonicalConditional r121 = new CanonicalConditional(
                AB.normalize(signature),
                AB.or(AnotB).or(notAnotB).normalize(signature));
        CanonicalConditional r122 = new CanonicalConditional(
                AB.normalize(signature),
                AB.or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r131 = new CanonicalConditional(
                AnotB.normalize(signature),
                AB.or(AnotB).or(notAnotB).normalize(signature));
        CanonicalConditional r132 = new CanonicalConditional(
                notAB.normalize(signature),
                AB.or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r141 = new CanonicalConditional(
                notAnotB.normalize(signature),
                AB.or(AnotB).or(notAnotB).normalize(signature));
        CanonicalConditional r142 = new CanonicalConditional(
                notAnotB.normalize(signature),
                AB.or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r151 = new CanonicalConditional(
                AB.or(AnotB).normalize(signature),
                AB.or(AnotB).or(notAnotB).normalize(signature));
        CanonicalConditional r152 = new CanonicalConditional(
                AB.or(notAB).normalize(signature),
                AB.or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r161 = new CanonicalConditional(
                AB.or(notAnotB).normalize(signature),
                AB.or(AnotB).or(notAnotB).normalize(signature));
        CanonicalConditional r162 = new CanonicalConditional(
                AB.or(notAnotB).normalize(signature),
                AB.or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r171 = new CanonicalConditional(
                AnotB.or(notAnotB).normalize(signature),
                AB.or(AnotB).or(notAnotB).normalize(signature));
        CanonicalConditional r172 = new CanonicalConditional(
                notAB.or(notAnotB).normalize(signature),
                AB.or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r181 = new CanonicalConditional(
                AnotB.normalize(signature),
                AnotB.or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r182 = new CanonicalConditional(
                notAB.normalize(signature),
                AnotB.or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r191 = new CanonicalConditional(
                notAnotB.normalize(signature),
                AnotB.or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r201 = new CanonicalConditional(
                AnotB.or(notAB).normalize(signature),
                AnotB.or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r211 = new CanonicalConditional(
                AnotB.or(notAnotB).normalize(signature),
                AnotB.or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r212 = new CanonicalConditional(
                notAB.or(notAnotB).normalize(signature),
                AnotB.or(notAB).or(notAnotB).normalize(signature));
        // These last conditionals have all four worlds as conclusion, so only the premise differs
        // between them.
        CanonicalConditional r221 = new CanonicalConditional(
                AB.normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r231 = new CanonicalConditional(
                AnotB.normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r232 = new CanonicalConditional(
                notAB.normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r241 = new CanonicalConditional(
                notAnotB.normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r251 = new CanonicalConditional(
                AB.or(AnotB).normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r252 = new CanonicalConditional(
                AB.or(notAB).normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r261 = new CanonicalConditional(
                AB.or(notAnotB).normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r271 = new CanonicalConditional(
                AnotB.or(notAB).normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r281 = new CanonicalConditional(
                AnotB.or(notAnotB).normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r282 = new CanonicalConditional(
                notAB.or(notAnotB).normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r291 = new CanonicalConditional(
                AB.or(AnotB).or(notAB).normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r301 = new CanonicalConditional(
                AB.or(AnotB).or(notAnotB).normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r302 = new CanonicalConditional(
                AB.or(notAB).or(notAnotB).normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        CanonicalConditional r311 = new CanonicalConditional(
                AnotB.or(notAB).or(notAnotB).normalize(signature),
                AB.or(AnotB).or(notAB).or(notAnotB).normalize(signature));
        // With baseOnly the comparison is limited to the twelve two-world conditionals, so both
        // closures need only contain those. The base constructor over two variables is enough.
        if (baseOnly) {
            // Swapped pairs are checked in both directions, for example this r011 against other
            // r012 and this r012 against other r011. Self-mapped ones such as r031 and r041 are
            // compared directly.
            return (
                    this.getTruthValue(r011) == other.getTruthValue(r012) &&
                            this.getTruthValue(r012) == other.getTruthValue(r011) &&
                            this.getTruthValue(r021) == other.getTruthValue(r022) &&
                            this.getTruthValue(r022) == other.getTruthValue(r021) &&
                            this.getTruthValue(r031) == other.getTruthValue(r031) &&
                            this.getTruthValue(r041) == other.getTruthValue(r041) &&
                            this.getTruthValue(r051) == other.getTruthValue(r052) &&
                            this.getTruthValue(r052) == other.getTruthValue(r051) &&
                            this.getTruthValue(r061) == other.getTruthValue(r062) &&
                            this.getTruthValue(r062) == other.getTruthValue(r061) &&
                            this.getTruthValue(r071) == other.getTruthValue(r072) &&
                            this.getTruthValue(r072) == other.getTruthValue(r071)
            );
        } else {
            // Compares all 50 conditionals listed above crosswise in the same way. If either
            // closure lacks any of them, getTruthValue throws IllegalArgumentException instead of
            // the method returning false. The && chain stops at the first mismatch, so a missing
            // conditional that comes later may go unnoticed.
            return (this.getTruthValue(r011) == other.getTruthValue(r012) &&
                    this.getTruthValue(r011) == other.getTruthValue(r012) &&
                    this.getTruthValue(r012) == other.getTruthValue(r011) &&
                    this.getTruthValue(r021) == other.getTruthValue(r022) &&
                    this.getTruthValue(r031) == other.getTruthValue(r031) &&
                    this.getTruthValue(r022) == other.getTruthValue(r021) &&
                    this.getTruthValue(r041) == other.getTruthValue(r041) &&
                    this.getTruthValue(r051) == other.getTruthValue(r052) &&
                    this.getTruthValue(r052) == other.getTruthValue(r051) &&
                    this.getTruthValue(r061) == other.getTruthValue(r062) &&
                    this.getTruthValue(r062) == other.getTruthValue(r061) &&
                    this.getTruthValue(r071) == other.getTruthValue(r072) &&
                    this.getTruthValue(r072) == other.getTruthValue(r071) &&
                    this.getTruthValue(r081) == other.getTruthValue(r081) &&
                    this.getTruthValue(r091) == other.getTruthValue(r092) &&
                    this.getTruthValue(r092) == other.getTruthValue(r091) &&
                    this.getTruthValue(r101) == other.getTruthValue(r102) &&
                    this.getTruthValue(r102) == other.getTruthValue(r101) &&
                    this.getTruthValue(r111) == other.getTruthValue(r111) &&
                    this.getTruthValue(r121) == other.getTruthValue(r122) &&
                    this.getTruthValue(r122) == other.getTruthValue(r121) &&
                    this.getTruthValue(r131) == other.getTruthValue(r132) &&
                    this.getTruthValue(r132) == other.getTruthValue(r131) &&
                    this.getTruthValue(r141) == other.getTruthValue(r142) &&
                    this.getTruthValue(r142) == other.getTruthValue(r141) &&
                    this.getTruthValue(r151) == other.getTruthValue(r152) &&
                    this.getTruthValue(r152) == other.getTruthValue(r151) &&
                    this.getTruthValue(r161) == other.getTruthValue(r162) &&
                    this.getTruthValue(r162) == other.getTruthValue(r161) &&
                    this.getTruthValue(r171) == other.getTruthValue(r172) &&
                    this.getTruthValue(r172) == other.getTruthValue(r171) &&
                    this.getTruthValue(r181) == other.getTruthValue(r182) &&
                    this.getTruthValue(r182) == other.getTruthValue(r181) &&
                    this.getTruthValue(r191) == other.getTruthValue(r191) &&
                    this.getTruthValue(r201) == other.getTruthValue(r201) &&
                    this.getTruthValue(r211) == other.getTruthValue(r212) &&
                    this.getTruthValue(r212) == other.getTruthValue(r211) &&
                    this.getTruthValue(r221) == other.getTruthValue(r221) &&
                    this.getTruthValue(r231) == other.getTruthValue(r232) &&
                    this.getTruthValue(r232) == other.getTruthValue(r231) &&
                    this.getTruthValue(r241) == other.getTruthValue(r241) &&
                    this.getTruthValue(r251) == other.getTruthValue(r252) &&
                    this.getTruthValue(r252) == other.getTruthValue(r251) &&
                    this.getTruthValue(r261) == other.getTruthValue(r261) &&
                    this.getTruthValue(r271) == other.getTruthValue(r271) &&
                    this.getTruthValue(r281) == other.getTruthValue(r282) &&
                    this.getTruthValue(r282) == other.getTruthValue(r281) &&
                    this.getTruthValue(r291) == other.getTruthValue(r291) &&
                    this.getTruthValue(r301) == other.getTruthValue(r302) &&
                    this.getTruthValue(r302) == other.getTruthValue(r301) &&
                    this.getTruthValue(r311) == other.getTruthValue(r311)
            );
        }


    }

    /**
     * The normal-form check runs before the lookup, so a conditional outside normal form gets
     * IllegalStateException even if an equal key were stored.
     */
    public boolean getTruthValue(CanonicalConditional conditional) {
        if (!conditional.isInNormalForm()) {
            throw new IllegalStateException("Conditional is not in normal form!");
        }
        // The key must be present; this guard also keeps the unboxing below from meeting a null
        // value.
        if (!this.truthValues.containsKey(conditional)) {
            throw new IllegalArgumentException("Conditional not found. (Maybe not part of signature?)");
        }
        // Auto-unboxes the stored Boolean; every stored value comes from a primitive boolean, so
        // it is never null.
        return this.truthValues.get(conditional);
    }

    @Override
    public String toString() {
        // Writes one line per entry, as the conditional, a tab and true or false. Lines follow
        // HashMap iteration order, so two equal closures may print in different orders.
        StringBuilder output = new StringBuilder();
        for (Map.Entry<CanonicalConditional, Boolean> entry: truthValues.entrySet()) {
            output.append(entry.getKey()
                    .toString())
                    .append('\t')
                    .append(entry.getValue()
                    .toString())
                    .append('\n');
        }
        return output.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut; the field comparison below would give the same answer.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // NFCClosure.
        if (o == null || getClass() != o.getClass()) return false;
        NFCClosure that = (NFCClosure) o;
        // Two closures are equal when their maps have the same keys with the same values. How each
        // closure was built, and from which source, plays no part.
        return Objects.equals(truthValues, that.truthValues);
    }

    @Override
    public int hashCode() {

        // Hashes the same map used by equals, keeping the two consistent. The hash changes if
        // truthValues is altered after the closure is placed in a hashed collection.
        return Objects.hash(truthValues);
    }
}
