/*
 * Turns the knowledge base from the knowledgebase parameter into an HTML table of its ordered
 * partition, or writes false if it is not consistent. Each set of the partition becomes a header
 * row labelled level i, followed by one row per conditional written as (consequent | antecedent).
 * Rows are built from level 0 upwards, but each new level is put in front of the text so far, so
 * the table lists the highest level first.
 */
package de.lorroza.wbs.infocf.webapp;

import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class PartitionsServlet
 */
@WebServlet("/PartitionsServlet")
public class PartitionsServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
     * Default constructor. 
     */
    public PartitionsServlet() {}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	public void doGet(HttpServletRequest requ, HttpServletResponse resp) throws ServletException, IOException {
		
        resp.setContentType("text/html");
        
        PrintWriter out = resp.getWriter();
        
        String knowledgebase = requ.getParameter("knowledgebase");
   
        ConditionalKnowledgeBase Base = ConditionalKnowledgeBaseParser.parseConditionalKnowledgeBase(knowledgebase).get(0);
        
		try {

			// Consistency is checked first, so orderedPartition is only asked of a consistent
			// base.
			if (Base.isConsistent()) {
				ArrayList<Set<Conditional>> orderedPartition = Base.orderedPartition();
	  			int i = 0;
	  			String outHTML = "";
	  				  			
	  			for (Set<Conditional> conditionalSet : orderedPartition) {	  				
	  				String row = ""; 	
	  				row += "<tr>";
					row += "<th>";					
					row += "level " + i;
					row += "</th>";
					row += "</tr>";
	  					  	
					i++;					
	  				for (Conditional c : conditionalSet) {		
	  					row += "<tr>";
						row += "<td>(";					
						row += c.getConsequent() + " | " + c.getAntecedent();
						row += ")</td>";
	  					row += "</tr>";					
	  				}		  					
	  				// higher levels are listed first
	  				outHTML = row + outHTML;
	  			}
	  			// Example: a partition [{a}, {b, c}] gives the level 1 header with its two
	  			// conditionals first, then the level 0 header with a, all inside one table
	  			// element.
	  			outHTML = "<table>" + outHTML + "</table>";
	  			out.println(outHTML);
			} else {
				out.println("false");
			}
        } catch (IncompatibleSignatureException e) {
        	e.printStackTrace();
        } catch (KnowledgeBaseInconsistentException e) {
        	e.printStackTrace();
        } 
	}

}
