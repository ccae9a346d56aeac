package de.lorroza.wbs.infocf.inference;

import de.lorroza.wbs.propositionalLogic.PropositionalCanonicalDisjunctiveNF;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.CanonicalConditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalClass;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalIndex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The closure matrix is used to calculate, save, and lookup closures from
 * conditional knowledge bases represented as ranking functions. Each entry
 * holds the truth value of the {@link CanonicalConditional} formed by the
 * consequent and antecedent formulas of its row and column.
 */
public class ClosureMatrix implements IClosureMatrix, Cloneable, Serializable {

    private final PropositionalSignature SIGNATURE;
    private final ArrayList<PropositionalCanonicalDisjunctiveNF> FORMULAS;
    private final Integer DIMENSION;
    private Boolean[][] matrix; //Given signature has 2^k DNF propositional formulas (truth tables)
    /**
     * Key is the index of a normal form conditional. Value holds the indices of its right
     * weakenings (strictly larger consequent, same antecedent).
     */
    private final Map<ConditionalIndex, ArrayList<ConditionalIndex>> rwLinks;
    /**
     * Key is the index of a normal form conditional. Value holds the indices of the
     * non-normal-form conditionals that normalize to it.
     */
    private final Map<ConditionalIndex, ArrayList<ConditionalIndex>> nfLinks;
    private final Map<ConditionalClass, ArrayList<CanonicalConditional>> conditionalClassPartition;

    /**
     * Creates a new ClosureMatrix for the given propositional signature.
     *
     * @param signature Entire set of base variables
     */
    public ClosureMatrix(PropositionalSignature signature) {
        SIGNATURE = signature;
        FORMULAS = signature.allFormulas();
        // Side length is 2^universeSize: universeSize 2 gives a 4 by 4 matrix, one row and one
        // column per formula in FORMULAS.
        DIMENSION = 1 << signature.universeSize();
        // A null entry means not yet decided. setTruthValue fills each entry at most once.
        matrix = new Boolean[DIMENSION][DIMENSION]; //Formula sets as base Sigma
        rwLinks = new HashMap<>();
        nfLinks = new HashMap<>();
        conditionalClassPartition = signature.allConditionalBreakDown();

        //Set entries for trivial ranking functions
        //Self fulfilling - kappa^-(A) = 0 for all A ==> True
        for (CanonicalConditional c : conditionalClassPartition.get(ConditionalClass.SELF_FULFILLING)) {
            // rwLinks and nfLinks are still empty at this point, so these writes set only the
            // entry itself and propagate nothing.
            setTruthValue(conditionalIndex(c), true);
        }
        //Contradictory - kappa^+(A) = 0 and A contradictory
        for (CanonicalConditional c : conditionalClassPartition.get(ConditionalClass.CONTRADICTORY)) {
            setTruthValue(conditionalIndex(c), false);
        }
        //identify right weakenings
        for (CanonicalConditional c : conditionalClassPartition.get(ConditionalClass.NORMALFORM)) {
            //iterate over formulas to get every possible right weakening (normal form, not cf)
            ArrayList<ConditionalIndex> rightweakenings = new ArrayList<>();
            PropositionalCanonicalDisjunctiveNF consequent = c.getConsequent();
            List<PropositionalCanonicalDisjunctiveNF> weakenings = new ArrayList<>();
            for (PropositionalCanonicalDisjunctiveNF formula : FORMULAS) {
                // A right weakening needs a strict superset of the consequent's minterms: with
                // consequent {m1}, {m1,m2} qualifies but {m1} itself does not.
                if (!formula.getMinTerms().equals(consequent.getMinTerms())
                        && formula.getMinTerms().containsAll(consequent.getMinTerms())) {
                    //store in list, if fits rightweakening criteria
                    rightweakenings.add(conditionalIndex(new CanonicalConditional(formula, c.getAntecedent())));
                }
            }
            for (PropositionalCanonicalDisjunctiveNF weakening : weakenings) {
                //construct rightweakening of condition
                CanonicalConditional rightweakening = new CanonicalConditional(weakening, c.getAntecedent());
                //convert rightweakening to index
                rightweakenings.add(conditionalIndex(rightweakening));
            }
            //link original conditional to rightweakenings
            rwLinks.put(conditionalIndex(c), rightweakenings);
        }
        //identify synonyms
        for (CanonicalConditional c : conditionalClassPartition.get(ConditionalClass.NON_NORMALFORM)) {
            // Groups each non-normal-form conditional under the index of its normal form.
            // setTruthValue then copies a value from the normal form to all of them.
            CanonicalConditional nfcond = c.normalize(signature);
            ConditionalIndex nfindex = conditionalIndex(nfcond);
            // The first synonym of a normal form creates its list, and later ones append to it.
            if (!nfLinks.keySet().contains(nfindex)) {
                ArrayList<ConditionalIndex> linklist = new ArrayList<>();
                linklist.add(conditionalIndex(c));
                nfLinks.put(nfindex, linklist);
            } else {
                //link NF conditional to non-normal form conditionals
                ArrayList<ConditionalIndex> linklist = nfLinks.get(nfindex);
                linklist.add(conditionalIndex(c));
            }
        }

    }


    /**
     * Used by clone. It takes ready-made state instead of rebuilding the links from the signature.
     */
    private ClosureMatrix(PropositionalSignature signature, ArrayList<PropositionalCanonicalDisjunctiveNF> formulas, Integer dimension, Boolean[][] matrix, Map<ConditionalIndex, ArrayList<ConditionalIndex>> rwLinks,
                          Map<ConditionalIndex, ArrayList<ConditionalIndex>> nfLinks, Map<ConditionalClass, ArrayList<CanonicalConditional>> conditionalClassPartition) {
        SIGNATURE = signature;
        FORMULAS = formulas;
        DIMENSION = dimension;
        this.matrix = matrix;
        this.rwLinks = rwLinks;
        this.nfLinks = nfLinks;
        this.conditionalClassPartition = conditionalClassPartition;
    }

    /**
     * Verifies if two ClosureMatrices hold the same data.
     *
     * @param other other ClosureMatrix.
     * @return true, if two ClosureMatrices hold the same data
     */
    public boolean compare(ClosureMatrix other) {
        //Try the other and print the differences

        if (!getDIMENSION().equals(other.getDIMENSION())) {
            System.out.printf("The dimension is not equal! " + this.getDIMENSION() + " != " + other.getDIMENSION());
            return false;
        }


        // Scanning continues after a mismatch so that every differing entry is printed.
        boolean isEqual = true; //Update this, when not equal.
        for (int i = 1; i <= getDIMENSION(); i++) {
            for (int j = 1; j <= getDIMENSION(); j++) {
                ConditionalIndex index = new ConditionalIndex(i, j);
                Boolean a = this.getTruthValue(index);
                Boolean b = other.getTruthValue(index);
                if (!Objects.equals(a, b)) {
                    System.out.printf("Unequal at (%d, %d).\n", i, j);
                    System.out.println(a); //Print the evaluating conditional
                    System.out.println(b); //Print the evaluating conditional
                    isEqual = false;
                }
            }
        }

        System.out.println("It's equal!");
        return isEqual;
    }


    @Override
    public PropositionalSignature getSignature() {
        return SIGNATURE;
    }

    public Integer getDIMENSION() {
        return DIMENSION;
    }

    /**
     * Returns the value of the conditional with the given index in the matrix.
     *
     * @param index index of conditional
     * @return truth value of given conditional
     */
    public Boolean getTruthValue(ConditionalIndex index) {
        return matrix[index.getConsIndex()][index.getAntIndex()];
    }

    public Map<ConditionalClass, ArrayList<CanonicalConditional>> getConditionalClassPartition() {
        return conditionalClassPartition;
    }

    public Map<ConditionalIndex, ArrayList<ConditionalIndex>> getRwLinks() {
        return rwLinks;
    }

    public Map<ConditionalIndex, ArrayList<ConditionalIndex>> getNfLinks() {
        return nfLinks;
    }

    /**
     * Queries if the conditional c of this matrix is accepted.
     *
     * @param conditional Conditional to lookup in knowledge base represented by this closure
     * @return Does the underlying knowledge base of this ClosureMatrix entail conditional c
     */
    @Override
    public boolean contains(CanonicalConditional conditional) {
        // An entry not decided yet is not accepted.
        return Boolean.TRUE.equals(getTruthValue(conditionalIndex(conditional)));
    }

    /**
     * Queries if the (un-normalized) conditional is acceptable
     *
     * @param conditional (un-normalized) propositional conditional
     * @return True if conditional is acceptable
     */
    public boolean contains(Conditional conditional) {
        // Both sides are normalized against this matrix's signature so that any equivalent formula
        // maps to its canonical row and column.
        return contains(new CanonicalConditional(conditional.getConsequent().normalize(SIGNATURE), conditional.getAntecedent().normalize(SIGNATURE)));
    }


    /**
     * Sets the truth value at the entry with the given index. Throws an
     * exception, if the entry is modified.
     *
     * @param index index to be modified
     * @param value new truth value
     * @throws ClosureMatrixAccessException if the access is illegal
     */
    public void setTruthValue(ConditionalIndex index, boolean value) throws ClosureMatrixAccessException {
        // Only the first write to an entry triggers propagation. Writing the same value again is a
        // no-op, and a different value throws.
        if (matrix[index.getConsIndex()][index.getAntIndex()] == null) {
            matrix[index.getConsIndex()][index.getAntIndex()] = value;
            //If entry is newly calculated to be true and is linked with right weakenings, manually change all right weakenings
            //P+ core relation: A && B => A|B
            if (value && rwLinks.keySet().contains(index)) {
                // Right weakenings are written directly, not through setTruthValue. Their own
                // links are not followed, and an existing false entry is overwritten.
                for (ConditionalIndex rw : rwLinks.get(index)) {
                    matrix[rw.getConsIndex()][rw.getAntIndex()] = true;
                }
            }
            //If entry is newly calculated and is linked with non normal form conditionals, manually change all normal forms
            if (nfLinks.keySet().contains(index)) {
                for (ConditionalIndex nonNF : nfLinks.get(index)) {
                    if (matrix[nonNF.getConsIndex()][nonNF.getAntIndex()] == null) {
                        matrix[nonNF.getConsIndex()][nonNF.getAntIndex()] = value;
                    } else {
                        //non-normal form entry is already set
                        if (matrix[nonNF.getConsIndex()][nonNF.getAntIndex()] != value) {
                            throw new ClosureMatrixAccessException();
                        }
                    }
                }
            }
        } else if (matrix[index.getConsIndex()][index.getAntIndex()] != value) {
            throw new ClosureMatrixAccessException();
        }
    }

    /**
     * Returns the index of the given CanonicalConditional in this matrix.
     *
     * @param conditional CanonicalConditional
     * @return Index of CanonicalConditional
     */
    public ConditionalIndex conditionalIndex(CanonicalConditional conditional) {
        // Indices are one-based: the first formula in FORMULAS gets 1. A formula missing from
        // FORMULAS yields 0, because indexOf returns -1.
        return new ConditionalIndex(FORMULAS.indexOf(conditional.getConsequent()) + 1, FORMULAS.indexOf(conditional.getAntecedent()) + 1);
    }

    /**
     * Returns the CanonicalConditional of the given index.
     *
     * @param index entry of a Matrix
     * @return CanonicalConditional of given entry index
     */
    public CanonicalConditional toCanonicalConditional(ConditionalIndex index) {
        // This is the inverse of conditionalIndex: ConditionalIndex already stores the indices
        // 0-based.
        return new CanonicalConditional(FORMULAS.get(index.getConsIndex()), FORMULAS.get(index.getAntIndex()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClosureMatrix that = (ClosureMatrix) o;
        return SIGNATURE.equals(that.SIGNATURE) && FORMULAS.equals(that.FORMULAS) && DIMENSION.equals(that.DIMENSION) && Arrays.deepEquals(matrix, that.matrix) && rwLinks.equals(that.rwLinks) && nfLinks.equals(that.nfLinks) && conditionalClassPartition.equals(that.conditionalClassPartition);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(SIGNATURE, FORMULAS, DIMENSION, rwLinks, nfLinks, conditionalClassPartition);
        // The matrix is hashed separately with deepHashCode, because Objects.hash would use the
        // array's identity, not its contents.
        result = 31 * result + Arrays.deepHashCode(matrix);
        return result;
    }

    @Override
    public ClosureMatrix clone() {
        // Only the matrix is copied. FORMULAS, the link maps and the partition are the same
        // objects as in the original, so writes to the clone's matrix leave the original
        // unchanged.
        Boolean[][] matrixCopy = new Boolean[DIMENSION][DIMENSION];
        for (int i = 0; i < DIMENSION; i++) {
            for (int j = 0; j < DIMENSION; j++) {
                if (matrix[i][j] != null) {
                    if (matrix[i][j] == true) {
                        matrixCopy[i][j] = true;
                    } else if (matrix[i][j] == false) {
                        matrixCopy[i][j] = false;
                    }
                }
            }
        }

        return new ClosureMatrix(SIGNATURE, FORMULAS, DIMENSION, matrixCopy, rwLinks, nfLinks
                , conditionalClassPartition);
    }


}
