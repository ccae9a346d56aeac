/*
 * Answers a GET request with the word true or false, saying whether the knowledge base sent in the
 * knowledgebase parameter is consistent. The text is parsed, only the first knowledge base the
 * parser returns is checked, and the answer is written as a single line of the response body.
 */
package de.lorroza.wbs.infocf.webapp;

import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class ConsistencyServlet
 */
@WebServlet("/ConsistencyServlet")
public class ConsistencyServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

    /**
     * Default constructor. 
     */
    public ConsistencyServlet() {}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	public void doGet(HttpServletRequest requ, HttpServletResponse resp) throws ServletException, IOException {

        resp.setContentType("text/html");
        
        PrintWriter out = resp.getWriter();
        
        String knowledgebase = requ.getParameter("knowledgebase");
   
        // Only index 0 is used, so any further knowledge bases in the text are ignored.
        ConditionalKnowledgeBase Base = ConditionalKnowledgeBaseParser.parseConditionalKnowledgeBase(knowledgebase).get(0);
        
		try {
			if (Base.isConsistent()) {
				out.println("true");
			} else {
				out.println("false");
			}
        } catch (IncompatibleSignatureException e) {
        	// The response body then stays empty, so a client sees neither true nor false.
        	e.printStackTrace();
        } 
	}

}
