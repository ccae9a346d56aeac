/*
 * Prints as HTML the ranking functions that a knowledge base admits under one model kind. main
 * reads positional arguments, parses the knowledge base, sets the maximal impact and builds one
 * RankingFunctionSet. For each function it then adds a clickable list entry and a table with one
 * row per interpretation, showing 1 or 0 per signature variable and the rank. Entries and tables
 * share a running number N, so entry option_N calls toggleTable(N) for table table_N.
 */
package de.lorroza.wbs.infocf.webapp;

import de.lorroza.wbs.infocf.ocf.CRepresentation;
import de.lorroza.wbs.infocf.ocf.ModelSetKind;
import de.lorroza.wbs.infocf.ocf.RankingFunction;
import de.lorroza.wbs.infocf.ocf.RankingFunctionSet;
import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.PropositionalVariable;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import se.melnenex.jasper.SPException;

public class htmlRM {
	// Main
	public static void main(String[] argv){
		String knowledgebase	 = "";
		String modelkind 		 = "";
		String maximalimpact = "";
		String maximalimpactnr = "";
		
		
		// get args
		for (int index = 0; index < argv.length; index++){
			// Index 0 is the model kind, 1 the maximal-impact choice, 2 its number; all later
			// arguments are joined, each followed by a space, into the knowledge base text.
			if (index == 0) {
				modelkind = argv[index];
			}
			else
			if (index == 1) {
				maximalimpact = argv[index];
			}
			else
			if (index == 2) {
				maximalimpactnr = argv[index];
			}
			else {
				knowledgebase = knowledgebase + argv[index] +" ";
			}
		}
		
		
		// eval input args
		RankingFunctionSet BaseRF = null;
		// Fewer than four arguments leave the knowledge base empty, and nothing is printed.
		if (knowledgebase == ""){
			return;
		} else {
			ConditionalKnowledgeBase Base = ConditionalKnowledgeBaseParser.parseConditionalKnowledgeBase(knowledgebase).get(0);

			// Get maximal impact bit
			int MaximalImpactBase = 3;
			// The default 3 stays for choice 0 and any unknown choice; choice 2 parses the third
			// argument.
			switch (maximalimpact) {
				case "0":
					break;
				case "1": // The count is one more than the number of commas in the text of the
						  // conditional list.
						  String[] ConditionalsBase = Base.getConditionals().toString().split(",");
					      MaximalImpactBase = ConditionalsBase.length;		
					      break;		
				// Custom
				case "2": MaximalImpactBase = Integer.parseInt(maximalimpactnr); break;
			}
			
			// compute solutions
			try {
				// A kind name matching no case builds CREP_CW models.
				ModelSetKind ModelSetKindBase = ModelSetKind.CREP_CW;
				switch (modelkind) {
					case "CREP_CW"			: ModelSetKindBase = ModelSetKind.CREP_CW; break;
					case "CREP_SUM"		: ModelSetKindBase = ModelSetKind.CREP_SUM; break;
					case "CREP_IND"		: ModelSetKindBase = ModelSetKind.CREP_IND; break;
					case "CREP_ALL"		: ModelSetKindBase = ModelSetKind.CREP_ALL; break;
					case "SYSTEM_Z"		: ModelSetKindBase = ModelSetKind.SYSTEM_Z; break;
					case "ALL_RANKING_MODELS"	: ModelSetKindBase = ModelSetKind.ALL_RANKING_MODELS; break;
				}
				// An exception here is passed on, a Prolog error as an IllegalStateException, so
				// no result is printed.
				BaseRF = new RankingFunctionSet(Base, ModelSetKindBase, MaximalImpactBase);
				
				} catch (SPException e) {
					throw new IllegalStateException(e);
				} catch (IncompatibleSignatureException e) {
					throw e;
				} catch (KnowledgeBaseInconsistentException e) {
					throw e;
				}
			
			String html = "";
				
			int tableID = 1;
			String htmlList = "<ul><li onclick='toggleAllTable()'>Show all</li>";
						
				// build HTML
				int countFunctions = 1;
				try {
					// tableID and countFunctions both start at 1 and rise once per function, so
					// they stay equal.
					for (RankingFunction rf : BaseRF.getRankingFunctions()) {
						// open tip list point
						htmlList += "<li onclick='toggleTable(";
						htmlList += tableID;
						htmlList += ")'";
						htmlList += " id='option_";						
						htmlList += tableID;
						htmlList += "'>";
						htmlList += "<span class='spanhead'>"+tableID+".</span>";
							
						// impact vektor
						if(!modelkind.contentEquals("SYSTEM_Z")) {
							// For every kind but SYSTEM_Z the function is read as a
							// c-representation and its impact vector is shown in the list entry.
							CRepresentation crep = (CRepresentation) rf;
							List<Integer> impact = crep.getImpactVector();
							
							htmlList += "<span>"+impact.toString()+"</span>";
						}
						
						// close tip list point
						htmlList += "</li>";
		
						
						// open table
						html += "<table id='table_"+tableID+"'>";
									
							// table header
							html += "<tr>";
								html += "<th>";
									html += countFunctions;
								html += ".</th>";
								
								// Header cells and the 1/0 cells both follow the signature's
								// variable order, so column k of each row belongs to the k-th
								// variable.
								List<PropositionalVariable> varList = rf.getSignature().getVariables();
								
								// signatur
								for(PropositionalVariable var : rf.getSignature().getVariables()) {							
									html += "<th>";
									html += var.getIdentifier();
									html += "</th>";
								}
								
								// rang column
								html += "<th>";
								html += "Rank";
								html += "</th>";
							html += "</tr>";
							
							// table body					
							int countResult = 1;
							for (PropositionalInterpretation interpret : rf.getUniverse().getInterpretations()) {							
								html += "<tr>";
									html += "<td>";
									// Labels pair function and interpretation number, e.g. 2.3.
									// for the third interpretation of the second function.
									html += countFunctions+"."+countResult;
									html += ".</td>";
									
									for(PropositionalVariable var : varList) {
										html += "<td>";
			
										
										// A variable shows 1 when it is among the interpretation's
										// positive variables, else 0.
										if (interpret.getPositiveVariables().contains(var)) {
											html += "1";
										}else {
											html += "0";
										}	
										html += "</td>";													
									}
									
									// rank
									html += "<td>";
										html += rf.getInterpretationRank(interpret);
									html += "</td>";
	
								html += "</tr>";
								
								countResult++;
					 		}
							countFunctions++;
						
					 	html += "</table>";
					 	tableID++;
					}
				} catch (Exception e) {
					// Any exception while building prints its stack trace, then the tables
					// finished so far without the list or wrapper div, and ends the program.
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
				    System.out.println(sw.toString());
				    
				    
				    // result html
	
				    System.out.println(html);
				    return;
				}
				htmlList += "</ul>";
				// tableID ends one past the last number used, so three functions give (3).
				String solutionscount = "("+(tableID-1)+")";
				switch(modelkind) {
					// For System Z the solution list and count are left out and only the tables
					// are printed.
					case "SYSTEM_Z": htmlList = ""; solutionscount="";break;
				}
				
				String htmlout = "<div id='r_func_result'>"
							    +"<div><h2>Solutions "+solutionscount+"</h2><div id='result_list'>"+htmlList+"</div></div>"
							    +"<div><div id='result'>"+html+"</div></div>"
							+"</div>";
				
				
				System.out.println(htmlout);
		}
	}
}
