package de.lorroza.wbs.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Quine-McCluskey minimisation. A term is a list with one entry per variable: 1 or 0 for a
 * positive or negated literal, -1 for a variable that does not matter.
 */
public class QMCAlgorithm {

	/**
	 * Merges terms that differ in one position into one term with -1 there, level by level, and
	 * returns the terms that merge with no other. The partner of a term is found by changing one
	 * position and looking it up, so no pairs of terms are compared.
	 */
	public static HashSet<ArrayList<Integer>> getPrimeImplicants(ArrayList<ArrayList<Integer>> minterms) {
		HashSet<ArrayList<Integer>> primeImplicants = new HashSet<ArrayList<Integer>>();
		Set<ArrayList<Integer>> terms = new HashSet<ArrayList<Integer>>(minterms);
		while (!terms.isEmpty()) {
			Set<ArrayList<Integer>> merged = new HashSet<ArrayList<Integer>>();
			Set<ArrayList<Integer>> combined = new HashSet<ArrayList<Integer>>();
			for (ArrayList<Integer> term : terms) {
				for (int i = 0; i < term.size(); i++) {
					if (term.get(i) == -1) continue;
					ArrayList<Integer> partner = new ArrayList<Integer>(term);
					partner.set(i, 1 - term.get(i));
					if (terms.contains(partner)) {
						// The partner finds this term in turn, so both are marked as combined.
						combined.add(term);
						partner.set(i, -1);
						merged.add(partner);
					}
				}
			}
			for (ArrayList<Integer> term : terms) {
				if (!combined.contains(term)) primeImplicants.add(term);
			}
			terms = merged;
		}
		return primeImplicants;
	}

	/**
	 * Maps each prime implicant to one entry per minterm covered by any of them, true where it
	 * covers that minterm. The minterms are in the same order in every list.
	 */
	public static Map<ArrayList<Integer>, ArrayList<Boolean>> getPIChart(HashSet<ArrayList<Integer>> primeImplicants) {
		LinkedHashSet<ArrayList<Integer>> minterms = new LinkedHashSet<ArrayList<Integer>>();
		for (ArrayList<Integer> primeImplicant : primeImplicants) {
			addMinterms(primeImplicant, 0, minterms);
		}
		Map<ArrayList<Integer>, ArrayList<Boolean>> chart = new HashMap<ArrayList<Integer>, ArrayList<Boolean>>();
		for (ArrayList<Integer> primeImplicant : primeImplicants) {
			ArrayList<Boolean> row = new ArrayList<Boolean>(minterms.size());
			for (ArrayList<Integer> minterm : minterms) {
				row.add(covers(primeImplicant, minterm));
			}
			chart.put(primeImplicant, row);
		}
		return chart;
	}

	/**
	 * Returns prime implicants that together cover every minterm of the chart: first the essential
	 * ones, each the only one to cover some minterm, then, while minterms are left, the one that
	 * covers most of them.
	 */
	public static HashSet<ArrayList<Integer>> getFinalImplicants(Map<ArrayList<Integer>, ArrayList<Boolean>> chart) {
		HashSet<ArrayList<Integer>> finalImplicants = new HashSet<ArrayList<Integer>>();
		if (chart.isEmpty()) return finalImplicants;
		boolean[] covered = new boolean[chart.values().iterator().next().size()];
		for (int minterm = 0; minterm < covered.length; minterm++) {
			ArrayList<Integer> coveringImplicant = null;
			int coveringImplicants = 0;
			for (Map.Entry<ArrayList<Integer>, ArrayList<Boolean>> entry : chart.entrySet()) {
				if (entry.getValue().get(minterm)) {
					coveringImplicant = entry.getKey();
					coveringImplicants++;
				}
			}
			if (coveringImplicants == 1) finalImplicants.add(coveringImplicant);
		}
		for (ArrayList<Integer> essential : finalImplicants) {
			cover(chart.get(essential), covered);
		}
		while (true) {
			ArrayList<Integer> best = null;
			int bestCount = 0;
			for (Map.Entry<ArrayList<Integer>, ArrayList<Boolean>> entry : chart.entrySet()) {
				int count = 0;
				for (int minterm = 0; minterm < covered.length; minterm++) {
					if (!covered[minterm] && entry.getValue().get(minterm)) count++;
				}
				if (count > bestCount) {
					best = entry.getKey();
					bestCount = count;
				}
			}
			if (best == null) break;
			finalImplicants.add(best);
			cover(chart.get(best), covered);
		}
		return finalImplicants;
	}

	private static void cover(ArrayList<Boolean> row, boolean[] covered) {
		for (int minterm = 0; minterm < covered.length; minterm++) {
			if (row.get(minterm)) covered[minterm] = true;
		}
	}

	private static boolean covers(ArrayList<Integer> implicant, ArrayList<Integer> minterm) {
		for (int i = 0; i < implicant.size(); i++) {
			if (implicant.get(i) != -1 && !implicant.get(i).equals(minterm.get(i))) return false;
		}
		return true;
	}

	/**
	 * Adds every minterm of the implicant, each -1 from position i on replaced by 0 and by 1.
	 */
	private static void addMinterms(ArrayList<Integer> implicant, int i, Set<ArrayList<Integer>> minterms) {
		if (i == implicant.size()) {
			minterms.add(implicant);
		} else if (implicant.get(i) != -1) {
			addMinterms(implicant, i + 1, minterms);
		} else {
			for (int value = 0; value <= 1; value++) {
				ArrayList<Integer> minterm = new ArrayList<Integer>(implicant);
				minterm.set(i, value);
				addMinterms(minterm, i + 1, minterms);
			}
		}
	}
}
