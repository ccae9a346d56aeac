package de.lorroza.wbs.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * All subsets of a collection. Subset k holds element i of the collection iff bit i of k is set,
 * so n elements give 2^n subsets, the empty one first.
 */
public class PowerSet {

	public static <T> Set<Set<T>> construct(List<T> elements) {
		Set<Set<T>> powerSet = new HashSet<Set<T>>();
		iterator(elements).forEachRemaining(powerSet::add);
		return powerSet;
	}

	/**
	 * Builds each subset only when it is asked for, so the 2^n subsets are never all held at once.
	 */
	public static <T> Iterator<Set<T>> iterator(Collection<T> elements) {
		final List<T> list = new ArrayList<T>(elements);
		return new Iterator<Set<T>>() {
			private long next = 0;

			@Override
			public boolean hasNext() {
				return next < (1L << list.size());
			}

			@Override
			public Set<T> next() {
				if (!hasNext()) throw new NoSuchElementException();
				Set<T> subset = new HashSet<T>();
				for (int i = 0; i < list.size(); i++) {
					if (((next >> i) & 1) == 1) subset.add(list.get(i));
				}
				next++;
				return subset;
			}
		};
	}
}
