/*
 * Assigns an integer rank to each interpretation of a signature's universe. Ranks are kept in a
 * list aligned by position with the universe's interpretation order. A formula's rank is the
 * lowest rank among the worlds that satisfy it. getTotalPreOrder groups worlds into buckets by
 * ascending distinct rank.
 */
package de.lorroza.wbs.infocf.ocf;

import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalBottom;
import de.lorroza.wbs.propositionalLogic.PropositionalFormula;
import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.PropositionalTop;
import de.lorroza.wbs.propositionalLogic.PropositionalUniverse;
import de.lorroza.wbs.util.TotalPreOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class RankingFunction implements Serializable {

    private PropositionalUniverse universe;
    private ArrayList<Integer> ranks;

    /**
     * The list is kept as given, not copied. It must hold exactly one rank per interpretation and
     * contain at least one 0. Negative ranks are not rejected.
     */
    public RankingFunction(PropositionalSignature signature, ArrayList<Integer> ranks) throws IllegalArgumentException {
        this.universe = signature.getUniverse();
        if (ranks.size() != universe.getInterpretations().size()) {
            throw new IllegalArgumentException("Too few or too many ranks");
        }
        if (!ranks.contains(0)) {
            throw new IllegalArgumentException("No world with rank 0");
        }
        this.ranks = ranks;
    }

    public PropositionalSignature getSignature() {
        return this.getUniverse().getSignature();
    }

    public PropositionalUniverse getUniverse() {
        return universe;
    }

    public ArrayList<Integer> getRanks() {
        return ranks;
    }

    public Integer getInterpretationRank(PropositionalInterpretation interpretation) {
        // Looks up the interpretation's position by linear search. An interpretation outside the
        // universe gives index -1, and get then throws IndexOutOfBoundsException.
        return ranks.get(universe.getInterpretations().indexOf(interpretation));
    }

    public Integer getFormulaRank(PropositionalFormula formula) throws IncompatibleSignatureException {
        // Integer.MAX_VALUE stands for an infinite rank, returned both for bottom and for a
        // formula with no model. The loop stops at the first model of rank 0, treating 0 as the
        // lowest rank.
        int minRank = Integer.MAX_VALUE;
        if (formula instanceof PropositionalTop) {
            return 0;
        } else if (formula instanceof PropositionalBottom) {
            return Integer.MAX_VALUE;
        } else {
            for (PropositionalInterpretation i : universe.getInterpretations()) {
                if (i.satisfies(formula)) {
                    int ir = this.getInterpretationRank(i);
                    if (ir == 0) return 0;
                    if (ir < minRank) minRank = ir;
                }
            }
            return minRank;
        }
    }

    public TotalPreOrder<PropositionalInterpretation> getTotalPreOrder() {
		// Map each distinct rank to its position in ascending order.
		HashMap<Integer,Integer> rankMap = new HashMap<Integer,Integer>();
		@SuppressWarnings("unchecked")
		ArrayList<Integer> rankList = (ArrayList<Integer>) this.getRanks().clone();
		int i = 0;
		while (!rankList.isEmpty()) {
			Integer min = rankList.get(0);
			for (Integer rank : rankList) {
				if (rank<min) min = rank;
			}
			rankMap.put(min, i);
			while (rankList.contains(min)) rankList.remove(min);
			++i;
		}
		// One bucket is created per world, so buckets beyond the number of distinct ranks stay
		// empty.
		ArrayList<Set<PropositionalInterpretation>> order = new ArrayList<Set<PropositionalInterpretation>>(this.getRanks().size());
        for (int j=0;j<this.getRanks().size();++j) order.add(new HashSet<PropositionalInterpretation>());
        for (PropositionalInterpretation interpretation : this.getUniverse().getInterpretations()) {
            Integer rank = this.getInterpretationRank(interpretation);
            order.get(rankMap.get(rank)).add(interpretation);
        }
		return new TotalPreOrder<PropositionalInterpretation>(order);
    }
    
    public String toString() {
    	
		StringBuilder ocfString = new StringBuilder();
		ocfString.append(this.getSignature().toString()).append("\n");
        for (PropositionalInterpretation i : this.universe.getInterpretations()) {
            ocfString.append(i.toString());
            ocfString.append(":");
            ocfString.append(this.getInterpretationRank(i));
            ocfString.append("\n");
        }
		return ocfString.toString();
    	
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RankingFunction that = (RankingFunction) o;
        // Equality requires the same runtime class and compares only the universe and the rank
        // list.
        return Objects.equals(universe, that.universe) &&
                Objects.equals(ranks, that.ranks);
    }

    @Override
    public int hashCode() {
        // The signature is derived from the universe and is hashed alongside it.
        return Objects.hash(getSignature(),universe,ranks);
    }

}
