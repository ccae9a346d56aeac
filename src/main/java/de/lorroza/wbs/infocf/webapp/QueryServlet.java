/*
 * Answers an inference query over HTTP by running a separate Java program under a time limit and
 * passing its standard output back as the response body. doGet forwards the request parameters and
 * the knowledge base as command-line arguments. The other public methods form an in-process path:
 * they build ranking-function sets, test whether a conditional is inferred from them and format
 * the answers as an HTML table row.
 */
package de.lorroza.wbs.infocf.webapp;

import de.lorroza.wbs.infocf.inference.InferenceMode;
import de.lorroza.wbs.infocf.inference.RankedInferenceRelation;
import de.lorroza.wbs.infocf.ocf.ModelSetKind;
import de.lorroza.wbs.infocf.ocf.RankingFunctionSet;
import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.melnenex.jasper.SPException;

/**
 * Servlet implementation class QueryServlet
 */
@WebServlet("/QueryServlet")
public class QueryServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
    
		
    /**
     * Default constructor. 
     */
    public QueryServlet() {}

    /**
     * Maps the crep name to a ModelSetKind and builds the matching RankingFunctionSet; a name not
     * listed, such as none, falls through to CREP_CW. The impact value only matters for the
     * c-representation kinds. Prolog errors are wrapped in IllegalStateException, and the two
     * knowledge-base exceptions are rethrown unchanged.
     */
    public RankingFunctionSet Rankingfunctions(String crep, ConditionalKnowledgeBase Base, int MaximalImpactBase){
    	
		RankingFunctionSet rankingFunctions = null;

		ModelSetKind ModelSetKindBase = ModelSetKind.CREP_CW;
		
		try {
			switch (crep){
				case "SYSTEM_Z":
					ModelSetKindBase = ModelSetKind.SYSTEM_Z;
					break;
				case "CREP_ALL":
					ModelSetKindBase = ModelSetKind.CREP_ALL;
					break;
				case "CREP_CW":
					ModelSetKindBase = ModelSetKind.CREP_CW;
					break;
				case "CREP_SUM":
					ModelSetKindBase = ModelSetKind.CREP_SUM;
					break;
				case "CREP_IND":
					ModelSetKindBase = ModelSetKind.CREP_IND;
					break;
				default:
					break;
			}
			rankingFunctions = new RankingFunctionSet(Base, ModelSetKindBase, MaximalImpactBase);
			
        } catch (SPException e1) {
			throw new IllegalStateException(e1);
		} catch (IncompatibleSignatureException e1) {
			throw e1;
		} catch (KnowledgeBaseInconsistentException e1) {
			throw e1;
		}
    	
		return rankingFunctions;
    	
    }
    
    /**
     * Produces one row of nine cells: the conditional as (query1|query2), the mode, the answers
     * for System Z, System P, CW, SUM, IND and ALL in that order, then the maximal impact; the
     * strings are inserted as given.
     */
    public String buildRow(String query1, String query2, String mode, String system_z,  String system_p, String crep_cw, String crep_sum, String crep_ind, String crep_all,  int mi){
    	
		String html = "<tr>";

		html += "<td>";
		html += "(" + query1 + "|" + query2 + ")";
		html += "</td>";
		html += "<td>";
		html += mode;
		html += "</td>";
		html += "<td>";
		html += system_z;
		html += "</td>";
		
		html += "<td>";
		html += system_p;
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
     * Builds the conditional (query1|query2), so query1 is the consequent and query2 the
     * antecedent, and reports whether the inference relation of BaseRF under the given mode
     * contains it. Signature and Prolog errors become IllegalStateException.
     */
    public boolean getConditional(RankingFunctionSet BaseRF, InferenceMode inferenceMode,  String query1, String query2){
    	
    	boolean out = false;	
		RankedInferenceRelation allCRepInference = new RankedInferenceRelation(BaseRF, inferenceMode);
    	
		try {
				Conditional conditionalFromParser = ConditionalKnowledgeBaseParser.parseConditional("(" + query1 + "|" + query2+ ")");
				out = allCRepInference.contains(conditionalFromParser);

			} catch (UnsupportedOperationException e) {
				throw e;
			} catch (IncompatibleSignatureException | SPException e) {
				throw new IllegalStateException(e);
			}
		
		return out;
    }      
    
    public String checkString(String systemTest, String systemIn, ConditionalKnowledgeBase Base, int MaximalImpactBase, InferenceMode inferenceMode, String query1, String query2){
    	
    	String systemOut = "";
				
		// This is a substring test: with systemIn "SYSTEM_Z CREP_SUM" and systemTest "CREP_SUM"
		// the answer is computed, while a system not named there yields "-" without any
		// computation.
		if (systemIn.contains(systemTest)){

			RankingFunctionSet BaseRF = Rankingfunctions(systemTest, Base, MaximalImpactBase);
			
			
			if (getConditional(BaseRF, inferenceMode, query1, query2)){
				
				systemOut = "Yes";						
					
			} else systemOut = "No";
					
		} else {
			systemOut = "-";		
		}	
		return systemOut;
    }
	
	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	public void doGet(HttpServletRequest requ, HttpServletResponse resp) throws ServletException, IOException {

        resp.setContentType("text/html");
        
        PrintWriter out = resp.getWriter();
        
        String knowledgebase = requ.getParameter("knowledgebase");
        String system = requ.getParameter("system");
        String crep = requ.getParameter("crep");
        String query2 = requ.getParameter("query2"); //condition
        String query1 = requ.getParameter("query1"); //result
        String mode = requ.getParameter("mode");
        String maximalimpact = requ.getParameter("maximalimpact");
        String maximalimpactnr = requ.getParameter("maximalimpactnr");
        String html = "";  
        
	     
           
	    try {
		      // Empty selections become none, so the program gets a real word in that argument
		      // slot; a parameter that is absent altogether stays null and reaches it as the text
		      // null through String.valueOf.
		      if ("".equals(system)) {
		    	  system = "none"; 
		      }
		      if ("".equals(crep)) {
		    	  crep = "none"; 
		      }    
						      
		      
		      // Line breaks become spaces so that the tokenizer below splits the whole knowledge
		      // base uniformly; the tokens, not the original lines, are what the program receives.
		      knowledgebase = knowledgebase.replace("\n", " ");        
		      knowledgebase = knowledgebase.replace("\r", " ");        
		      
		      // the query is answered by an external process with a time limit
		      List<String> caller = new ArrayList<>(Arrays.asList("timeout", "1800s", "java", "-jar", "resources/Query.jar",
		    		  String.valueOf(system), String.valueOf(crep), String.valueOf(query2), String.valueOf(query1),
		    		  String.valueOf(mode), String.valueOf(maximalimpact), String.valueOf(maximalimpactnr)));
		      // Each whitespace-separated token of the knowledge base is appended as its own
		      // argument after the fixed ones.
		      StringTokenizer kbTokens = new StringTokenizer(knowledgebase);
		      while (kbTokens.hasMoreTokens()) {
		    	  caller.add(kbTokens.nextToken());
		      }
		      // its error output goes to the server's, so that it can never fill up and block
		      Process p = new ProcessBuilder(caller).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		      
		      // Output lines are joined without separators, so the two lines "<tr>" and "</tr>"
		      // become "<tr></tr>"; the output is read to its end before waitFor is called.
		      try (BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
		          String s = null;
		          while ((s = stdInput.readLine()) != null) {
		              html += s;
		          }
		      }
		      // A non-zero exit, including the one timeout returns when it stops the program after
		      // 1800 seconds, counts as failure and is answered below with status 500 instead of
		      // partial output.
		      if (p.waitFor() != 0) {
		          throw new IOException("Query.jar ended with exit code " + p.exitValue());
		      }
		} catch (IOException | InterruptedException e) {
		      System.out.println("exception happened - here's what I know: ");
		      e.printStackTrace();
		      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The query could not be answered.");
		      return;
		}
	    out.println(html);
	}  		
}
