/*
 * Renders the preferred structure on worlds of the knowledge base in the knowledgebase parameter
 * as a PNG image inside an HTML fragment. The first parsed knowledge base is handed to SystemW,
 * buildRelations runs before plotToBase64String, and the Base64 text is placed in a data URI of an
 * img element.
 */
package de.lorroza.wbs.infocf.webapp;

import de.lorroza.wbs.infocf.inference.systemW.SystemW;
import de.lorroza.wbs.infocf.inference.systemW.exceptions.TooManyRelationsException;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/StructureOnWorldsServlet")
public class StructureOnWorldsServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	public void doGet(HttpServletRequest requ, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/html");
		PrintWriter out = resp.getWriter();

		String kbString = requ.getParameter("knowledgebase");
		// Only the first knowledge base found in the text is used.
		ConditionalKnowledgeBase knowledgeBase = ConditionalKnowledgeBaseParser.parseConditionalKnowledgeBase(kbString).get(0);

		String htmlOut = "";

		try {
			SystemW systemW = new SystemW(knowledgeBase);
			systemW.buildRelations();

			String base64String = systemW.plotToBase64String();
			htmlOut = "<div id='r_func_result' height=100%>" +
					"<h2>Preferred Structure on Worlds</h2>" +
					"<img alt=\"Structure on Worlds\" src=\"data:image/png;base64,"
					+ base64String +
					"\" max-width=\"100%\" height=\"auto\"></div>";

		} catch (KnowledgeBaseInconsistentException | TooManyRelationsException e) {
			// An inconsistent base or too many relations ends the request with an unchecked
			// exception, so no HTML is written.
			throw new RuntimeException(e);
		}

		out.println(htmlOut);
	}
}
