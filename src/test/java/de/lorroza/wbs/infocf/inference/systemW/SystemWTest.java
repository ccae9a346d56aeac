/*
 * Checks System W on the birds base: eight worlds and 23 relations after building, and the same
 * query answers after export and re-import. It also checks that a plot image is written, that
 * removing a world from a structure graph drops its relations, and that malformed or incomplete
 * relation files are rejected.
 */
package de.lorroza.wbs.infocf.inference.systemW;

import static de.lorroza.wbs.Samples.conditional;
import static de.lorroza.wbs.Samples.kb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorroza.wbs.Samples;
import de.lorroza.wbs.infocf.inference.systemW.exceptions.IllegalFormatException;
import de.lorroza.wbs.infocf.inference.systemW.exceptions.MissingWorldsException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemWTest {

    /**
     * Relations are built right after construction, so the tests that query or export get a ready
     * instance.
     */
    private SystemW built() {
        SystemW systemW = new SystemW(kb(Samples.KB));
        systemW.buildRelations();
        return systemW;
    }

    private static void assertAnswers(SystemW systemW) {
        assertTrue(systemW.evaluateQuery(conditional("(f|b)")));
        assertTrue(systemW.evaluateQuery(conditional("(!f|p)")));
        assertTrue(systemW.evaluateQuery(conditional("(b|p)")));
        assertFalse(systemW.evaluateQuery(conditional("(f|p,b)")));
    }

    @Test
    void answersExportAndImport(@TempDir Path dir) throws Exception {
        SystemW systemW = built();
        assertEquals(8, systemW.getWorlds().size());
        // Twenty-three relations over eight worlds; the import below must reproduce the same
        // count.
        assertEquals(23, systemW.getNumRelations());
        assertAnswers(systemW);

        String exported = dir.resolve("test.w").toString();
        systemW.writeToFile(exported);
        // A fresh instance reads the exported file instead of building, and must give the same
        // answers as the built one.
        SystemW imported = new SystemW(kb(Samples.KB));
        imported.readRelationsFromFile(exported);
        assertEquals(23, imported.getNumRelations());
        assertAnswers(imported);

        Path image = dir.resolve("test.png");
        systemW.plotToFile(image.toString());
        assertTrue(Files.size(image) > 0);
    }

    @Test
    void removingAWorldRemovesItsRelations() {
        World[] worlds = built().getWorlds().toArray(new World[0]);
        StructureOnWorldsGraph graph = new StructureOnWorldsGraph();
        // The graph holds only the first three worlds, with edges 0 to 1, 1 to 2 and 0 to 2.
        // Removing world 1 must drop both edges that touch it and keep 0 to 2.
        for (int i = 0; i < 3; i++) graph.addWorld(worlds[i]);
        graph.addRelation(worlds[0], worlds[1]);
        graph.addRelation(worlds[1], worlds[2]);
        graph.addRelation(worlds[0], worlds[2]);
        graph.removeWorld(worlds[1]);
        assertEquals(1, graph.getNumRelations());
        assertTrue(graph.containsRelation(worlds[0], worlds[2]));
    }

    @Test
    void importRefusesMalformedAndIncompleteFiles(@TempDir Path dir) throws Exception {
        SystemW systemW = new SystemW(kb(Samples.KB));
        Path file = dir.resolve("bad.w");
        // In order: a relation outside braces fails as a format error, then a chain of three
        // worlds, then a well-formed file naming only two of the eight worlds, which fails for
        // missing worlds.
        Files.writeString(file, "# comment\n( (b,p,f) -> (!b,p,f) )\n");
        assertThrows(IllegalFormatException.class, () -> systemW.readRelationsFromFile(file.toString()));
        Files.writeString(file, "{ ( (b,p,f) -> (!b,p,f) -> (b,!p,f) ) }");
        assertThrows(IllegalFormatException.class, () -> systemW.readRelationsFromFile(file.toString()));
        Files.writeString(file, "{ ( (b,p,f) -> (!b,p,f) ) }");
        assertThrows(MissingWorldsException.class, () -> systemW.readRelationsFromFile(file.toString()));
    }
}
