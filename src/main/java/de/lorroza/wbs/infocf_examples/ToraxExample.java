/*
 * Builds a fixed knowledge base of seven conditionals over eleven propositional variables,
 * computes its CREP_CW ranking function set, and checks one query under skeptical, weakly
 * skeptical and credulous inference. main delegates to real_main and prints the stack trace of any
 * exception that real_main throws. The ranking functions are computed once and shared by the three
 * inference relations, which differ only in their InferenceMode.
 */
package de.lorroza.wbs.infocf_examples;

import de.lorroza.wbs.infocf.inference.InferenceMode;
import de.lorroza.wbs.infocf.inference.RankedInferenceRelation;
import de.lorroza.wbs.infocf.ocf.ModelSetKind;
import de.lorroza.wbs.infocf.ocf.RankingFunctionSet;
import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalAtom;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;

import se.melnenex.jasper.SPException;

/**
 * InfOCF example app
 * 
 * This class defines and calculates a ranking function of the thorax knowledge base example, and tests query examples on it
 */
public class ToraxExample {
  /**
   * Catching Exception here lets real_main declare checked exceptions while main declares none;
   * any failure, checked or unchecked, ends with a printed stack trace.
   */
  public static void main(String[] args) {
    try {
      real_main(args);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Main
   * 
   * Calculates a ranking function of the thorax knowledge base example, and tests query examples on it
   */
  public static void real_main(String[] args) throws IncompatibleSignatureException, SPException {
    // The eleven names here must match the strings passed to getVariable below, which looks up
    // each atom's variable by name.
    PropositionalSignature signature = new PropositionalSignature(
        "ploetzlich",
        "belastungsabhaengig",
        "atemabhaengig",
        "acs",
        "perimyokarditis",
        "pneumonie",
        "lungenembolie",
        "pneumothorax",
        "aortendissektion",
        "gastrointestinal",
        "andereursache"
    );
    PropositionalAtom plo = new PropositionalAtom(signature.getVariable("ploetzlich"));
    PropositionalAtom bel = new PropositionalAtom(signature.getVariable("belastungsabhaengig"));
    PropositionalAtom ate = new PropositionalAtom(signature.getVariable("atemabhaengig"));
    PropositionalAtom acs = new PropositionalAtom(signature.getVariable("acs"));
    PropositionalAtom per = new PropositionalAtom(signature.getVariable("perimyokarditis"));
    PropositionalAtom pne = new PropositionalAtom(signature.getVariable("pneumonie"));
    PropositionalAtom lun = new PropositionalAtom(signature.getVariable("lungenembolie"));
    PropositionalAtom pth = new PropositionalAtom(signature.getVariable("pneumothorax"));
    PropositionalAtom aor = new PropositionalAtom(signature.getVariable("aortendissektion"));
    PropositionalAtom gas = new PropositionalAtom(signature.getVariable("gastrointestinal"));
    PropositionalAtom and = new PropositionalAtom(signature.getVariable("andereursache"));

    // cond1 to cond3 each combine a disjunction of atoms with a single atom taken from plo, bel
    // and ate.
    Conditional cond1 = new Conditional(acs.or(lun).or(pth).or(aor).or(per).or(gas).or(and), plo);
    Conditional cond2 = new Conditional(acs.or(aor), bel);
    Conditional cond3 = new Conditional(per.or(pne).or(pth), ate);

    // cond4 to cond7 each use a different combination of the literals plo, bel and ate: plo and
    // bel and not ate, plo and ate and not bel, not plo and ate and not bel, and plo and not ate
    // and not bel.
    Conditional cond4 = new Conditional(acs.or(aor), plo.and(bel).and(ate.neg()));
    Conditional cond5 = new Conditional(per.or(lun).or(pth), plo.and(ate).and(bel.neg()));
    Conditional cond6 = new Conditional(pne, plo.neg().and(ate).and(bel.neg()));
    Conditional cond7 = new Conditional(gas, plo.and(ate.neg()).and(bel.neg()));

    // The knowledge base holds all seven conditionals, so maxImpact below evaluates to 7.
    ConditionalKnowledgeBase thoraxKb = new ConditionalKnowledgeBase(
        signature,
        cond1, cond2, cond3, cond4, cond5, cond6, cond7
    );

    // Number of possible impact values, bounded by the number of conditionals
    int maxImpact = thoraxKb.getConditionals().size();

    // Calculate the ranking functions
    RankingFunctionSet cwMinOCFs;
    try {
      System.out.println("Start calculating now");
      // With CREP_CW and maxImpact 7, the set is built from the knowledge base; if that base is
      // inconsistent, the method prints a message and returns before any query is asked.
      cwMinOCFs = new RankingFunctionSet(thoraxKb, ModelSetKind.CREP_CW, maxImpact);
    }
    catch (KnowledgeBaseInconsistentException e) {
      System.out.println("Knowledge base is inconsistent");
      return;
    }

    // Create an inference relation which is defined by the calculated ranking functions of the model set
    RankedInferenceRelation cwMinSkepticalInference = new RankedInferenceRelation(cwMinOCFs, InferenceMode.SKEPTICAL);
    // The weakly skeptical and credulous relations reuse cwMinOCFs instead of computing the
    // ranking functions again.
    RankedInferenceRelation cwMinWeaklySkepticalInference = new RankedInferenceRelation(cwMinOCFs, InferenceMode.WEAKLY_SKEPTICAL);
    RankedInferenceRelation cwMinCredulousInference = new RankedInferenceRelation(cwMinOCFs, InferenceMode.CREDULOUS);


    // Print query and result for the inference relations
    Conditional query;


    // Only this one query is evaluated; each contains call prints true or false for this same
    // conditional under one inference mode.
    query = new Conditional(acs, lun);
    System.out.println("Query: " + query.toString());

    System.out.println("Answer");
    System.out.println("     CW MIN sceptical: " + cwMinSkepticalInference.contains(query));
    System.out.println("     CW MIN weakly sceptical: " + cwMinWeaklySkepticalInference.contains(query));
    System.out.println("     CW MIN credulous: " + cwMinCredulousInference.contains(query));
  }
}
