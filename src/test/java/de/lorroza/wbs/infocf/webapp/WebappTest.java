/*
 * Drives the servlets and the html command-line programs with the birds base and a contradictory
 * base, checking the text each returns or prints. Servlets run without a container: get builds
 * proxy request and response objects and calls service directly. The main methods run inside
 * Samples.output so their printed html can be read.
 */
package de.lorroza.wbs.infocf.webapp;

import static de.lorroza.wbs.Samples.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorroza.wbs.Samples;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class WebappTest {

    /**
     * Two conditionals with the same antecedent and opposite consequents, all on one line. The
     * servlets answer false for it, and htmlQuery throws.
     */
    private static final String INCONSISTENT = "signature b,f conditionals kb{ (f|b), (!f|b) }";

    /**
     * Runs a GET with the parameters and returns the body, the request and response standing in
     * for the container's.
     */
    private static String get(HttpServlet servlet, Map<String, String> parameters) throws Exception {
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        ClassLoader loader = WebappTest.class.getClassLoader();
        // getMethod answers GET, so HttpServlet.service dispatches to doGet. getParameter reads
        // from the map, and every other request method gets null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(loader, new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getMethod") ? "GET"
                        : method.getName().equals("getParameter") ? parameters.get(args[0]) : null);
        // Only getWriter is answered, so everything the servlet writes ends up in body.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(loader, new Class<?>[] {HttpServletResponse.class},
                (proxy, method, args) -> method.getName().equals("getWriter") ? writer : null);
        servlet.service(request, response);
        // The PrintWriter is flushed before body is read; trimming lets tests compare without
        // trailing line breaks.
        writer.flush();
        return body.toString().trim();
    }

    @Test
    void consistencyPartitionsAndStructureOnWorlds() throws Exception {
        assertEquals("true", get(new ConsistencyServlet(), Map.of("knowledgebase", Samples.KB)));
        assertEquals("false", get(new ConsistencyServlet(), Map.of("knowledgebase", INCONSISTENT)));

        String partitions = get(new PartitionsServlet(), Map.of("knowledgebase", Samples.KB));
        // Level 1 comes first, and level 0, holding (f | b), closes the table.
        assertTrue(partitions.startsWith("<table><tr><th>level 1</th></tr>"), partitions);
        assertTrue(partitions.contains("<tr><th>level 0</th></tr><tr><td>(f | b)</td></tr></table>"), partitions);
        assertEquals("false", get(new PartitionsServlet(), Map.of("knowledgebase", INCONSISTENT)));

        String structure = get(new StructureOnWorldsServlet(), Map.of("knowledgebase", Samples.KB));
        // iVBOR is the base64 form of the start of the PNG signature, so a PNG image is embedded
        // inline.
        assertTrue(structure.contains("src=\"data:image/png;base64,iVBOR"), structure);
    }

    @Test
    void queryServletRunsTheQueryJar() throws Exception {
        // Systems and kinds are comma-separated and the two query parts come separately. The
        // expected table shows 3 in the maximal impact column although maximalimpact is 1. Kinds
        // not asked for show -, and EOD separates the two tables.
        String html = get(new QueryServlet(), Map.of("knowledgebase", Samples.KB, "system", "SYSTEM_W,SYSTEM_Z",
                "crep", "CREP_CW,CREP_ALL", "query1", "f", "query2", "p,b", "mode", "CREDULOUS",
                "maximalimpact", "1", "maximalimpactnr", ""));
        assertEquals("<table><tr><th>mode</th><th>cw-minimal</th><th>sum-minimal</th><th>ind-minimal</th><th>all</th>"
                + "<th>maximal impact</th></tr><tr><td>CREDULOUS</td><td>No</td><td>-</td><td>-</td><td>No</td><td>3</td></tr>"
                + "</table>EOD<table><tbody><tr><th>System W</th><th>System P</th><th>System Z</th></tr>"
                + "<tr><td>No</td><td>-</td><td>No</td></tr></tbody></table>", html);
    }

    @Test
    void htmlQueryAnswersPerModeAndSystem() throws Exception {
        // The arguments are positional: systems and kinds separated by spaces, two query parts,
        // modes separated by a semicolon, two numbers, then the base text.
        String html = output(() -> htmlQuery.main(new String[] {"SYSTEM_W SYSTEM_P SYSTEM_Z", "CREP_SUM CREP_IND CREP_ALL",
                "p", "!f", "SKEPTICAL;WEAKLY_SKEPTICAL", "2", "3", Samples.KB}));
        assertTrue(html.contains("<tr><td>SKEPTICAL</td><td>-</td><td>Yes</td><td>Yes</td><td>Yes</td><td>3</td></tr>"
                + "<tr><td>WEAKLY_SKEPTICAL</td><td>-</td><td>Yes</td><td>Yes</td><td>Yes</td><td>3</td></tr>"), html);
        assertTrue(html.endsWith("<tr><td>Yes</td><td>Yes</td><td>Yes</td></tr></tbody></table>\n"), html);
        // For the contradictory base, main throws instead of printing a result.
        assertThrows(KnowledgeBaseInconsistentException.class, () -> htmlQuery.main(new String[] {"SYSTEM_Z", "CREP_CW",
                "b", "f", "SKEPTICAL", "3", "", INCONSISTENT}));
    }

    @Test
    void htmlRMListsEveryRankingFunction() throws Exception {
        // CREP_ALL with impact 3 lists the same five vectors as the inference tests.
        String all = output(() -> htmlRM.main(new String[] {"CREP_ALL", "2", "3", Samples.KB}));
        assertTrue(all.contains("<h2>Solutions (5)</h2>"), all);
        assertTrue(all.contains("<span>[1, 2, 2]</span>") && all.contains("<span>[2, 3, 3]</span>"), all);
        String z = output(() -> htmlRM.main(new String[] {"SYSTEM_Z", "1", "", Samples.KB}));
        assertTrue(z.contains("<tr><td>1.4.</td><td>0</td><td>1</td><td>1</td><td>2</td></tr>"), z);
    }
}
