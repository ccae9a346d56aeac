package de.lorroza.wbs.propositionalLogic.conditionalLogic;

import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import se.melnenex.jasper.SICStus;
import se.melnenex.jasper.SPException;

/**
 * Class for a Conditional Knowledge Base, which stores a signature, a list of conditionals and a name
 *
 */
public class ConditionalKnowledgeBase implements Serializable {

    /**
     * Every conditional must be sufficient for this signature. The constructors check this before
     * the object exists, so the first conditional that fails throws and no knowledge base is
     * created.
     */
    private PropositionalSignature signature;

    private String name;

    private ArrayList<Conditional> conditionals;

    /**
     * Constructor for a ConditionalKnowledgeBase
     *
     * @param signature    the signature over which the conditionals are interpreted
     * @param conditionals the list of conditionals in this knowledge base
     * @throws IncompatibleSignatureException if the signature provided is not sufficient for the conditionals
     */
    public ConditionalKnowledgeBase(PropositionalSignature signature, ArrayList<Conditional> conditionals) throws IncompatibleSignatureException {
        this.signature = signature;

        for (Conditional conditional : conditionals) {
            if (!this.signature.sufficient(conditional)) {
                throw new IncompatibleSignatureException();
            }
        }

        // The caller's list is stored, not copied. Later changes to it change this knowledge base,
        // including equals and hashCode, and they bypass the signature check.
        this.conditionals = conditionals;
    }

    /**
     * Constructor for the knowledge base where conditionals have to be separated by a comma
     *
     * @param signature    the signature over which the conditionals are interpreted
     * @param conditionals conditionals separated by a comma
     * @throws IncompatibleSignatureException if the signature provided is not sufficient for the conditionals
     */
    public ConditionalKnowledgeBase(PropositionalSignature signature, Conditional... conditionals) throws IncompatibleSignatureException {
        this.signature = signature;

        for (Conditional conditional : conditionals) {
            if (!this.signature.sufficient(conditional)) {
                throw new IncompatibleSignatureException();
            }
        }

        // The varargs array is copied into a fresh list, so changing the array later does not
        // affect this knowledge base.
        this.conditionals = new ArrayList<>();

        Collections.addAll(this.conditionals, conditionals);
    }

    /**
     * Constructor for the ConditionalKnowledgeBase
     *
     * @param signature    the signature over which the conditionals are interpreted
     * @param name         of the knowledge base set
     * @param conditionals the list of conditionals in this knowledge base
     * @throws IncompatibleSignatureException if the signature provided is not sufficient for the conditionals
     */
    public ConditionalKnowledgeBase(PropositionalSignature signature, String name, ArrayList<Conditional> conditionals) throws IncompatibleSignatureException {
        this.signature = signature;
        // Only the named constructors set name. Otherwise it stays null, and toString and
        // toParsableString print "null".
        this.name = name;

        for (Conditional conditional : conditionals) {
            if (!this.signature.sufficient(conditional)) {
                throw new IncompatibleSignatureException();
            }
        }

        this.conditionals = conditionals;
    }

    /**
     * Constructor for the knowledge base where conditionals have to be separated by a comma
     *
     * @param signature    the signature over which the conditionals are interpreted
     * @param name         of the knowledge base set
     * @param conditionals conditionals separated by a comma
     * @throws IncompatibleSignatureException if the signature provided is not sufficient for the conditionals
     */
    public ConditionalKnowledgeBase(PropositionalSignature signature, String name, Conditional... conditionals) throws IncompatibleSignatureException {
        this.signature = signature;
        this.name = name;

        for (Conditional conditional : conditionals) {
            if (!this.signature.sufficient(conditional)) {
                throw new IncompatibleSignatureException();
            }
        }

        this.conditionals = new ArrayList<>();

        Collections.addAll(this.conditionals, conditionals);
    }

    /**
     * Getter for private attribute signature.
     *
     * @return the signature
     */
    public PropositionalSignature getSignature() {
        return signature;
    }

    /**
     * Getter for private attribute name.
     *
     * @return the name of the knowledge base
     */
    public String getName() {
        return name;
    }

    /**
     * Getter for private attribute conditionals.
     *
     * @return the list of conditionals
     */
    public ArrayList<Conditional> getConditionals() {
        // Returns the internal list itself. Changes made through it bypass the signature check in
        // the constructors.
        return conditionals;
    }

    /**
     * Method used to generate the prolog string of this knowledge base.
     *
     * @return the prolog string representation of this knowledge base
     * @throws IncompatibleSignatureException exception if other formulas are not compatible with the signature used to create the java representation
     */
    public String toPrologString() throws IncompatibleSignatureException {

        StringBuilder prologString = new StringBuilder();

        // The file form is the multifile declaration, then one indices fact, one variables fact
        // and one conditional/3 fact per conditional. The indices and the conditional numbers come
        // from the same 1-based counting.
        prologString.append(":- multifile conditional/3.\n\n");
        prologString.append(this.getPrologIndicesString()).append(".\n");
        prologString.append(this.getPrologVariablesString()).append(".\n\n");

        for (String conditionalString : this.getPrologConditionalsStrings()) {
            prologString.append(conditionalString);
            prologString.append(".\n");
        }

        return prologString.toString();
    }

    /**
     * Method used to generate a list of prolog strings of the conditionals in this knowledge base
     *
     * @return the list of conditionals as strings
     */
    private String[] getPrologConditionalsStrings() throws IncompatibleSignatureException {
        // Conditionals are numbered from 1 in list order. With three conditionals this gives
        // conditional(1,...), conditional(2,...) and conditional(3,...), matching
        // indices([1,2,3]).
        String[] prologConditionalStrings = new String[conditionals.size()];
        int i = 1;

        for (Conditional c : conditionals) {
            StringBuilder conditionalString = new StringBuilder();
            conditionalString.append("conditional(");
            conditionalString.append(i).append(",");
            // The index is the first argument of conditional/3. The retract pattern uses arity 3
            // as well, so this string must supply exactly the remaining two arguments.
            conditionalString.append(c.toPrologString(signature));
            conditionalString.append(")");

            prologConditionalStrings[i - 1] = conditionalString.toString();
            i++;
        }

        return prologConditionalStrings;
    }

    /**
     * Method used to generate the prolog string for the variables used in this knowledge base
     *
     * @return the prolog string for the variables
     */
    private String getPrologVariablesString() {
        StringBuilder prologVariablesString = new StringBuilder();
        prologVariablesString.append("variables([");
        prologVariablesString.append(signature.toString());
        prologVariablesString.append("])");


        return prologVariablesString.toString();
    }

    /**
     * Method used to generate the prolog string for the indices used in this knowledge base
     *
     * @return the prolog indices prolog string
     */
    private String getPrologIndicesString() {
        StringBuilder prologIndicesString = new StringBuilder();
        prologIndicesString.append("indices([");

        // Each index is followed by a comma, and the last comma is removed again. An empty
        // knowledge base yields "indices([])".
        for (int i = 1; i <= conditionals.size(); i++) {
            prologIndicesString.append(i);
            prologIndicesString.append(",");
        }

        if (!conditionals.isEmpty()) {
            prologIndicesString.deleteCharAt(prologIndicesString.lastIndexOf(","));
        }

        prologIndicesString.append("])");

        return prologIndicesString.toString();
    }

    /**
     * Method used to load this knowledge base into a SICStus Prolog engine
     *
     * @param sp SICStus Prolog engine
     * @throws SPException                    if error occurs at engine interaction, for debugging insights
     * @throws IncompatibleSignatureException exception if other formulas are not compatible with the signature used to create the java representation
     */
    public void loadKBintoSicstus(SICStus sp) throws SPException, IncompatibleSignatureException {
        // asserta puts each fact in front of existing ones. The newest indices and variables facts
        // therefore come first, and the conditionals end up in reverse list order in the database.
        sp.queryCutFail("asserta(" + this.getPrologIndicesString() + ").", null);
        sp.queryCutFail("asserta(" + this.getPrologVariablesString() + ").", null);

        for (String conditionalString : this.getPrologConditionalsStrings()) {
            sp.queryCutFail("asserta(" + conditionalString + ").", null);
        }
    }

    /**
     * Static method used to retract the most recently loaded knowledge base from a SICStus Prolog engine
     *
     * @param sp SICStus Prolog engine
     * @throws SPException if error occurs at engine interaction, for debugging insights
     */
    public static void retractKBfromSicstus(SICStus sp) throws SPException {
        // retract removes only the first matching clause, which is the most recently asserted one,
        // so an earlier loaded variables and indices fact survives. Likewise only as many
        // conditional/3 facts go as the newest indices fact lists: those asserted last.
        sp.queryCutFail("retract(variables(_)).", null);
        sp.queryCutFail("retract(indices(Is)), forall(member(_, Is), retract(conditional(_,_,_))).", null);
    }

    /**
     * Method used to determine whether this knowledge base is consistent
     *
     * @return true if it is consistent, otherwise false
     */
    public boolean isConsistent() throws IncompatibleSignatureException {
        // Consistency is defined as having an ordered partition.
        // KnowledgeBaseInconsistentException is unchecked, so it is caught here explicitly.
        try {
            this.orderedPartition();
            return true;
        } catch (KnowledgeBaseInconsistentException e) {
            return false;
        }
    }

    /**
     * Method used to get the ordered partition of the conditional knowledge base
     *
     * @return the ordered partition of this knowledge base
     * @throws KnowledgeBaseInconsistentException if the knowledge base is inconsistent and therefore does not have an ordered partition
     * @throws IncompatibleSignatureException     exception if other formulas are not compatible with the signature used to create the java representation
     */
    public ArrayList<Set<Conditional>> orderedPartition() throws KnowledgeBaseInconsistentException, IncompatibleSignatureException {
        // Each round collects every conditional tolerated by all conditionals still remaining.
        // That set becomes the next part and is removed. Tolerance is tested against R as it was
        // at the start of the round, so R must not shrink while it is iterated. An empty knowledge
        // base gives an empty partition. Duplicates in the list collapse into one element of the
        // HashSet.
        ArrayList<Set<Conditional>> orderedPartition = new ArrayList<>();
        HashSet<Conditional> R = new HashSet<>(conditionals);

        while (!R.isEmpty()) {
            HashSet<Conditional> currentPartition = new HashSet<>();

            for (Conditional c : R) {
                if (c.isToleratedBy(R, signature)) {
                    currentPartition.add(c);
                }
            }

            // No remaining conditional is tolerated, so no further part exists and the knowledge
            // base is inconsistent. Every round otherwise removes at least one conditional, so the
            // loop ends.
            if (currentPartition.isEmpty()) {
                throw new KnowledgeBaseInconsistentException();
            }

            orderedPartition.add(currentPartition);
            R.removeAll(currentPartition);
        }


        return orderedPartition;
    }

    /**
     * Method used to determine the system p redundant conditionals.
     *
     * @return the list of redundant conditionals
     * @throws IncompatibleSignatureException exception if other formulas are not compatible with the signature used to create the java representation
     */
    public ArrayList<Conditional> pRedundantConditionals() throws IncompatibleSignatureException {
        // r counts as redundant when the other conditionals together with (not B | A) are
        // inconsistent, where r is (B | A). Only the first occurrence equal to r is removed, so a
        // duplicated conditional keeps its twin and is reported as redundant.
        ArrayList<Conditional> redundantConditionals = new ArrayList<>();

        for (Conditional r : conditionals) {
            Conditional notr = new Conditional(r.getConsequent().neg(), r.getAntecedent());
            ArrayList<Conditional> newConds = new ArrayList<>(conditionals);
            newConds.remove(newConds.indexOf(r));
            newConds.add(notr);
            ConditionalKnowledgeBase KBwithoutrButNotr = new ConditionalKnowledgeBase(signature, newConds);

            if (!KBwithoutrButNotr.isConsistent()) {
                redundantConditionals.add(r);
            }
        }

        return redundantConditionals;
    }

    /**
     * Method used to get a string which can be parsed by this program to a Java representation
     *
     * @return a String representation of this knowledge base, which can be parsed by this program
     */
    public String toParsableString() {
        // Trailing commas are removed by deleting the last comma. That comma is always the one
        // appended after the last conditional, even when conditional strings themselves contain
        // commas.
        StringBuilder result = new StringBuilder();
        result.append("signature\n");
        result.append(signature.toString() + "\n\n");
        result.append("conditionals\n");
        result.append(name + "{\n");

        for (Conditional c : conditionals) {
            result.append(c.toParsabelString() + ",\n");
        }

        if (!conditionals.isEmpty()) {
            result.deleteCharAt(result.lastIndexOf(","));
        }

        result.append("}");

        return result.toString();
    }

    /**
     * Method used to get a string representation of this knowledge base
     *
     * @return a string representation of this knowledge base
     */
    @Override
    public String toString() {
        StringBuilder kbString = new StringBuilder();
        kbString.append("Knowledge Base Name: ").append(name).append("\n");
        kbString.append("Signature: ").append(signature.toString()).append("\n");
        kbString.append("Conditionals: ").append("\n");

        for (Conditional c : conditionals) {
            kbString.append(c.toString()).append("\n");
        }

        return kbString.toString();
    }

    /**
     * Method used for comparison between two ConditionalKnowledgeBases objects.
     *
     * @param o Object to compare with
     * @return true if signatures and conditionals are equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConditionalKnowledgeBase that = (ConditionalKnowledgeBase) o;
        // The name does not take part in equality. Conditionals are compared as lists, so the same
        // conditionals in a different order are not equal.
        return Objects.equals(getSignature(), that.getSignature()) && Objects.equals(getConditionals(), that.getConditionals());
    }

    /**
     * Method used to generate a hashCode.
     *
     * @return the generated hashCode
     */
    @Override
    public int hashCode() {
        return Objects.hash(getSignature(), getConditionals());
    }

}
