package de.lorroza.wbs.propositionalLogic.util;

import de.lorroza.wbs.propositionalLogic.PropositionalCanonicalDisjunctiveNF;
import de.lorroza.wbs.propositionalLogic.PropositionalFormula;
import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.PropositionalVariable;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.CanonicalConditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalClass;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.IConditional;
import de.lorroza.wbs.util.Permutations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A world here is an interpretation read as a binary number. Its toString is stripped of commas
 * and parsed base 2, so "1,0,1" becomes world 5. This relies on toString giving only 0, 1 and
 * commas. More than 31 variables exceed int range, and parseInt then throws NumberFormatException.
 */
public class NormalformConditionals {

    /**
     * method to check whether a conditional is a normalform conditional.
     * So whether the antecedent and consequent can be represented with two sets A and C of worlds where C is a proper subset of A
     * while interpreting the binary interpretations as integer
     *
     * @param conditional the conditional to check
     * @param signature   the signature over which the conditional is interpreted
     * @return true if the conditional is a normalform conditional
     */
    public static boolean isNormalformConditional(IConditional conditional, PropositionalSignature signature) {
        // Normalform means the consequent worlds form a proper subset of the antecedent worlds.
        // For example, antecedent worlds {5,7} with consequent {7} qualify. An empty consequent
        // also qualifies as long as the antecedent has a world. Equal sets do not qualify, and
        // neither does an empty antecedent.
        HashSet<Integer> satisfyingAnt = new HashSet<Integer>();
        HashSet<Integer> satisfyingCon = new HashSet<Integer>();

        ArrayList<PropositionalInterpretation> interpretations = signature.getUniverse().getInterpretations();

        // Conditional A |_ C with possible R = {A, C}
        PropositionalFormula antecedent = conditional.getAntecedent();

        // todo: check if there is a nicer way to sort all interpretations satisfying the antecedent
        for (PropositionalInterpretation interpretation : interpretations) {
            if (interpretation.satisfies(antecedent)) {

                String binaryString = interpretation.toString().replace(",", "");

                Integer binaryInteger = Integer.parseInt(binaryString, 2);

                satisfyingAnt.add(binaryInteger);

            }
        }

        PropositionalFormula consequent = conditional.getConsequent();

        for (PropositionalInterpretation interpretation : interpretations) {
            if (interpretation.satisfies(consequent)) {

                String binaryString = interpretation.toString().replace(",", "");

                Integer binaryInteger = Integer.parseInt(binaryString, 2);

                satisfyingCon.add(binaryInteger);

            }
        }

        return satisfyingAnt.containsAll(satisfyingCon) && !satisfyingAnt.equals(satisfyingCon);
    }


    /**
     * Returns one representative per renaming class, smallest first under the set order, each
     * followed by its distinct renamings. The list obtained from the map is sorted and emptied in
     * place. Counts are printed to standard output on every call.
     */
    public static ArrayList<IConditional> generateSortedNFCListNew(PropositionalSignature signature) {
        ArrayList<CanonicalConditional> conditionals = signature.allConditionalBreakDown().get(ConditionalClass.NORMALFORM);

        // sort all normalform conditionals with respect to the set ordering
        Comparator<IConditional> setOrderWorldsComparator = getSetOrderWorldsComparator(signature);
        conditionals.sort(setOrderWorldsComparator);

        //debug
        System.out.println("original size: " + conditionals.size());

        // new ArrayList for all NFCs
        ArrayList<IConditional> NFCs = new ArrayList<>();
        int count = 0;
        int addedOriginals = 0;


        // Invariant: conditionals holds, in set order, the normalform conditionals not yet
        // emitted, so its head is the smallest remaining class representative.
        while (!conditionals.isEmpty()) {
            // get first conditional in list
            CanonicalConditional cond = conditionals.get(0);
            // remove conditional from list
            conditionals.remove(0);
            // add conditional to NFCs
            NFCs.add(cond);
            addedOriginals++;

            // get all permutations of variables by sorting the set interpretations of the signature
            // then for each permutation, calculate the NFC by using the transformation function of the NFC cond
            ArrayList<IConditional> allRenamedConditionals = NormalformConditionals.getAllRenamedConditionals(cond, signature);
            if (!allRenamedConditionals.isEmpty()) {
                for (IConditional renamedCond : allRenamedConditionals) {
                    // if the renamed conditional was already added, jump to the next one
                    if (renamedCond.semanticalEquivalence(cond, signature)) {
                        continue;
                    }

                    count++;
                    NFCs.add(renamedCond);

                    // remove the equivalent original conditional from the NFC list
                    int removeIndex = -1;
                    // Only the first equivalent match is removed, so each renaming emitted here
                    // takes its counterpart out of the remaining list. Renamings are Conditional
                    // rather than CanonicalConditional, so NFCs holds both types.
                    for (int i = 0; i < conditionals.size(); i++) {
                        CanonicalConditional other = conditionals.get(i);
                        if (renamedCond.semanticalEquivalence(other, signature)) {
                            removeIndex = i;
                            break;
                        }
                    }
                    if (removeIndex != -1)
                        conditionals.remove(removeIndex);
                }
            }
        }

        System.out.println("sorted size: " + NFCs.size());
        System.out.println("Number of added renamed: " + count);
        System.out.println("Number of added originals: " + addedOriginals);

        return NFCs;
    }

    /**
     * Throws IllegalArgumentException unless both are normalform over the signature. Renamings of
     * each other are ordered directly, and otherwise their smallest renamings are compared.
     */
    public static int checkNFCOrderingNew(IConditional conditional1, IConditional conditional2, PropositionalSignature signature) {
        if (!(isNormalformConditional(conditional1, signature) && isNormalformConditional(conditional2, signature))) {
            throw new IllegalArgumentException("Both conditionals have to be normalform conditionals over the given signature.");
        }

        // rename both conditionals to the smallest one of each equivalence class
        // then compare both renamed conditionals with set ordering
        ArrayList<IConditional> renamedConds1 = getAllRenamedConditionals(conditional1, signature);
        ArrayList<IConditional> renamedConds2 = getAllRenamedConditionals(conditional2, signature);
        // The lists are sorted ascending, so element 0 is the smallest renaming. The identity
        // renaming is among them, so neither list is empty.
        IConditional minimalCond1 = renamedConds1.get(0);
        IConditional minimalCond2 = renamedConds2.get(0);

        Comparator<IConditional> setOrderWorldsComparator = getSetOrderWorldsComparator(signature);

        // case: the second conditional is a renaming of the other and therefore behind or after the first conditional in the sorted list
        if (renamedConds1.contains(conditional2))
            return setOrderWorldsComparator.compare(conditional1, conditional2);

        return setOrderWorldsComparator.compare(minimalCond1, minimalCond2);
    }

    /**
     * The result is sorted by the set order and free of duplicates under equals. Permutation 0,
     * the identity, yields a copy of the input.
     */
    public static ArrayList<IConditional> getAllRenamedConditionals(IConditional conditional, PropositionalSignature signature) {
        // get all permutations of variables by sorting the set interpretations of the signature
        // then for each permutation, calculate the NFC by using the transformation function of the NFC cond

        // this list now stores all permutations of the varisables in signature
        // (permutations of the original variables)
        ArrayList<List<PropositionalVariable>> varPermutations = Permutations.generatePermutationsList(signature.getVariables());
        HashSet<Conditional> renamedConds = new HashSet<>();

        for (int i = 0; i < varPermutations.size(); i++) {
            // get permutation of variables
            List<PropositionalVariable> variableList = varPermutations.get(i);

            // new signature with the permutation of variables
            PropositionalSignature renamedSignature = new PropositionalSignature(variableList);

            // calc world rename mapping
            // compare both new signature and orginal signatures Less-Interpretations
            // to get a transformation function
            HashMap<Integer, Integer> worldRenaming = Renamings.getWorldRenamings(signature, renamedSignature);

            // calculate the renamed conditional by taking the original NFC conditionals minterms from the sets
            // with the transformation function from above
            Conditional renamedCond = getRenamedConditional(conditional, worldRenaming, signature);

            // flag to check if the renamed conditional is already within list
            boolean contained = false;

            for (Conditional other : renamedConds) {
                if (renamedCond.equals(other)) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                renamedConds.add(renamedCond);
            }
        }

        Comparator<IConditional> setOrderWorldsComparator = getSetOrderWorldsComparator(signature);

        // copy renamedConds into a list, so that it can be sorted
        ArrayList<IConditional> renamedCondsList = new ArrayList<>(renamedConds);
        renamedCondsList.sort(setOrderWorldsComparator);

        return renamedCondsList;
    }

    /**
     * Maps antecedent and consequent worlds through worldRenaming and rebuilds both as canonical
     * DNFs over the original signature. The descending sort only fixes the minterm order. The
     * result is built consequent first.
     */
    public static Conditional getRenamedConditional(IConditional conditional, Map<Integer, Integer> worldRenaming, PropositionalSignature signature) {
        ArrayList<PropositionalInterpretation> interpretations = signature.getUniverse().getInterpretations();

        // calc antecedent
        PropositionalFormula antecedent = conditional.getAntecedent();

        // this list stores all worlds of the given conditional
        ArrayList<Integer> antWorlds = new ArrayList<>();

        for (PropositionalInterpretation interpretation : interpretations) {
            if (interpretation.satisfies(antecedent)) {

                String binaryString = interpretation.toString().replace(",", "");

                Integer binaryInteger = Integer.parseInt(binaryString, 2);

                antWorlds.add(binaryInteger);

            }
        }

        // sort the wrlds descending
        antWorlds.sort(Collections.reverseOrder());

        // this list stores all renamed worlds
        ArrayList<Integer> renamedAntWorlds = new ArrayList<>();
        for (Integer world : antWorlds) {
            renamedAntWorlds.add(worldRenaming.get(world));
        }


        // calc consequent
        PropositionalFormula consequent = conditional.getConsequent();

        // this list stores all worlds of the given conditional
        ArrayList<Integer> conWorlds = new ArrayList<>();

        for (PropositionalInterpretation interpretation : interpretations) {
            if (interpretation.satisfies(consequent)) {

                String binaryString = interpretation.toString().replace(",", "");

                Integer binaryInteger = Integer.parseInt(binaryString, 2);

                conWorlds.add(binaryInteger);

            }
        }

        // sort the wrlds descending
        conWorlds.sort(Collections.reverseOrder());

        // this list stores all renamed worlds
        ArrayList<Integer> renamedConWorlds = new ArrayList<>();
        for (Integer world : conWorlds) {
            renamedConWorlds.add(worldRenaming.get(world));
        }

        // create renamed antecedent and consequent
        // to do so, calc fitting minterms to integer
        Map<Integer, PropositionalInterpretation> worldToInterpretation = new HashMap<>();
        // This is the reverse lookup from world number to interpretation, used to turn renamed
        // worlds back into minterms.
        for (PropositionalInterpretation interpretation : interpretations) {
            String binaryString = interpretation.toString().replace(",", "");
            Integer binaryInteger = Integer.parseInt(binaryString, 2);

            worldToInterpretation.put(binaryInteger, interpretation);
        }

        // calc the interpretations to the renamed worlds of the antecedent
        ArrayList<PropositionalInterpretation> mintermsAnt = new ArrayList<>();
        for (Integer world : renamedAntWorlds) {
            mintermsAnt.add(worldToInterpretation.get(world));
        }

        PropositionalCanonicalDisjunctiveNF renamedAnt = new PropositionalCanonicalDisjunctiveNF(signature, mintermsAnt);

        // calc the interpretations to the renamed worlds of the consequent
        ArrayList<PropositionalInterpretation> mintermsCon = new ArrayList<>();
        for (Integer world : renamedConWorlds) {
            mintermsCon.add(worldToInterpretation.get(world));
        }

        PropositionalCanonicalDisjunctiveNF renamedCon = new PropositionalCanonicalDisjunctiveNF(signature, mintermsCon);

        return new Conditional(renamedCon, renamedAnt);
    }

    /**
     * Orders by antecedent worlds, and uses the consequent worlds only when both antecedents have
     * exactly the same worlds. Every call re-evaluates all four formulas on all interpretations,
     * so sorting costs that much per comparison.
     */
    public static Comparator<IConditional> getSetOrderWorldsComparator(PropositionalSignature signature) {
        return new Comparator<IConditional>() {
            @Override
            public int compare(IConditional o1, IConditional o2) {
                ArrayList<PropositionalInterpretation> interpretations = signature.getUniverse().getInterpretations();

                // calc worlds of first antecedent
                // calc antecedent
                PropositionalFormula antecedent1 = o1.getAntecedent();

                // this list stores all worlds of the given conditional
                ArrayList<Integer> antWorlds1 = new ArrayList<>();

                for (PropositionalInterpretation interpretation : interpretations) {
                    if (interpretation.satisfies(antecedent1)) {

                        String binaryString = interpretation.toString().replace(",", "");

                        Integer binaryInteger = Integer.parseInt(binaryString, 2);

                        antWorlds1.add(binaryInteger);

                    }
                }

                // sort the wrlds descending
                antWorlds1.sort(Collections.reverseOrder());

                // calc worlds of second antecedent
                // calc antecedent
                PropositionalFormula antecedent2 = o2.getAntecedent();

                // this list stores all worlds of the given conditional
                ArrayList<Integer> antWorlds2 = new ArrayList<>();

                for (PropositionalInterpretation interpretation : interpretations) {
                    if (interpretation.satisfies(antecedent2)) {

                        String binaryString = interpretation.toString().replace(",", "");

                        Integer binaryInteger = Integer.parseInt(binaryString, 2);

                        antWorlds2.add(binaryInteger);

                    }
                }

                // sort the wrlds descending
                antWorlds2.sort(Collections.reverseOrder());

                // calc worlds of first consequent
                // calc consequent
                PropositionalFormula consequent1 = o1.getConsequent();

                // this list stores all worlds of the given conditional
                ArrayList<Integer> conWorlds1 = new ArrayList<>();

                for (PropositionalInterpretation interpretation : interpretations) {
                    if (interpretation.satisfies(consequent1)) {

                        String binaryString = interpretation.toString().replace(",", "");

                        Integer binaryInteger = Integer.parseInt(binaryString, 2);

                        conWorlds1.add(binaryInteger);

                    }
                }

                // sort the wrlds descending
                conWorlds1.sort(Collections.reverseOrder());

                // calc worlds of second consequent
                // calc consequent
                PropositionalFormula consequent2 = o2.getConsequent();

                // this list stores all worlds of the given conditional
                ArrayList<Integer> conWorlds2 = new ArrayList<>();

                for (PropositionalInterpretation interpretation : interpretations) {
                    if (interpretation.satisfies(consequent2)) {

                        String binaryString = interpretation.toString().replace(",", "");

                        Integer binaryInteger = Integer.parseInt(binaryString, 2);

                        conWorlds2.add(binaryInteger);

                    }
                }

                // sort the wrlds descending
                conWorlds2.sort(Collections.reverseOrder());


                // first compare the antecedents
                // if both antecedents are different, only the antecedent worlds are decisive
                if (!antWorlds1.equals(antWorlds2)) {
                    return setOrderWorlds(antWorlds1, antWorlds2);
                }
                
                // the antecedents are equal, compare consequents
                return setOrderWorlds(conWorlds1, conWorlds2);
            }

            /**
             * set order on worlds: smaller sets come first, sets of equal size are compared element-wise in descending order
             * @param set1 the first set of worlds
             * @param set2 the second set of worlds
             * @return a negative value, zero or a positive value if set1 is before, equal to or after set2
             */
            public int setOrderWorlds(ArrayList<Integer> set1, ArrayList<Integer> set2) {
                if (set1.size() < set2.size()) {
                    return -1;
                } else if (set1.size() > set2.size()){
                    return 1;
                } else {
                    // have to be in descending order
                    set1.sort(Collections.reverseOrder());
                    set2.sort(Collections.reverseOrder());
                    for (int i = 0; i < set1.size(); i++) {
                        if (set1.get(i) < set2.get(i)) {
                            return 1;
                        } else if (set1.get(i) > set2.get(i)) {
                            return -1;
                        }
                    }
                    return 0;
                }
            }
        };
    }
}
