package se.melnenex.jasper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class SICStusTest {

    @Test
    void goalsRunAndBindTheirVariables() throws Exception {
        SICStus sp = SICStus.getInitializedSICStus();
        if (sp == null) {
            sp = new SICStus();
        }
        assertTrue(sp.queryCutFail("asserta(fact(1,[[1,_]])).", null));
        assertFalse(sp.queryCutFail("fact(2,_).", null));

        HashMap<String, SPTerm> varMap = new HashMap<>();
        SPQuery query = sp.openQuery("fact(N,L), length(L,Len), Rs = [].", varMap);
        assertTrue(query.nextSolution());
        assertTrue(varMap.get("N").isInteger());
        assertEquals(1, varMap.get("Len").getInteger());
        assertEquals(2, varMap.get("L").toTermArray()[0].toTermArray().length);
        assertTrue(varMap.get("Rs").isEmptyList());
        assertFalse(query.nextSolution());
        query.close();
        sp.queryCutFail("retractall(fact(_,_)).", null);

        SICStus engine = sp;
        assertThrows(SPException.class, () -> engine.queryCutFail("undefined_goal(1).", null));
        assertThrows(SPException.class, () -> engine.queryCutFail("X = .", null));
        assertThrows(ConversionFailedException.class, () -> varMap.get("N").toTermArray());
    }
}
