/*
 * Answers one conditional query over a knowledge base given on the command line and prints the
 * answers as HTML. main reads positional arguments, parses the knowledge base and sets the maximal
 * impact, then for each inference mode calls checkString once per c-representation kind.
 * checkString builds a ranking function set through Rankingfunctions and tests the query through
 * getConditional, and buildRow turns the four answers into a table row. System Z and System P are
 * tested the same way, System W through checkSystemW, and their answers form a second table
 * printed after the marker EOD.
 */
package de.lorroza.wbs.infocf.webapp;

import de.lorroza.wbs.infocf.inference.InferenceMode;
import de.lorroza.wbs.infocf.inference.RankedInferenceRelation;
import de.lorroza.wbs.infocf.inference.systemW.SystemW;
import de.lorroza.wbs.infocf.ocf.ModelSetKind;
import de.lorroza.wbs.infocf.ocf.RankingFunctionSet;
import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import se.melnenex.jasper.SPException;

public class htmlQuery {
	/**
	 * Maps a kind name to a ModelSetKind; an unknown name keeps CREP_CW. An exception while
	 * building the set is passed on, a Prolog error as an IllegalStateException.
	 */
	public static RankingFunctionSet Rankingfunctions(String crep, ConditionalKnowledgeBase Base, int MaximalImpactBase) {
		RankingFunctionSet rankingFunctions = null;
		try {
			ModelSetKind ModelSetKindBase = ModelSetKind.CREP_CW;
						
			switch (crep) {
				case ("CREP_CW"): ModelSetKindBase = ModelSetKind.CREP_CW; break;
				case ("CREP_SUM"): ModelSetKindBase = ModelSetKind.CREP_SUM; break;
				case ("CREP_IND"): ModelSetKindBase = ModelSetKind.CREP_IND; break;
				case ("CREP_ALL"): ModelSetKindBase = ModelSetKind.CREP_ALL; break;
				case ("SYSTEM_Z"): ModelSetKindBase = ModelSetKind.SYSTEM_Z; break;
				// The name SYSTEM_P selects all ranking models, so System P is answered by
				// inference over every ranking model of the base.
				case ("SYSTEM_P"): ModelSetKindBase = ModelSetKind.ALL_RANKING_MODELS; break;
			}
			
			rankingFunctions = new RankingFunctionSet(Base, ModelSetKindBase, MaximalImpactBase);
		} catch (SPException e) {
			throw new IllegalStateException(e);
		} catch (IncompatibleSignatureException e) {
			throw e;
		} catch (KnowledgeBaseInconsistentException e) {
			throw e;
		}
		
		return rankingFunctions;
	}
	
	/**
	 * Builds one row of the c-representation table: the mode label, then the answers in header
	 * order cw, sum, ind, all, then the maximal impact; from main the answer cells are always Yes,
	 * No or -.
	 */
	public static String buildRow(String query1, String query2, String mode, String crep_cw, String crep_sum, String crep_ind, String crep_all, int mi) {
		String html = "<tr>";
		html += "<td>";
		// The mode label comes straight from the command line, so only this cell is escaped.
		html += escapeHtml(mode);
		html += "</td>";
		html += "<td>";
		html += crep_cw;
		html += "</td>";
		html += "<td>";
		html += crep_sum;
		html += "</td>";
		html += "<td>";
		html += crep_ind;
		html += "</td>";
		html += "<td>";
		html += crep_all;
		html += "</td>";
		html += "<td>";
		html += mi;
		html += "</td>";
		html += "</tr>";
		
		return html;
	}
	
	/**
	 * Replaces the five characters that are special in HTML text and attributes, e.g. a<b becomes
	 * a&lt;b. A null text throws NullPointerException.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Parses the text "(" + query1 + "|" + query2 + ")", so query1 "f" and query2 "b" give
	 * "(f|b)". An exception of parsing or inference is passed on, a signature or Prolog error as
	 * an IllegalStateException, so a failure does not read as a rejected query.
	 */
	public static boolean getConditional (RankingFunctionSet BaseRF, InferenceMode inferenceMode, String query1, String query2) {
		boolean out = false;
		RankedInferenceRelation allCRepInference = new RankedInferenceRelation (BaseRF,inferenceMode);
		Conditional PCond;
		try {
			PCond = ConditionalKnowledgeBaseParser.parseConditional("("+query1+"|"+query2+")");
			out = allCRepInference.contains(PCond);
		} catch (UnsupportedOperationException e) {
			throw e;
		} catch (IncompatibleSignatureException | SPException e) {
			throw new IllegalStateException(e);
		}
		
		
		return out;
	}
	
	/**
	 * Returns Yes or No when systemTest occurs in systemIn and - otherwise. The test is a
	 * substring check, so systemIn CREP_CW;CREP_ALL gives answers for CREP_CW and CREP_ALL and -
	 * for the other two. Each call builds a fresh ranking function set, so sets are rebuilt for
	 * every mode.
	 */
	public static String checkString (String systemTest, String systemIn, ConditionalKnowledgeBase Base, int MaximalImpactBase, InferenceMode inferenceMode, String query1, String query2) {
		String systemOut = "";
		
		if(systemIn.contains(systemTest)) {
			RankingFunctionSet BaseRF = Rankingfunctions(systemTest, Base, MaximalImpactBase);
			if(getConditional(BaseRF, inferenceMode, query1, query2)) {
				systemOut = "Yes";
			}
			else {
				systemOut = "No";
			}
		}else {
			systemOut = "-";
		}
		
		return systemOut;
	}

	/**
	 * Same Yes/No/- result as checkString, but asks SystemW directly; the maximal impact and
	 * inference mode play no part, and the query is parsed only when SYSTEM_W is requested.
	 */
	public static String checkSystemW (String systemTest, String systemIn, ConditionalKnowledgeBase knowledgeBase, String query1, String query2) {
		String result = "-";
		if(systemIn.contains(systemTest)) {
			Conditional query = ConditionalKnowledgeBaseParser.parseConditional("("+query1+"|"+query2+")");
			try {
				SystemW systemW = new SystemW(knowledgeBase);
				systemW.buildRelations();
				if (systemW.evaluateQuery(query)) {
					result = "Yes";
				}
				else {
					result = "No";
				}
			} catch (KnowledgeBaseInconsistentException e) {
				// An inconsistent knowledge base prints the stack trace and leaves the answer at
				// -, as if System W were not requested.
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	
	// Main
	public static void main(String[] argv){
		String knowledgebase	 = "";
		String system = "";
		String maximalimpactnr = "";
		String crep		 = "";
		String query2 = "";
		String query1 = "";
		String mode = "";
		String maximalimpact = "";
		
		
		// get args
		for (int index = 0; index < argv.length; index++){
			// Arguments are positional, with query2 at index 2 before query1 at index 3; every
			// argument from index 7 on is joined, each followed by a space, into the knowledge
			// base text.
			if (index == 0) {
				system = argv[index];
			}else
			if (index == 1) {
				crep = argv[index];
			}
			else
			if (index == 2) {
				query2 = argv[index];
			}
			else
			if (index == 3) {
				query1 = argv[index];
			}
			else
			if (index == 4) {
				mode = argv[index];
			}
			else
			if (index == 5) {
				maximalimpact = argv[index];
			}
			else
			if (index == 6) {
				maximalimpactnr = argv[index];
			}
			else {
				knowledgebase = knowledgebase + argv[index] +" ";
			}
		}
		
		
		// eval input args
		if (knowledgebase == ""){
			// With fewer than eight arguments no knowledge base text is collected and nothing is
			// printed.
			return;
		} else {
			// Only the first knowledge base parsed from the text is used.
			ConditionalKnowledgeBase Base = ConditionalKnowledgeBaseParser.parseConditionalKnowledgeBase(knowledgebase).get(0);

			// Get maximal impact bit
			int MaximalImpactBase = 3;
			// The default 3 stays for any choice but 1, which uses the number of conditionals (4
			// for a base of four), and 2, which parses argument 6 and throws NumberFormatException
			// if it is not an integer.
			switch (maximalimpact) {
				case "1": MaximalImpactBase = Base.getConditionals().size();
					      break;		
				case "2": MaximalImpactBase = Integer.parseInt(maximalimpactnr); break;
			}
			
			// build table html string
			String html = "<table>";
			
			String systems = "";
			
			
			// table header
			html += "<tr>";
				html += "<th>mode</th>";
				html += "<th>cw-minimal</th>";
				html += "<th>sum-minimal</th>";
				html += "<th>ind-minimal</th>";
				html += "<th>all</th>";
				html += "<th>maximal impact</th>";
			html += "</tr>";
			
			// get mode
			String[] modes = mode.split(";");
			// Semicolons separate modes, so SKEPTICAL;CREDULOUS gives two rows; a name matching no
			// case is evaluated skeptically but still labelled with its own name.
			for (String m : modes) {
				InferenceMode inferenceMode = InferenceMode.SKEPTICAL;
				switch (m) {
					case "WEAKLY_SKEPTICAL": 
								inferenceMode = InferenceMode.WEAKLY_SKEPTICAL; 
								break;
					case "SKEPTICAL": 
								inferenceMode = InferenceMode.SKEPTICAL; 
								break;
					case "CREDULOUS": inferenceMode = InferenceMode.CREDULOUS; break;
				}
	
				// Get all Crep for each mode
				String crep_cw  = checkString("CREP_CW", crep,	Base, MaximalImpactBase, inferenceMode, query1, query2);
				String crep_sum = checkString("CREP_SUM", crep, Base, MaximalImpactBase, inferenceMode, query1, query2);
				String crep_ind = checkString("CREP_IND", crep, Base, MaximalImpactBase, inferenceMode, query1, query2);
				String crep_all = checkString("CREP_ALL", crep, Base, MaximalImpactBase, inferenceMode, query1, query2);
				
				// add
				html = html + buildRow(query1, query2, m, crep_cw, crep_sum, crep_ind, crep_all, MaximalImpactBase);
			}
					 
			
			// Get systems all modes
			String system_z = checkString("SYSTEM_Z", system, Base, MaximalImpactBase, InferenceMode.SKEPTICAL, query1, query2);
			// System Z and System P are each answered once, under skeptical inference only,
			// whatever the mode list holds.
			String system_p = checkString("SYSTEM_P", system, Base, MaximalImpactBase, InferenceMode.SKEPTICAL, query1, query2);
			String system_w = checkSystemW("SYSTEM_W", system, Base, query1, query2);
			
			
			// add systems table
			systems += "<table><tbody>"
					+ "<tr>"
					+ 	"<th>System W</th>"
					+	"<th>System P</th>"
					+	"<th>System Z</th>"
					+ "</tr>";
			systems += "<tr>";
				systems += "<td>";
				systems += system_w;
				systems += "</td>";
						
				systems += "<td>";
				systems += system_p;
				systems += "</td>";
						
				systems += "<td>";
				systems += system_z;
				systems += "</td>";
			systems += "</tr>";
			systems += "</tbody></table>";
			
			// close table
			html += "</table>";
			

			// prepare output
			html += "EOD";
			// EOD, appended just before, separates the c-representation table from the systems
			// table in the printed text.
			html += systems;
			
			// print table
			System.out.println(html);
		}
	}
}
