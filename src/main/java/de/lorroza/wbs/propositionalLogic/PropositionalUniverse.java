package de.lorroza.wbs.propositionalLogic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

/**
 * This class holds a set of interpretations for a signature.
 */
public class PropositionalUniverse implements Iterable<PropositionalInterpretation>, Serializable {

    /**
     * Signature of the universe.
     */
    private PropositionalSignature signature;

    /**
     * Set of PropositionalInterpretations of the universe.
     */
    private ArrayList<PropositionalInterpretation> interpretations;

    /**
     * Custom Constructor.
     * Creates a universe from the given signature and interpretations.
     *
     * @param signature Signature of the universe.
     * @param interpretations Interpretations of the universe.
     */
    PropositionalUniverse(PropositionalSignature signature, ArrayList<PropositionalInterpretation> interpretations) {
        // Stores the list by reference. getInterpretations and iterator hand out that same list.
        this.signature = signature;
        this.interpretations = interpretations;
    }

    /**
     * Getter for the signature of the universe.
     *
     * @return Signature of this universe.
     */
    public PropositionalSignature getSignature() {
        return signature;
    }

    /**
     * Getter for the interpretations of the universe.
     *
     * @return Interpretations of the universe.
     */
    public ArrayList<PropositionalInterpretation> getInterpretations() {
        return interpretations;
    }

    /**
     * Creates a set of satisfying interpretations of a PropositionalFormula in the universe.
     *
     * @param formula Any PropositionalFormula that can be satisfied in this universe.
     * @return Set of PropositionalInterpretation that satisfy the PropositionalFormula passed.
     */
    public Set<PropositionalInterpretation> satisfyingInterpretations(PropositionalFormula formula) throws IncompatibleSignatureException {
        // Unlike PropositionalSignature.satisfiable, this method rejects foreign variables up
        // front.
        if (!signature.sufficient(formula)) throw new IncompatibleSignatureException();
        // Collecting into a HashSet drops the universe's sorted order.
        HashSet<PropositionalInterpretation> interpretationHashSet = new HashSet<>();
        for (PropositionalInterpretation interpretation : interpretations) {
            if (interpretation.satisfies(formula)) interpretationHashSet.add(interpretation);
        }
        return interpretationHashSet;
    }

    /**
     * Get the i-th interpretation of the universe.
     *
     * @param i Index of the interpretation.
     * @return A PropositionalInterpretation
     */
    public PropositionalInterpretation getInterpretationI(int i) {
        // Index i refers to the sorted order set by the signature. An index outside 0 to size - 1
        // throws IndexOutOfBoundsException.
        return interpretations.get(i);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (PropositionalInterpretation interpretation : interpretations) {
            result.append(interpretation.toString()).append("\n");
        }
        return result.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PropositionalUniverse that = (PropositionalUniverse) o;
        // Two universes are equal only if they list the same interpretations in the same order.
        return Objects.equals(signature, that.signature) &&
                Objects.equals(interpretations, that.interpretations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(signature, interpretations);
    }

    @Override
    public Iterator<PropositionalInterpretation> iterator() {
        return interpretations.iterator();
    }

}
