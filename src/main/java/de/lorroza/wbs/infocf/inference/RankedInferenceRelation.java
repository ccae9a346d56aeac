package de.lorroza.wbs.infocf.inference;

import de.lorroza.wbs.infocf.ocf.ModelSetKind;
import de.lorroza.wbs.infocf.ocf.PowerSetRepresentation;
import de.lorroza.wbs.infocf.ocf.RankingFunction;
import de.lorroza.wbs.infocf.ocf.RankingFunctionSet;
import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalBottom;
import de.lorroza.wbs.propositionalLogic.PropositionalFormula;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.CanonicalConditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalClass;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalIndex;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.IConditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import se.melnenex.jasper.SICStus;
import se.melnenex.jasper.SPException;
import se.melnenex.jasper.SPQuery;
import se.melnenex.jasper.SPTerm;

/**
 * <p>This Class represents a ranking-model based inference relation.
 * <p>It can be built up above a {@link RankingFunctionSet} together with an inference mode, or above a
 * {@link ConditionalKnowledgeBase} and a {@link ModelSetKind}, in which case the needed models are calculated.
 * <p>Queries are answered by {@link #contains(IConditional)} or {@link #contains(ArrayList)}.
 * <p>For ALL_RANKING_MODELS and SYSTEM_Z the inference mode is always skeptical.
 */
public class RankedInferenceRelation {
    /** The ConditionalKnowledgeBase this inference relation is about. */
    private ConditionalKnowledgeBase context;

    /** The ranking models used for inference, or null if none are needed. */
    private RankingFunctionSet rankingModels;

    /** The inference mode of the ranking models: SKEPTICAL, CREDULOUS or WEAKLY_SKEPTICAL inference. */
    private InferenceMode mode;
    
    /** Description of ranking models: SystemZ or all... */
    private ModelSetKind kind;
    
    /** Maximal impact according to ranking models or parameter. */
    private int maximalImpact;
    
    /** Power set representation of the knowledge base, used for Prolog-based inference with CREP_ALL. */
    private PowerSetRepresentation powerSetRepresentation;
    
    /**
     * Initialize a RankedInferenceRelation above a given RankingFunctionSet and an InferenceMode.
     * All other parameters are derived out of the given RankingFunctionSet.
     * In this context the ranking functions are intended to be already calculated and so, an inference becomes
     * feasible with comparably low temporal expense.
     * @param rankingModels The given RankingFunctionSet
     * @param mode the given InferenceMode
     */
    public RankedInferenceRelation(RankingFunctionSet rankingModels, InferenceMode mode) {
        // The knowledge base, kind and maximal impact are all read from the model set, so they
        // always match the models that are queried.
        context = rankingModels.getAcceptedKB();
        this.rankingModels = rankingModels;
        this.mode = mode;
        kind = rankingModels.getModelSetKind();
        // This test depends on the declaration order of ModelSetKind. Only the constants before
        // SYSTEM_Z read a maximal impact from the model set; for the other kinds the field keeps
        // its default of 0.
        if(kind.ordinal() < ModelSetKind.SYSTEM_Z.ordinal())
            maximalImpact = rankingModels.getMaximalImpact();
    }
    
    /**
     * This constructor is a more universal constructor. It accepts all possible parameter to initialize a
     * RankedInferenceRelation above a <code>ConditionalKnowledgeBase (KB)</code>.
     * @param context the KB this relation is by
     * @param kind the ModelSetKind like given by the enum ModelSetKind
     * @param mode the inference mode of ranking functions :SKEPTICAL,CREDULOUS or WEAKLY_SKEPTICAL inference
     * @param maximalImpact a maximal impact of ranking functions wished.
     * @throws SPException
     */
    public RankedInferenceRelation(ConditionalKnowledgeBase context,ModelSetKind kind,InferenceMode mode,int maximalImpact) throws SPException {
        this.context = context;
        this.mode = mode;
        this.kind = kind;
        this.maximalImpact = maximalImpact;
        // Only CREP_ALL builds a power set representation, and it leaves rankingModels null
        // because its queries go to Prolog in allCrepInference. ALL_RANKING_MODELS needs no models
        // either, since it is answered by a consistency test.
        if(kind == ModelSetKind.SYSTEM_Z) { // calculate the System Z ranking function
            rankingModels = new RankingFunctionSet(context,kind);
        } else if(kind == ModelSetKind.CREP_ALL) {
            powerSetRepresentation = new PowerSetRepresentation(context);
        } else if(kind == ModelSetKind.CREP_IND) {
            rankingModels = new RankingFunctionSet(context,kind,maximalImpact);
        } else if(kind == ModelSetKind.CREP_CW) {
            rankingModels = new RankingFunctionSet(context,kind,maximalImpact);
        } else if(kind == ModelSetKind.CREP_SUM) {
            rankingModels = new RankingFunctionSet(context,kind,maximalImpact);
        } else {
            rankingModels = null;
        }
    }

    /** 
     * This constructor allows for the construction of an inference relation by means of the ALL_RANKING_MODELS
     * or SYSTEM_Z methods, using skeptical inference.
     * @param context The KnowledgeBase the given IR is about
     * @param kind either ALL_RANKING_MODELS or SYSTEM_Z
     */
    public RankedInferenceRelation(ConditionalKnowledgeBase context, ModelSetKind kind) {
        // Every other kind needs a mode and a maximal impact, so it must use the four-argument
        // constructor.
        if((kind != ModelSetKind.ALL_RANKING_MODELS && kind != ModelSetKind.SYSTEM_Z)) {
            throw new IllegalArgumentException("Inference Mode and Maximal Impact missing.");
        }
        this.context = context;
        this.kind = kind;
        mode = InferenceMode.SKEPTICAL;
        // -1 marks that no maximal impact applies. Neither of the two accepted kinds reads it.
        maximalImpact = -1;
        if(kind == ModelSetKind.SYSTEM_Z) {
            // calculate the System Z ranking function
            rankingModels = new RankingFunctionSet(context, kind);
        } else {
            rankingModels = null;
        }
    }

    /**
     * Formats the inference relation.
     * The string consists of the inference mode, the signature and the conditionals of the knowledge base.
     * @return the formatted inference relation
     */
    @Override
    public String toString() {
        StringBuilder output= new StringBuilder();
        output.append(mode.toString()+ "\n").append(context.getSignature()+ "\n").append(context.getConditionals());
        return output.toString();
    }

    /**
     * Decides whether the given conditional is entailed by this inference relation.
     * Conditionals with an unsatisfiable antecedent are always entailed. Depending on the model set kind,
     * the query is answered by System Z, System P, Prolog-based c-representation inference or by the
     * ranking models with the chosen inference mode.
     * 
     * @param c the conditional the answer is demanded to
     * @return true if the conditional is entailed
     * @throws IncompatibleSignatureException
     * @throws SPException 
     */
    public boolean contains(IConditional c) throws UnsupportedOperationException, IncompatibleSignatureException, SPException {
        // An unsatisfiable antecedent makes every conditional entailed, so no models are
        // consulted. Batch queries for CREP_ALL go to Prolog directly and skip this check.
        if (context.getSignature().semanticEquivalence(c.getAntecedent(), new PropositionalBottom()))
            return true;
        // A single CREP_ALL query still runs a whole Prolog session. contains(ArrayList) loads the
        // knowledge base once for all its queries.
        if(rankingModels == null && kind == ModelSetKind.CREP_ALL) {
            ArrayList<IConditional> list = new ArrayList<IConditional>();
            list.add(c);
            return allCrepInference(list)[0];
        }
        switch (kind) {
            case SYSTEM_Z: return answerSystemZInference(c);
            case ALL_RANKING_MODELS: return answerSystemPInference(c);
            default:
                switch (mode) {
                    case SKEPTICAL: return skepticalInference(rankingModels.getRankingFunctions(), c);
                    case CREDULOUS: return credulousInference(rankingModels.getRankingFunctions(), c);
                    case WEAKLY_SKEPTICAL: return weaklySkepticalInference(rankingModels.getRankingFunctions(), c);
                    default: break;
                }
        }
        // Reached only when the mode is none of the three handled values.
        throw new UnsupportedOperationException();
    } 
    
    /**
     * Decides for each of the given conditionals whether it is entailed by this inference relation.
     *
     * @param queryConditionals the conditionals the answers are demanded to
     * @return for each conditional, whether it is entailed
     * @throws IncompatibleSignatureException
     */
    public boolean[] contains(ArrayList<? extends IConditional> queryConditionals) throws UnsupportedOperationException, IncompatibleSignatureException, SPException {
        // answers[i] belongs to the i-th query, and an empty list gives an empty array.
        boolean[] answers = new boolean[queryConditionals.size()];
        if(rankingModels == null && kind == ModelSetKind.CREP_ALL) {
            answers = allCrepInference(queryConditionals);
        } else {
            int i = 0;
            for (IConditional queryConditional : queryConditionals) {
                answers[i++] = contains(queryConditional);
            }
        }
        return answers;
    }
    
    
    /**
     * @return the ConditionalKnowledgeBase this inference relation is about
     */
    public ConditionalKnowledgeBase getContext() {
        return context;
    }
    
    /**
     * @return the generated modelset
     */
    public RankingFunctionSet getRankingModels() {
        return rankingModels;
    }
    
    /**
     * @return the inference mode
     */
    public InferenceMode getMode() {
        return mode;
    }
        
    /**
     * Checks whether the given ranking function accepts the conditional.
     * @param kappa some ranking function
     * @param c some conditional
     * @return true if the verification rank is lower than the falsification rank
     * @throws IncompatibleSignatureException
     */
    private boolean kappaInference(RankingFunction kappa, IConditional c) throws IncompatibleSignatureException {
        // (B|A) is accepted iff the verifying part A∧B ranks strictly lower than the falsifying
        // part A∧¬B. Equal ranks, e.g. 1 and 1, mean not accepted, while 0 and 2 mean accepted.
        PropositionalFormula verification = c.getAntecedent().and(c.getConsequent());
        PropositionalFormula falsification = c.getAntecedent().and(c.getConsequent().neg());

        return (kappa.getFormulaRank(verification).intValue() < kappa.getFormulaRank(falsification).intValue());
    }

    /**
     * Answers the query with the System Z ranking function.
     * @param c some Conditional
     * @return true if entailed
     * @throws IncompatibleSignatureException
     */
    private boolean answerSystemZInference(IConditional c) throws IncompatibleSignatureException {
        // System Z uses only the first ranking function of its set.
        return kappaInference(rankingModels.getFirstRankingFunction(),c);
    }

    /**
     * Tells if the knowledge base extended by the negated query conditional is inconsistent,
     * which means that the query conditional is entailed.
     * @param c the query conditional
     * @return true if entailed
     * @throws IncompatibleSignatureException
     */
    private boolean answerSystemPInference(IConditional c) throws IncompatibleSignatureException {
        // The list is copied, so the conditionals of the context stay unchanged.
        ArrayList<Conditional> conditionals = new ArrayList<Conditional>(context.getConditionals());
        // Conditional takes the consequent first, so this is (¬B|A).
        Conditional queryConditional = new Conditional(c.getConsequent().neg(),c.getAntecedent());
        conditionals.add(queryConditional);
        ConditionalKnowledgeBase augmentedKB = new ConditionalKnowledgeBase(context.getSignature(),conditionals);
        
        // The query is entailed iff the knowledge base cannot also accept (¬B|A).
        return !augmentedKB.isConsistent();
    }
    
    /**
     * Calculates a skeptical inference. If there are models in which the given formula will be falsified, we return false.
     * @param rankingFunctionSet
     * @param c some conditional
     * @return true if the conditional is skeptically entailed
     * @throws IncompatibleSignatureException 
     */
    private boolean skepticalInference(Set<RankingFunction> rankingFunctionSet, IConditional c) throws IncompatibleSignatureException {
        // An empty model set entails every query.
        for (RankingFunction kappa: rankingFunctionSet) {
            if(!kappaInference(kappa,c)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Approach to calculate a credulous inference,returns true
     * iff the query is entailed by at least one ranking model
     * @param rankingFunctionSet
     * @param c
     * @return true iff the given formula is entailed by anyone
     * @throws IncompatibleSignatureException 
     */
    private boolean credulousInference(Set<RankingFunction> rankingFunctionSet, IConditional c) throws IncompatibleSignatureException {
        // An empty model set entails nothing.
        for(RankingFunction kappa: rankingFunctionSet) {
            if(kappaInference(kappa,c)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Weakly skeptical inference: returns true
     * iff there is a model which accepts the conditional and there is no model which accepts
     * the conditional with negated consequent.
     * @param rankingFunctionSet
     * @param c
     * @return true if c is weakly skeptically entailed
     * @throws IncompatibleSignatureException
     */
    private boolean weaklySkepticalInference(Set<RankingFunction> rankingFunctionSet,IConditional c) throws IncompatibleSignatureException {
        Conditional counterConditional = new Conditional(c.getConsequent().neg(),c.getAntecedent());
        // (B|A) must be accepted by at least one model, while (¬B|A) must be accepted by none of
        // the same set.
        return credulousInference(rankingFunctionSet,c)&&!credulousInference(rankingFunctionSet,counterConditional);
    }
    
    /**
     * Calculates answers to conditionals with SICStus Prolog over all c-representations.
     * @param queryConditionals
     * @return for each conditional, whether it is entailed
     * @throws SPException 
     * @throws IncompatibleSignatureException 
     */
    private boolean[] allCrepInference(ArrayList<? extends IConditional> queryConditionals) throws SPException, IncompatibleSignatureException {
        // Both checks run before anything is loaded into Prolog, so a rejected call leaves the
        // Prolog database untouched.
        if(!context.isConsistent()) {
            throw new KnowledgeBaseInconsistentException();
        }
        for (IConditional conditional : queryConditionals) {
            if(!context.getSignature().sufficient(conditional)) {
                throw new IncompatibleSignatureException();
            }
        }
        // Jasper allows only one SICStus instance per process, so an existing one is reused.
        SICStus sp = SICStus.getInitializedSICStus();
        if(sp == null) {
            sp = new SICStus();
        }
        
        // The path is resolved against the working directory.
        sp.load("resources/kappa_ccr.pl");
        // Facts loaded here are retracted again at the end, so later calls do not see them.
        SPQuery query = null;
        try {
            context.loadKBintoSicstus(sp);
            powerSetRepresentation.loadPSRintoSicstus(sp);
        
            String queryFileString = Conditional.makePrologQueryFileString(queryConditionals,context.getSignature());
            // The query string holds one clause per line. Every period in a line is removed, not only
            // the final one, before the line is loaded.
            String[] queries = queryFileString.split("\n");
            for (String queryFact : queries) {
                queryFact=queryFact.replace(".","");
                Conditional.loadQueryIntoSicstus(sp,queryFact);
            }

            StringBuilder queryString = new StringBuilder();
            // This builds a goal such as type_query_results(3,<mode>,Rs). with the maximal impact
            // first. Rs is expected to hold one result per query.
            queryString.append("type_query_results(").
                append(maximalImpact).
                append(",").
                append(mode.toString().toLowerCase()).
                append(",Rs).");
            // openQuery fills this map with the bindings of the goal's named variables, which are read
            // after nextSolution.
            HashMap<String,SPTerm> varMap = new HashMap<String,SPTerm>();
            query=sp.openQuery(queryString.toString(),varMap);
        
            // Results are matched to queries by position. An entry stays false unless Prolog gives the
            // integer 1 there, and an empty list leaves every entry false.
            boolean[] result = new boolean[queryConditionals.size()];
            if(query.nextSolution()) {
                SPTerm solution = varMap.get("Rs");
                if(!solution.isEmptyList()) {
                    SPTerm[] array = solution.toTermArray();
                    for(int i = 0; i < array.length; i++) {
                        SPTerm term = array[i];
                        if(term.isInteger()) {
                            result[i] = term.getInteger()==1;
                        }
                    }
                }
            } else {
                throw new RuntimeException();
            }
            return result;
        } finally {
            // The loaded facts are retracted in reverse order of loading, also when the goal fails.
            if (query != null) {
                query.close();
            }
            Conditional.retractQueryFromSicstus(sp);
            powerSetRepresentation.retractPSRfromSicstus(sp);
            ConditionalKnowledgeBase.retractKBfromSicstus(sp);
        }
    }

    // CLOSURE-COMPUTATIONS

    /**
     * Compute the closure.
     * @return the matrix of the closure
     * @throws SPException 
     */
    public ClosureMatrix calcClosure() throws SPException {
        // A fresh matrix has no entries set, so every normal-form conditional gets queried.
        return calcClosure(new ClosureMatrix(getContext().getSignature()));
    }

    /**
     * The methods computes the closure of this reasoner.
     * Through an initialized {@link ClosureMatrix} it is possible to provide partially available knowledge
     * and to compute the remaining information.
     * @param cm a closure matrix where some entries may already be set
     * @return closure matrix of the inference relation
     * @throws SPException
     */
    public ClosureMatrix calcClosure(ClosureMatrix cm) throws SPException {
        // we need only conditionals of the normal form
        ArrayList<CanonicalConditional> nfconditionals = cm.getConditionalClassPartition().get(
                        ConditionalClass.NORMALFORM);
        // Entries that are already set are kept without a query, which lets callers supply known
        // answers.
        for (CanonicalConditional c : nfconditionals) {
            ConditionalIndex ci = cm.conditionalIndex(c);
            if(cm.getTruthValue(ci) == null) {
                cm.setTruthValue(ci,contains(c));
            }
        }
        return cm;
    }

}
