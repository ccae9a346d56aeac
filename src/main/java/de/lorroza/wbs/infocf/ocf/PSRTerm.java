/*
 * Holds, for one conditional at 1-based index i, the sets of other conditionals falsified by each
 * world that verifies it and by each world that falsifies it. The constructor fills both sets from
 * the knowledge base, then optimize shrinks them. Indices present in every set are dropped, and so
 * is any set containing another one. toPrologString writes the result as a ccrI term with three
 * arguments.
 */
package de.lorroza.wbs.infocf.ocf;

import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalIndicatorValue;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;






public class PSRTerm implements Serializable {
	/**
	 * Each inner set lists the 1-based indices of conditionals other than i that one verifying
	 * world falsifies. Worlds with equal index sets collapse into a single entry.
	 */
	private final HashSet<HashSet<Integer>> vMin;
	/**
	 * Same as vMin, but built from the worlds that falsify conditional i.
	 */
	private final HashSet<HashSet<Integer>> fMin;
	private final Integer i;
	
	public PSRTerm(ConditionalKnowledgeBase kb, Integer i)  
	{	
		this.i = i;
		this.vMin = new HashSet<HashSet<Integer>>();
		this.fMin = new HashSet<HashSet<Integer>>();

		// i must lie between 1 and the number of conditionals, otherwise get throws
		// IndexOutOfBoundsException.
		Conditional conditional = kb.getConditionals().get(i-1);
		
		final ArrayList<PropositionalInterpretation> verifyingWorlds = 
				conditional.inverseConditionalIndicator(kb.getSignature(),ConditionalIndicatorValue.VERIFIED);
        final ArrayList<PropositionalInterpretation> falsifyingWorlds = 
        		conditional.inverseConditionalIndicator(kb.getSignature(),ConditionalIndicatorValue.FALSIFIED);
		
                for (PropositionalInterpretation w : verifyingWorlds) {
					HashSet<Integer> indices = new HashSet<Integer>();
                    final ConditionalIndicatorValue[] conditionalStructure = w.conditionalStructure(kb);
                    
                    for (int j = 0; j < conditionalStructure.length; j++) {
                        // Position i itself is skipped, so the sets only ever hold the other
                        // conditionals.
                        if (j + 1 != i)
                            if (conditionalStructure[j] == ConditionalIndicatorValue.FALSIFIED) {
								indices.add(j + 1);
                                
							}
					}
                	this.vMin.add(indices);
                }
                for (PropositionalInterpretation w : falsifyingWorlds) {
					HashSet<Integer> indices = new HashSet<Integer>();
                    final ConditionalIndicatorValue[] conditionalStructure = w.conditionalStructure(kb);
                    
                    for (int j = 0; j < conditionalStructure.length; j++) {
                        if (j + 1 != i)
                            if (conditionalStructure[j] == ConditionalIndicatorValue.FALSIFIED) {
								indices.add(j + 1);
                                
							}
					}
                	this.fMin.add(indices);
                }
        optimize();
	}
	
	/**
	 * Produces text such as ccrI(2,[[1],[3]],[[1,3]]). The order of sets and indices follows
	 * HashSet iteration, so it may vary. An empty side prints as [].
	 */
	public String toPrologString() {
		StringBuilder result = new StringBuilder();
		result.append("ccrI(");
		result.append(this.i);
		result.append(",[");
		int subsets = 0;
		for (HashSet<Integer> subset : this.vMin) {
			result.append("[");
			int indices = 0;
			for (Integer index : subset) { 
				result.append(index);
				++indices;
				// Commas are placed by counting elements against the set size, so none trails the
				// last element.
				if (indices<subset.size()) result.append(",");
			}
			result.append("]");
			++subsets;
			if (subsets<this.vMin.size()) result.append(",");
		}
		result.append("],[");
		subsets = 0;
		for (HashSet<Integer> subset : this.fMin) {
			result.append("[");
			int indices = 0;
			for (Integer index : subset) { 
				result.append(index);
				++indices;
				if (indices<subset.size()) result.append(",");
			}
			result.append("]");
			++subsets;
			if (subsets<this.fMin.size()) result.append(",");
		}
		result.append("])");
		return result.toString();
	}
	
	/**
	 * Example: vMin {{1,3},{3}} and fMin {{3,4}}. Index 3 occurs in every set, so it is removed,
	 * leaving vMin {{1},{}} and fMin {{4}}. Because vMin then holds the empty set, it is reduced
	 * to {{}}.
	 */
	private void optimize() {
		// Indices occurring in every subset of both sides cancel out and are removed.
		if (!(vMin.isEmpty() && fMin.isEmpty())) {
			// Candidates come from a single subset, of vMin unless it is empty, since a removable
			// index must occur in all of them.
			Iterator<HashSet<Integer>> viterator = (this.vMin.isEmpty() ? this.fMin : this.vMin).iterator();
			// The set chosen here is non-empty because of the enclosing check, so next() always
			// finds an element.
			HashSet<Integer> first = viterator.next();
			HashSet<Integer> remove = new HashSet<Integer>();
			for (Integer eta : first) {
				boolean inAll = true;
				Iterator<HashSet<Integer>> viterator2 = this.vMin.iterator();
				while (inAll && viterator2.hasNext())
					if (!(viterator2.next().contains(eta))) inAll = false; 
				Iterator<HashSet<Integer>> fiterator = this.fMin.iterator();
				while (inAll && fiterator.hasNext())
					if (!(fiterator.next().contains(eta))) inAll = false;
				if (inAll) remove.add(eta);
				
			}
			if (!remove.isEmpty()) {
				// The subsets change their hash codes, so they are taken out and put back.
				ArrayList<HashSet<Integer>> subsets = new ArrayList<HashSet<Integer>>(this.vMin);
				this.vMin.clear();
				for (HashSet<Integer> subset : subsets) {
					// The subsets are changed in place after the set has been cleared. Re-adding
					// them merges any that have become equal.
					subset.removeAll(remove);
					this.vMin.add(subset);
				}
				subsets = new ArrayList<HashSet<Integer>>(this.fMin);
				this.fMin.clear();
				for (HashSet<Integer> subset : subsets) {
					subset.removeAll(remove);
					this.fMin.add(subset);
				}
			}
		}
		// Supersets of other subsets never yield the minimum and are dropped.
		if (!this.vMin.isEmpty()) {
			boolean containsEmpty = false;
			Iterator<HashSet<Integer>> iterator = this.vMin.iterator();
			while (!containsEmpty && iterator.hasNext()) {
				if (iterator.next().isEmpty()) containsEmpty = true;
			}
			// The empty set is contained in every other set, so when it is present it is the only
			// set kept.
			if (containsEmpty) {
				this.vMin.clear();
				this.vMin.add(new HashSet<Integer>());
			}
			HashSet<HashSet<Integer>> remove = new HashSet<HashSet<Integer>>();
			// Sets to drop are collected first and removed after the loops, since removing during
			// iteration would break the iterators. For example, {{1},{1,2},{2,3}} loses {1,2}.
			for (HashSet<Integer> subset : this.vMin) {
				for (HashSet<Integer> subset2 : this.vMin) {
					if ((!subset2.equals(subset)) && (subset2.containsAll(subset))) remove.add(subset2); 
				}
			}
			this.vMin.removeAll(remove);
			
		}
		if (!this.fMin.isEmpty()) {
			boolean containsEmpty = false;
			Iterator<HashSet<Integer>> iterator = this.fMin.iterator();
			while (!containsEmpty && iterator.hasNext()) {
				if (iterator.next().isEmpty()) containsEmpty = true;
			}
			if (containsEmpty) {
				this.fMin.clear();
				this.fMin.add(new HashSet<Integer>());
			}
			HashSet<HashSet<Integer>> remove = new HashSet<HashSet<Integer>>();
			// Same superset pruning as for vMin, applied to fMin.
			for (HashSet<Integer> subset : this.fMin) {
				for (HashSet<Integer> subset2 : this.fMin) {
					if ((!subset2.equals(subset)) && (subset2.containsAll(subset))) remove.add(subset2); 
				}
			}
			this.fMin.removeAll(remove);
			
		}
	}


}
