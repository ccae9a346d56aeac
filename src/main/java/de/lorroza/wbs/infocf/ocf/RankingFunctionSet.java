package de.lorroza.wbs.infocf.ocf;

import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalIndicatorValue;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;
import de.lorroza.wbs.util.TotalPreOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import se.melnenex.jasper.SICStus;
import se.melnenex.jasper.SPException;
import se.melnenex.jasper.SPQuery;
import se.melnenex.jasper.SPTerm;

/**
 * This class represents a set of ranking functions which are constructed from a given knowledge base and the {@link ModelSetKind}.
 *
 */
public class RankingFunctionSet implements Iterable<RankingFunction>, Serializable {

	private ConditionalKnowledgeBase acceptedKB;
	private ModelSetKind modelSetKind;
	private int maximalImpact;
	private HashSet<RankingFunction> rankingFunctions;

		
	/**
	 * The constructor builds a RankingFunctionSet holding the System Z ranking function of the given knowledge base,
	 * or no set of ranking functions at all for {@link ModelSetKind#ALL_RANKING_MODELS ALL_RANKING_MODELS}.
	 * 
	 * @param acceptedKB The knowledge base which representations are to build.
	 * @param modelSetKind The ModelSetKind for the representations to build. Must be a kind that needs no maximal impact value, 
	 * such as {@link ModelSetKind#SYSTEM_Z SYSTEM_Z} or {@link ModelSetKind#ALL_RANKING_MODELS ALL_RANKING_MODELS}.
	 * 
	 * @throws IllegalArgumentException The Exception is thrown, if modelSetKind is one of the kinds that need a maximal impact value,<br>
	 * because this constructor takes no maximum impact value.
	 * 
	 * @throws IncompatibleSignatureException acceptedKB has to be consistent.
	 * @throws KnowledgeBaseInconsistentException acceptedKB has to be consistent.
	 */
	public RankingFunctionSet(ConditionalKnowledgeBase acceptedKB, ModelSetKind modelSetKind) throws IllegalArgumentException, IncompatibleSignatureException, KnowledgeBaseInconsistentException {
		
		if (modelSetKind.ordinal()<ModelSetKind.SYSTEM_Z.ordinal()) throw new IllegalArgumentException();
		
		this.acceptedKB = acceptedKB;
		this.modelSetKind = modelSetKind;
		
		if (modelSetKind==ModelSetKind.ALL_RANKING_MODELS) rankingFunctions = null;
		else {
			rankingFunctions = new HashSet<>();
			rankingFunctions.add(calcSystemZRankingFunction(acceptedKB));
		}
	}
	
	/**
	 * This constructor creates a RankingFunctionSet from a given knowledge base and a given {@link ModelSetKind}.<br>
	 * 
	 * @param acceptedKB The knowledge base which representations shall be build.
	 * @param modelSetKind The ModelSetKind for the representations. Note that to build
	 * {@link ModelSetKind#ALL_RANKING_MODELS ALL_RANKING_MODELS} or {@link ModelSetKind#SYSTEM_Z SYSTEM_Z}, one can use other and easier constructors.
	 * 
	 * @param maximalImpact The maximal impact value for the case, the {@link ModelSetKind} is {@link ModelSetKind#CREP_CW CREP_CW}, 
	 * {@link ModelSetKind#CREP_SUM CREP_SUM} or {@link ModelSetKind#CREP_IND CREP_IND}.
	 * Otherwise on the value will be neglected.
	 * 
	 * @throws SPException Thrown from SICStus Prolog.
	 * @throws IncompatibleSignatureException acceptedKB has to be consistent.
	 * @throws KnowledgeBaseInconsistentException acceptedKB has to be consistent.
	 */
	public RankingFunctionSet(ConditionalKnowledgeBase acceptedKB, ModelSetKind modelSetKind, int maximalImpact) throws SPException, IncompatibleSignatureException, KnowledgeBaseInconsistentException {
		
		this.acceptedKB = acceptedKB;
		this.modelSetKind = modelSetKind;
		this.maximalImpact = maximalImpact;
		
		
		if (modelSetKind==ModelSetKind.ALL_RANKING_MODELS) rankingFunctions = null;
		else if (modelSetKind==ModelSetKind.SYSTEM_Z) {
			rankingFunctions = new HashSet<>();
			rankingFunctions.add(calcSystemZRankingFunction(acceptedKB));
		}
		else rankingFunctions = calcCRepresentations(acceptedKB, modelSetKind, maximalImpact);	
	}
	
	private RankingFunctionSet(ConditionalKnowledgeBase acceptedKB, ModelSetKind modelSetKind, int maximalImpact, HashSet<RankingFunction> rankingFunctions) {
		this.acceptedKB = acceptedKB;
		this.modelSetKind = modelSetKind;
		this.maximalImpact = maximalImpact;
		this.rankingFunctions = rankingFunctions;
	}
	
	/**
	 * @return The knowledge base from which this ranking function was built.
	 */
	public ConditionalKnowledgeBase getAcceptedKB() {
		return acceptedKB;
	}
	
	/**
	 * @return The ModelSetKind of this set of ranking functions.
	 */
	public ModelSetKind getModelSetKind() {
		return modelSetKind;
	}
	
	/**
	 * @return The set of RankingFunction objects of this RankingFunctionSet
	 */
	public Set<RankingFunction> getRankingFunctions() {
		return rankingFunctions;
	}
	
	/**
	 * @return The maximal impact value for the case, the {@link ModelSetKind} is {@link ModelSetKind#CREP_CW CREP_CW}, 
	 * {@link ModelSetKind#CREP_SUM CREP_SUM} or {@link ModelSetKind#CREP_IND CREP_IND}.
	 * Otherwise, this value will be zero.
	 */
	public int getMaximalImpact() {
		return maximalImpact;
	}
	
	/**
	 * @return The size of this RankingFunctionSet
	 */
	public int size() {
		return getRankingFunctions().size();
	}
	
	/**
	 * @return The first RankingFunction of this RankingFunctionSet
	 */
	public RankingFunction getFirstRankingFunction() {
		return rankingFunctions.iterator().next();
	}

	/**
	 * This function calculates a SYSTEM Z ranking function for the ConditionalKnowledgeBase from the values of the ordered partition.
	 * 
	 * @param conditionalKnowledgeBase The ConditionalKbase from which the ranking functions will be generated
	 * 
	 * @return The generated ranking function
	 * 
	 * @throws IncompatibleSignatureException conditionalKnowledgeBase has to be consistent.
	 * @throws KnowledgeBaseInconsistentException conditionalKnowledgeBase has to be consistent.
	 */
	private static RankingFunction calcSystemZRankingFunction(final ConditionalKnowledgeBase conditionalKnowledgeBase) throws IncompatibleSignatureException, KnowledgeBaseInconsistentException {
		ArrayList<Set<Conditional>> orderedPartition = conditionalKnowledgeBase.orderedPartition();
		ArrayList<Integer> ranks = new ArrayList<>();
		
		for (PropositionalInterpretation interpretation : conditionalKnowledgeBase.getSignature().getUniverse().getInterpretations()) {
			int maxZ = -1;
			
			for (Set<Conditional> conditionalSet : orderedPartition) {
				for (Conditional c : conditionalSet) {
					if (c.conditionalIndicatorFunction(interpretation)==ConditionalIndicatorValue.FALSIFIED) {
						maxZ = orderedPartition.indexOf(conditionalSet);
						break;
					}	
				}
			}
			ranks.add(maxZ+1);
		}
		
		return new RankingFunction(conditionalKnowledgeBase.getSignature(), ranks);		
	}
	
	/**
	 * This method calculates certain c-representations with the given knowledge base, the specified {@link ModelSetKind} and 
	 * the given {@link RankingFunctionSet#maximalImpact maximal impact value} by using SICStus Prolog in the background.
	 * 
	 * @param conditionalKnowledgeBase The knowledge base for which the c-representations have to be found.
	 * @param modelSetKind The {@link ModelSetKind} for the representations to find. Must be a c-representation kind such as
	 * {@link ModelSetKind#CREP_IND CREP_IND}, {@link ModelSetKind#CREP_SUM CREP_SUM} or {@link ModelSetKind#CREP_CW CREP_CW}.
	 * Otherwise one can use other constructors.
	 * @param maximalImpact The maximal impact value for the search algorithm.
	 * 
	 * @return A HashSet with all c-representations found for the given knowledge base and the given maximal impact value.
	 * 
	 * @throws IncompatibleSignatureException The exception is thrown if the knowledge base is not in the same signature class.
	 * @throws KnowledgeBaseInconsistentException conditionalKnowledgeBase has to be consistent.
	 * @throws SPException Thrown from SICStus Prolog.
	 */
	private static HashSet<RankingFunction> calcCRepresentations(final ConditionalKnowledgeBase conditionalKnowledgeBase, ModelSetKind modelSetKind, int maximalImpact) 
			throws IncompatibleSignatureException, KnowledgeBaseInconsistentException, SPException {

		if (modelSetKind.ordinal()>=ModelSetKind.SYSTEM_Z.ordinal()) throw new UnsupportedOperationException();
		if (!conditionalKnowledgeBase.isConsistent()) throw new KnowledgeBaseInconsistentException();
		
		// initialize SICStus prolog
		SICStus sp = SICStus.getInitializedSICStus();
		if(sp == null) { sp = new SICStus(); }
		
		// load power set representation into SICS
		sp.load("resources/kappa_ccr.pl");
		conditionalKnowledgeBase.loadKBintoSicstus(sp);
		PowerSetRepresentation ccr = new PowerSetRepresentation(conditionalKnowledgeBase);
		ccr.loadPSRintoSicstus(sp);
			
		// create query string
		StringBuilder queryString = new StringBuilder();				
		queryString.append("eta_");
	
		switch (modelSetKind) {
			case CREP_CW:
				queryString.append("min_cw_");
				break;
				
			case CREP_SUM:
				queryString.append("min_sum_");
				break;
				
			case CREP_IND:
				queryString.append("min_ind_");
				break;
				
			default:
				break;
		}
		
		queryString.append("all(Es,").append(maximalImpact).append(").");
		
		//start query from prolog!
		HashMap<String, SPTerm> varMap = new HashMap<String, SPTerm>();
		SPQuery query = sp.openQuery(queryString.toString(), varMap);
	
		//parse the result
		HashSet<RankingFunction> result = new HashSet<>();
	
		if(query.nextSolution()) {
			
			SPTerm solution = varMap.get("Es");
			
			if(!solution.isEmptyList()) {
				
				SPTerm[] solutionTermArray = solution.toTermArray();
				
				for(int i = 0; i < solutionTermArray.length; i++) {
					SPTerm[] impactVector = solutionTermArray[i].toTermArray();
					
					Integer[] impactVectorInt = new Integer[impactVector.length];
					
					for(int j = 0; j < impactVector.length; j++) {
						impactVectorInt[j] = Integer.parseInt(impactVector[j].toString());
					}
					
					ArrayList<Integer> impactVectorArrayList = new ArrayList<>();
					Collections.addAll(impactVectorArrayList, impactVectorInt);
			
					result.add(new CRepresentation(conditionalKnowledgeBase, impactVectorArrayList));
				}		
			}
			
			query.close();
			ConditionalKnowledgeBase.retractKBfromSicstus(sp);
			ccr.retractPSRfromSicstus(sp);
			
			return result;
		
		} else throw new RuntimeException();
	}
	
	/**
	 * This method returns a new RankingFunctionSet, in which all ranking functions with the same ordinal conditional function are merged.<br>
	 * Description: Two ranking functions <i>O</i> and <i>O'</i><br>
	 * for an interpretation <i>omega</i> in the universe are representatives of each other if: <br>
	 * 	<i>(</i>forall <i>omega, omega'</i>: <i>O(omega) &le; O(omega')</i> if and only if <i>O'(omega) 
	 * &le; O'(omega')</i><i>)</i>.
	 * 
	 * @return A new RankingFunctionSet, in which all ranking functions with the same ordinal conditional function are merged.
	 */
	public RankingFunctionSet getRepresentativeRankingFunctions() {
		HashSet<RankingFunction> representatives = (HashSet<RankingFunction>)rankingFunctions.clone();
		HashSet<RankingFunction> remove = new HashSet<>();
		
		for (RankingFunction rankingFunction : representatives) {
			
			if (remove.contains(rankingFunction)) continue;
			
			TotalPreOrder<PropositionalInterpretation> preOrder = rankingFunction.getTotalPreOrder();
			
			for (RankingFunction func : representatives) {
				if (rankingFunction == func) continue;
				if (preOrder.equals(func.getTotalPreOrder())) remove.add(func);
			}
		}
		
		representatives.removeAll(remove);

		return new RankingFunctionSet(acceptedKB, modelSetKind, maximalImpact, representatives);
	}

	@Override
	public Iterator<RankingFunction> iterator() {
		return rankingFunctions.iterator();
	}
	
	@Override
	public String toString() {
		return rankingFunctions.toString();
	}
}
