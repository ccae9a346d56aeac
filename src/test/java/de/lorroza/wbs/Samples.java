/*
 * Shared test fixtures: the sample knowledge base text and its queries, parsing helpers that
 * return the first parsed base or a single conditional, and a way to capture what a program writes
 * to standard output while it runs.
 */
package de.lorroza.wbs;

import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The sample base and queries of the jobs, and a way to read what a program prints.
 */
public class Samples {

    /**
     * Signature b,p,f with one base, birds, of three conditionals; the tests pin ranks, impact
     * vectors and answers to this exact text, so changing it changes their expected values.
     */
    public static final String KB = "signature\nb,p,f\n\nconditionals\nbirds{\n(f|b),\n(!f|p),\n(b|p)\n}\n";

    public static final String QUERIES = "(f|b),(!f|p),(f|p,b),(b|p)";

    /**
     * Only the first base of the parsed text is returned, so text holding several bases loses the
     * rest.
     */
    public static ConditionalKnowledgeBase kb(String text) {
        return ConditionalKnowledgeBaseParser.parseConditionalKnowledgeBase(text).get(0);
    }

    public static Conditional conditional(String text) {
        return ConditionalKnowledgeBaseParser.parseConditional(text);
    }

    public interface Program {
        void run() throws Exception;
    }

    /**
     * The old System.out is put back in finally, so a program that throws does not leave later
     * output in the buffer; the bytes are decoded with the platform default charset.
     */
    public static String output(Program program) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            program.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }
}
