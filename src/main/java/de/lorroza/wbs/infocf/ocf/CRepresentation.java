/*
 * Builds a ranking function from a conditional knowledge base and an impact vector. A static
 * helper first sums, for each world, the impacts of the conditionals that world falsifies. The
 * superclass constructor then checks the resulting list. toString prints the impact vector above
 * the ranked worlds. The static constraintProblemString needs no instance: it writes one textual
 * inequality per conditional, built from sums of the other conditionals' eta variables, and
 * constraintSubString renders each sum.
 */
package de.lorroza.wbs.infocf.ocf;

import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.PropositionalUniverse;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalIndicatorValue;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class CRepresentation extends RankingFunction {
    private PropositionalUniverse universe;
    private ArrayList<Integer> ranks;

    private ConditionalKnowledgeBase context;
    private ArrayList<Integer> impactVector;

    /**
     * The ranks must exist before super is called, so they come from a static helper. The
     * superclass throws IllegalArgumentException when no world ends up with rank 0. The impact
     * vector needs an entry for every conditional position.
     */
    public CRepresentation(ConditionalKnowledgeBase context, ArrayList<Integer> impactVector)
                throws IncompatibleSignatureException {
        super(context.getSignature(),calcRanksFromImpacts(context,impactVector));
        this.context = context;
        this.impactVector = impactVector;
    }

    // The rank of a world is the sum of the impacts of all conditionals it falsifies.
    private static ArrayList<Integer> calcRanksFromImpacts(ConditionalKnowledgeBase kb, ArrayList<Integer> impactVector) {
        PropositionalUniverse universe = kb.getSignature().getUniverse();
        // Ranks are added in the universe's interpretation order, which getInterpretationRank
        // relies on through indexOf. For example, with impacts [2,3], a world falsifying both
        // conditionals gets 5, one falsifying only the second gets 3, and one falsifying none gets
        // 0.
        ArrayList<Integer> ranks = new ArrayList<Integer>(universe.getInterpretations().size());
        for (PropositionalInterpretation interpretation : universe.getInterpretations()) {
            ConditionalIndicatorValue[] conditionalStructure = interpretation.conditionalStructure(kb);
            int rank = 0;
            for (int i = 0; i < conditionalStructure.length; i++) {
                if (conditionalStructure[i] == ConditionalIndicatorValue.FALSIFIED) {
                    rank += impactVector.get(i);
                }
            }
            ranks.add(rank);
        }
        return ranks;
    }
    
    /**
     * The stored list itself is returned. The ranks were fixed at construction, so changing this
     * list does not change them.
     */
    public ArrayList<Integer> getImpactVector() {
    	return this.impactVector;
    }

    public String toString() {
    	
		StringBuilder ocfString = new StringBuilder();
        ocfString.append("[");
        // Impacts [1,2] print as "[1,2]" on the first line.
        for (Integer i : this.impactVector) {
        	ocfString.append(i).append(",");
        }
        // Drops the comma left after the last impact, if there is one.
        if (!this.impactVector.isEmpty()) {
            ocfString.deleteCharAt(ocfString.lastIndexOf(","));
        }
        ocfString.append("]\n");
		ocfString.append(this.getSignature().toString()).append("\n");
        for (PropositionalInterpretation i : this.getUniverse().getInterpretations()) {
            ocfString.append(i.toString());
            ocfString.append(":");
            ocfString.append(this.getInterpretationRank(i));
            ocfString.append("\n");
        }
		return ocfString.toString();
    	
    }
    

    public static String constraintProblemString(ConditionalKnowledgeBase kb) {
        try {
            StringBuilder result = new StringBuilder();
            ArrayList<Conditional> conditionals = kb.getConditionals();
            // The counter starts at 1 so the eta numbering matches the 1-based indices that
            // constraintSubString compares against.
            for (int i = 1; i <= conditionals.size(); i++) {
                Conditional currentConditional = conditionals.get(i - 1);
                ArrayList<PropositionalInterpretation> verifyingWorlds = currentConditional.inverseConditionalIndicator(kb.getSignature(),ConditionalIndicatorValue.VERIFIED);
                ArrayList<PropositionalInterpretation> falsifyingWorlds = currentConditional.inverseConditionalIndicator(kb.getSignature(),ConditionalIndicatorValue.FALSIFIED);
                // One line per conditional, for example "eta_1 > min{0,eta_2} - min{eta_2}". Each
                // min lists one sum per verifying or falsifying world.
                result.append("eta_" + i + " > min{");
                for (PropositionalInterpretation w : verifyingWorlds) {
                    constraintSubString(result, i, w.conditionalStructure(kb));
                }
                // Strips the comma left after the last sum. With no verifying worlds the last
                // character is '{', so the brackets stay empty.
                if (result.charAt(result.length() - 1) == ',') {
                    result.deleteCharAt(result.length() - 1);
                }
                result.append("} - min{");
                for (PropositionalInterpretation w : falsifyingWorlds) {
                    constraintSubString(result, i, w.conditionalStructure(kb));
                }
                if (result.charAt(result.length() - 1) == ',') {
                    result.deleteCharAt(result.length() - 1);
                }
                result.append("}\n");
            }
            return result.toString();
        } catch (IncompatibleSignatureException e) {
            // The checked signature exception becomes an unchecked Error with no message.
            throw new Error();
        }
    }

    /**
     * Writes the sum of eta_j over the conditionals j ≠ i that this world falsifies, or 0 if there
     * are none, then a comma. For example, structure [FALSIFIED, VERIFIED, FALSIFIED] with i=2
     * gives "eta_1 + eta_3,".
     */
    private static void constraintSubString(StringBuilder result, int i, ConditionalIndicatorValue[] conditionalStructure) {
        boolean empty = true;
        StringBuilder substring = new StringBuilder();
        for (int j = 0; j < conditionalStructure.length; j++) {
            if (j + 1 != i) {
                if (conditionalStructure[j] == ConditionalIndicatorValue.FALSIFIED) {
                    substring.append("eta_" + (j+1) + " + ");
                    empty = false;
                }
            }
        }
        if (!empty) {
            // Deleting the final plus leaves trailing spaces, which trim removes.
            substring.deleteCharAt(substring.lastIndexOf("+"));
            result.append(substring.toString().trim());
        }
        if (empty) {
            result.append(0);
        }
        result.append(",");
    }

    @Override
    public int hashCode() {
        // Unlike the superclass hash, this one also mixes in the knowledge base and the impact
        // vector.
        return Objects.hash(super.hashCode(),context,impactVector);
    }

}
