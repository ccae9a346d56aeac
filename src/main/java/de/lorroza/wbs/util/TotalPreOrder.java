/*
 * Holds an ordered list of sets, each set being a layer of tied elements. Equality and hashCode
 * both derive from the list itself, which is stored without copying, so later changes by the
 * caller alter both.
 */
package de.lorroza.wbs.util;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public class TotalPreOrder<T> {

	private ArrayList<Set<T>> order;

	public TotalPreOrder(ArrayList<Set<T>> newOrder) {
		this.order = newOrder;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TotalPreOrder<?> that = (TotalPreOrder<?>) o;
		if (this.order.size() != that.order.size()) return false;
		// Layers are compared position by position; equal layers, such as empty ones, may recur.
		for (int i = 0; i < this.order.size(); i++) {
			if (!this.order.get(i).equals(that.order.get(i))) return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(order);
	}

	@Override
	public String toString() {
		return "";
	}

}
