/*
 * Runs the example programs' main methods and checks what they print. KbParser reads files written
 * to a temporary directory. SystemWApplication writes into an outputs directory under the working
 * directory. ToraxExample runs with no arguments.
 */
package de.lorroza.wbs.infocf_examples;

import static de.lorroza.wbs.Samples.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorroza.wbs.Samples;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExamplesTest {

    /**
     * Writes the base and the shared queries to kb.cl and queries.cl; a second call with the same
     * dir overwrites both.
     */
    private static String[] files(Path dir, String kb) throws Exception {
        Path kbFile = Files.writeString(dir.resolve("kb.cl"), kb);
        Path queryFile = Files.writeString(dir.resolve("queries.cl"), Samples.QUERIES);
        return new String[] {kbFile.toString(), queryFile.toString()};
    }

    @Test
    void kbParserAnswersInEachKind(@TempDir Path dir) throws Exception {
        String[] files = files(dir, Samples.KB);
        for (String kind : new String[] {"cw", "z"}) {
            String out = output(() -> KbParser.main(new String[] {files[0], files[1], kind}));
            // The antecedent may print as (b,p) or as (p,b), so either order is accepted.
            assertTrue(out.contains("Query: ( f | (b,p) )\nAnswer\n") || out.contains("Query: ( f | (p,b) )\nAnswer\n"), out);
            assertTrue(out.contains(" sceptical: true\n"), out);
            // split leaves three pieces when the phrase occurs twice with text after the last
            // occurrence.
            assertEquals(3, out.split("sceptical: false").length, out);
        }
        assertEquals("Required arguments: kbFile queryFile [cw|sum|ind|z]\n", output(() -> KbParser.main(new String[] {files[0]})));
        String[] inconsistent = files(dir, "signature\nb,f\n\nconditionals\nkb{\n(f|b),\n(!f|b)\n}\n");
        assertTrue(output(() -> KbParser.main(new String[] {inconsistent[0], inconsistent[1], "ind"}))
                .endsWith("Knowledge base is inconsistent\n"));
    }

    @Test
    void systemWApplicationPlotsExportsAndAnswers(@TempDir Path dir) throws Exception {
        String[] files = files(dir, Samples.KB);
        // SystemWApplication writes outputs/test.w and outputs/test.png relative to the working
        // directory, so the directory is created first.
        new File("outputs").mkdirs();
        String out = output(() -> SystemWApplication.main(files));
        assertTrue(out.contains("0: [( f | b )]\n"), out);
        assertTrue(out.contains("Query ( f | b ) is true.\nQuery ( !f | p ) is true.\n"), out);
        assertTrue(out.contains(") ) is false.\nQuery ( b | p ) is true.\n"), out);
        assertTrue(Files.readString(Path.of("outputs/test.w")).startsWith("# signature\n#    b,p,f\n"));
        assertTrue(Files.size(Path.of("outputs/test.png")) > 0);
    }

    @Test
    void toraxExampleAnswers() throws Exception {
        String out = output(() -> ToraxExample.main(new String[0]));
        assertTrue(out.endsWith("Query: ( acs | lungenembolie )\nAnswer\n     CW MIN sceptical: false\n"
                + "     CW MIN weakly sceptical: false\n     CW MIN credulous: false\n"), out);
    }
}
