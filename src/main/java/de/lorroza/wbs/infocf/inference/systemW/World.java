package de.lorroza.wbs.infocf.inference.systemW;

import de.lorroza.wbs.propositionalLogic.PropositionalFormula;
import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.PropositionalVariable;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class represents the interpretation aka. world.
 * 
 * Formulas can be evaluated through these interpretation objects.
 */
public class World extends PropositionalInterpretation {

    //
    // expected structures
    //

    // variables are inherited

    
    //    
    // internal structures
    //
  
    /**
     * The falsified conditionals from ordered partition structure
     */
    private Map<Integer, Set<Conditional>> falsifiedConditionals;

    /**
     * The ordered partitions
     */
    private ArrayList<Set<Conditional>> orderedPartitions;

    /**
     * The signature
     */
    private PropositionalSignature signature;


    //    
    // constructors
    //

    /**
     * Create an interpretation for the given signature
     * 
     * @param signature              The signature
     * @param interpretation         Initial truth values
     * @param orderedPartitions      The ordered partitions
     */
    public World(
            PropositionalSignature signature,
            PropositionalInterpretation interpretation,
            ArrayList<Set<Conditional>> orderedPartitions
    ) {

        // Truth values must be set before calculateFalsifiedConditionals runs, because that method
        // evaluates formulas against this world.
        super(signature, interpretation.getPositiveVariables());

        this.signature = signature;
        this.orderedPartitions = orderedPartitions;
    
        falsifiedConditionals = new HashMap<Integer, Set<Conditional>>();
        calculateFalsifiedConditionals();

    }

    /**
     * Create an interpretation for the given signature
     * 
     * @param signature              The signature
     * @param propositionalVariableSet            Initial truth values
     * @param orderedPartitions      The ordered partitions
     */
    public World(
            PropositionalSignature signature,
            Set<PropositionalVariable> propositionalVariableSet,
            ArrayList<Set<Conditional>> orderedPartitions
    ) {

        // As in the other constructor, the variables must be set before falsified conditionals are
        // computed.
        super(signature, propositionalVariableSet);

        this.signature = signature;
        this.orderedPartitions = orderedPartitions;

        falsifiedConditionals = new HashMap<Integer, Set<Conditional>>();
        calculateFalsifiedConditionals();
        
    }



    //    
    // methods
    //

    /**
     * Write world in conjunction form
     * 
     * @return String representation of world
     */
    public String toConjunctionString() {
        String result = "(";
        boolean prefixComma = false;
    
        for (PropositionalVariable variable : signature.getVariables()) {
            if (prefixComma) {
                result += ",";
            }
            // Positive literals get a leading space so they match the width of negated ones. With
            // signature a,b and only a true, the result is "( a,!b)".
            if (getPositiveVariables().contains(variable)) {
                result += " " + variable.toString(); 
            } else {
                result += "!" + variable.toString();
            }
            prefixComma = true;
        }
        result += ")";


        return result;
    }

    /**
     * Calculate falsified conditionals: for each partition of the ordered
     * partition, the conditionals of that partition falsified by this world
     * are stored under the partition's index. These sets are used to
     * determine the relationships between two worlds.
     */
    private void calculateFalsifiedConditionals() {
        // Every index from 0 to size-1 gets an entry, possibly an empty set.
        // getFalsifiedConditionals therefore returns null only for an index outside that range.
        int i = orderedPartitions.size();
        while (i > 0) {
            Set<Conditional> partitionFalsifiedConditionals = new HashSet<Conditional>();
            --i;
            Set<Conditional> partition = orderedPartitions.get(i);
            for (Conditional conditional : partition) {
                // "not A or B" is false only when A holds and B fails, which is exactly when this
                // world falsifies (B|A).
                PropositionalFormula materialCounterpart 
                        = conditional.getAntecedent().neg().or(conditional.getConsequent());
                if (!satisfies(materialCounterpart)) {
                    partitionFalsifiedConditionals.add(conditional);
                }
            }
            falsifiedConditionals.put(i, partitionFalsifiedConditionals);
        }
    }


    
    /**
     * Get falsified conditionals of one partition of the ordered partition
     * 
     * @param num        The ordered partition's stratum number
     * @return           Falsified conditionals at ordered partition stratum number
     */
    public Set<Conditional> getFalsifiedConditionals(int num) {
        // Returns null for num outside 0 to orderedPartitions.size()-1.
        return falsifiedConditionals.get(num);
    }

    /**
     * Are the falsified conditionals subsets?
     * 
     * @param  world      The (potential child) world
     * @return true if this world's falsified conditionals are a subset of world's falsified conditionals, otherwise false
     */
    public boolean falsifiedConditionalsAreSubsetOf(World world) {

        // falsified conditionals of a world are assumed not to be a subset of themselves
        if (this.equals(world)) {
            return false;
        }
          
        // Both worlds must share the same orderedPartitions. Levels are compared from the highest
        // index downward, and the first level that differs decides. Example: levels 2 equal, and
        // at level 1 this world falsifies {r1} and the other {r1,r2}, so this world is preferred.
        // With {r1} against {r2} the worlds are incomparable and the result is false.
        int k = orderedPartitions.size() - 1;
        while (k >= 0 && falsifiedConditionalsAreEqualTo(world, k)) {
            k--;
        }

        if (k < 0) {
            // falsified conditionals are equal on all levels of the ordered partitions
            return false;
        }

        // we reached the level where the falsified conditionals are not identical - now check subset relationship on that level
        if (falsifiedConditionalsAreSubsetOf(world, k)) {
            return true;
        }
        else {
            return false;
        }

    }

    /** 
     * Falsified conditionals on ordered partition level num are a proper subset 
     * of falsified conditionals on ordered partition level num of the given World
     * 
     * @param world The (potential child) world
     * @param num   The ordered partition's stratum number
     * @return true if this world's falsified conditionals are a subset of world's falsified conditionals, otherwise false
     */
    private boolean falsifiedConditionalsAreSubsetOf(World world, int num){
        // This is a proper subset test: containsAll together with a strictly larger size. Equal
        // sets do not count.
        return world.getFalsifiedConditionals(num).containsAll(this.getFalsifiedConditionals(num))
                && world.getFalsifiedConditionals(num).size() > this.getFalsifiedConditionals(num).size();
    }

    /** 
     * Falsified conditionals on ordered partition level num are equal 
     * to falsified conditionals on ordered partition level num of the given World
     * 
     * @param world The (potential child) world
     * @param num   The ordered partition's stratum number
     * @return true if this world's falsified conditionals are equals, otherwise false
     */
    private boolean falsifiedConditionalsAreEqualTo(World world, int num){
       return this.getFalsifiedConditionals(num).equals(world.getFalsifiedConditionals(num));
    }

}
