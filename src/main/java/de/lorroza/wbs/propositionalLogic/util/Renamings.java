package de.lorroza.wbs.propositionalLogic.util;

import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.PropositionalVariable;
import de.lorroza.wbs.util.Permutations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Provides renamings of either a {@link PropositionalSignature} or a {@link
 * PropositionalInterpretation}.
 */
public class Renamings {


	/**
	 * Provides a renaming of {@link PropositionalVariable}s between the
	 * {@link PropositionalSignature}s {@code signature1} and
	 * {@code signature2}.
	 *
	 * @param signature1 the {@code PropositionalSignature} to map from
	 * @param signature2 the {@code PropositionalSignature} to map to
	 * @return a {@code HashMap<PropositionalVariable,PropositionalVariable>} containing
	 *         the variables of the first {@code PropositionalSignature} as keys and their images as values
	 */
	public static HashMap<PropositionalVariable, PropositionalVariable> getSignatureRenaming(PropositionalSignature signature1,
																							PropositionalSignature signature2) {
		HashMap<PropositionalVariable, PropositionalVariable> renamingMap = new HashMap<PropositionalVariable, PropositionalVariable>();
		List<PropositionalVariable> varList1 = signature1.getVariables();
		List<PropositionalVariable> varList2 = signature2.getVariables();
		// Variables are paired by position. Entries of signature2 beyond signature1's size are
		// ignored, and a shorter signature2 makes get(i) throw IndexOutOfBoundsException.
		for (int i = 0; i < varList1.size(); i++)
			renamingMap.put(varList1.get(i), varList2.get(i));
		return renamingMap;
	}


	/**
	 * Provides a collection of all possible renamings of the given
	 * {@code PropositionalSignature}.
	 *
	 * @param signature PropositionalSignature to compute all possible renamings of
	 * @return ArrayList containing all renamings as
	 *         {@code HashMap<Integer,Integer>} objects
	 */
	public static ArrayList<HashMap<Integer, Integer>> getAllWorldRenamings(PropositionalSignature signature) {
		// first check all different renaming of the signature
		ArrayList<HashMap<Integer, Integer>> renamingsList = new ArrayList<HashMap<Integer, Integer>>();
		ArrayList<List<PropositionalVariable>> varPermutations = Permutations.generatePermutationsList(signature.getVariables());
		
		//Start with 1 because the identical order is at variable with index 0
		for (int i = 1; i < varPermutations.size(); i++){
			//Compute Renaming of signatures induced by permutation
			HashMap<Integer, Integer> worldRenaming = getWorldRenamings(signature, new PropositionalSignature(varPermutations.get(i)));
			// One world renaming is added per non-identity permutation, so n variables give n! - 1
			// maps.
			renamingsList.add(worldRenaming);			
		}
			
		return renamingsList;
	}

	/**
	 * Provides a renaming of worlds of the given {@link PropositionalUniverse}s
	 * between the {@link PropositionalSignature} {@code signature1} and
	 * {@code signature2}.
	 * 
	 * @param signature1 the {@code PropositionalSignature} to map from
	 * @param signature2 the {@code PropositionalSignature} to map to
	 * @return a {@code HashMap<Int,Int>} containing the worlds of the given
	 *         universe resulting from the first signature as keys and its
	 *         images as values
	 * @throws IllegalArgumentException if the signatures do not have the same size
	 */
	public static HashMap<Integer, Integer> getWorldRenamings(PropositionalSignature signature1, PropositionalSignature signature2) {
		// Checked before any universe is built, so mismatched sizes fail fast instead of yielding
		// a partial map.
		if (signature1.getVariables().size() != signature2.getVariables().size()) {
			throw new IllegalArgumentException("Both signatures have to be of the same size");
		}

		// Compute world representations of both signatures
		ArrayList<PropositionalInterpretation> interpretations1 = signature1.getUniverse().getInterpretations();
		ArrayList<PropositionalInterpretation> interpretations2 = signature2.getUniverse().getInterpretations();

		HashMap<Integer, Integer> worldRenamings = new HashMap<Integer, Integer>();
		Integer worldNumber1;
		Integer worldNumber2;

		// get binary number of interpretation 1
		for (PropositionalInterpretation interpretation1 : interpretations1) {
			// The interpretation's text with commas removed is read as a base-2 world number, e.g.
			// "1,0,1" gives 5. Digit strings that exceed int range make parseInt throw
			// NumberFormatException.
			String binaryString1 = interpretation1.toString().replace(",", "");
			// world number of interpretation 1
			worldNumber1 = Integer.parseInt(binaryString1, 2);

			// check each interpretation of signature 2 for renamings
			for (PropositionalInterpretation interpretation2 : interpretations2) {
				// Interpretations match by variable identifier, not position. If several match,
				// put keeps the last one.
				if (equalInterpretations(interpretation1, interpretation2)) {
					String binaryString2 = interpretation2.toString().replace(",", "");
					// world number of interpretation 2
					worldNumber2 = Integer.parseInt(binaryString2, 2);

					worldRenamings.put(worldNumber1, worldNumber2);
				}
			}
		}
		return worldRenamings;
	}


	/**
	 * Checks if two {@link PropositionalInterpretation}s are equal.
	 * 
	 * @param interpretation1 first PropositionalInterpretation to compare
	 * @param interpretation2 second PropositionalInterpretation to compare
	 * @return true if {@code interpretation1} equals {@code interpretation2}, false otherwise
	 */
	public static boolean equalInterpretations(PropositionalInterpretation interpretation1, PropositionalInterpretation interpretation2) {

		PropositionalSignature signature1 = interpretation1.getSignature();
		PropositionalSignature signature2 = interpretation2.getSignature();

		// create Map for matching variables
		HashMap<PropositionalVariable, PropositionalVariable> varMap = new HashMap<PropositionalVariable, PropositionalVariable>();

		// Variables are paired by identifier. A variable with no same-named counterpart gets no
		// entry, so its lookup below returns null.
		for (PropositionalVariable var1 : signature1.getVariables()) {
			String identifier1 = var1.getIdentifier();
			for (PropositionalVariable var2 : signature2.getVariables()) {
				if (identifier1.equals(var2.getIdentifier())) {
					varMap.put(var1, var2);
				}
			}
		}
		// check Interpretations

		Set<PropositionalVariable> positiveVars1 = interpretation1.getPositiveVariables();
		Set<PropositionalVariable> positiveVars2 = interpretation2.getPositiveVariables();

		// With equal sizes, finding every mapped positive variable in the other set shows both
		// sets correspond, provided identifiers are unique within each signature.
		if (positiveVars1.size() != positiveVars2.size()) {
			return false;
		}
		for (PropositionalVariable var1 : positiveVars1) {
			if (!positiveVars2.contains(varMap.get(var1))) {
				return false;
			}
		}
		return true;
	}

}
