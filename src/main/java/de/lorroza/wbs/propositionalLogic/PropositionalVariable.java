package de.lorroza.wbs.propositionalLogic;

import java.io.Serializable;
import java.util.Objects;

/**
 * A propositional variable, named by its identifier. Equality and hash depend only on that name,
 * and toString gives it back as it is, as signature strings, parser output and Prolog text expect.
 */
public class PropositionalVariable implements Serializable {

    private final String identifier;

    public PropositionalVariable(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PropositionalVariable that = (PropositionalVariable) o;
        return Objects.equals(identifier, that.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier);
    }
}
