/*
 * Generates every ordering of a list by backtracking. The recursive method fills a working list
 * one position at a time, left to right, and marks the indices it has used in a boolean array. It
 * passes each complete ordering to a Consumer, but reuses the same list object, so a consumer must
 * copy it to keep it. Elements are tracked by index, so duplicate values yield repeated
 * permutations. n elements give n! calls, and an empty list gives one empty permutation.
 */
package de.lorroza.wbs.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Permutations {

	public static <T> ArrayList<List<T>> generatePermutationsList(List<T> elements) {

		class PermutationEater<T> implements Consumer<List<T>> {

			private ArrayList<List<T>> permutationList = new ArrayList<List<T>>();

			public PermutationEater() {}

			@Override
			public void accept(List<T> permutation) {
				// A copy is needed because the recursion keeps overwriting the same list after
				// accept returns.
				this.permutationList.add(new ArrayList<T>(permutation));
			}

			public ArrayList<List<T>> getPermutationList() {
				return this.permutationList;
			}

		}

		PermutationEater<T> eater = new PermutationEater<T>();
		// The working list is a copy of the right size so that set() has slots to fill, and the
		// caller's list is left unchanged.
		Permutations.generatePermutations(0, new ArrayList<T>(elements), new boolean[elements.size()], new ArrayList<T>(elements), eater);
		return eater.getPermutationList();

	}

	public static <T> void generatePermutations(List<T> elements, Consumer<List<T>> eater) {
		Permutations.generatePermutations(0, new ArrayList<T>(elements), new boolean[elements.size()], new ArrayList<T>(elements), eater);
	}

	/**
	 * All three lists and arrays must have the same size, and used must start all false; length
	 * counts the filled positions. For example, [a,b] yields [a,b] and then [b,a].
	 */
	public static <T> void generatePermutations(int length, List<T> permutation, boolean[] used, List<T> elements, Consumer<List<T>> eater) {
		if (length >= used.length) {
			eater.accept(permutation);
		} else {
			for (int n = 0; n < used.length; n++) {
				if (!used[n]) {
					permutation.set(length, elements.get(n));
					used[n] = true;
					generatePermutations(length+1, permutation, used, elements, eater);
					// Unmarking frees the index for the sibling branches.
					used[n] = false;
				}
			}
		}

	}

}
