package de.lorroza.wbs.infocf_examples;

import de.lorroza.wbs.infocf.inference.InferenceMode;
import de.lorroza.wbs.infocf.inference.RankedInferenceRelation;
import de.lorroza.wbs.infocf.ocf.ModelSetKind;
import de.lorroza.wbs.infocf.ocf.RankingFunctionSet;
import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import se.melnenex.jasper.SPException;

/**
 * InfOCF App
 * 
 * This class provides a command line app to parse a knowledge base and query by strings from files and perform reasoning
 */
public class KbParser {
    /**
     * Main
     * 
     * Parses knowledge base and query files, performs reasoning on knowledge base and outputs results to console
     * 
     * @param args There must be at least two arguments. The input knowledge base file path and the query file path. 
     * Additionally a third argument may be used to define the model kind. If this argument is omitted CREP_CW will be used.
     * Valid model kind values: cw, sum, ind, z
     */
    public static void main(String[] args) throws IncompatibleSignatureException, SPException, IOException {
        // With fewer than two arguments only the usage line is printed and nothing is read or
        // computed.
        if (args.length < 2) {
            printHelp();
            return;
        }

        String kbFileName = args[0];
        String queryFileName = args[1];

        // CREP_CW is the default, used both when the third argument is omitted and when it is not
        // recognised.
        ModelSetKind setKind = ModelSetKind.CREP_CW;
        if (args.length > 2) {
            // The mode is lower-cased first, so "CW" or "Z" are accepted as well.
            switch (args[2].toLowerCase()) {
                case "cw":
                    setKind = ModelSetKind.CREP_CW;
                    break;
                case "sum":
                    setKind = ModelSetKind.CREP_SUM;
                    break;
                case "ind":
                    setKind = ModelSetKind.CREP_IND;
                    break;
                case "z":
                    setKind = ModelSetKind.SYSTEM_Z;
                    break;
                default:
                    System.out.println("Unknown reasoning mode. Using cw-min.");
                    break;
            }
        }

        String kbString = loadFile(kbFileName);
        String queryString = loadFile(queryFileName);

        List<ConditionalKnowledgeBase> kbs = ConditionalKnowledgeBaseParser.parseConditionalKnowledgeBase(kbString);
        // Only the first parsed knowledge base is used and any further ones are ignored. A file
        // that yields no knowledge base makes get(0) throw.
        ConditionalKnowledgeBase kb = kbs.get(0);
        List<Conditional> queries = ConditionalKnowledgeBaseParser.parseConditionalQueryList(queryString);

        // The impact bound is the number of conditionals; a base of 7 conditionals gives maxImpact
        // 7.
        int maxImpact = kb.getConditionals().size();

        RankingFunctionSet ocfs;
        System.out.print("Start calculating ocfs now... ");
        try {
            ocfs = new RankingFunctionSet(kb, setKind, maxImpact);
        }
        catch (KnowledgeBaseInconsistentException e) {
            // This ends the "Start calculating" line, which was printed without a line break.
            System.out.println();
            System.out.println("Knowledge base is inconsistent");
            return;
        }
        System.out.println("Finished");

        // All three relations read the same set of ranking functions, so the set is computed only
        // once.
        RankedInferenceRelation skepticalInference = new RankedInferenceRelation(ocfs, InferenceMode.SKEPTICAL);
        RankedInferenceRelation weaklySkepticalInference = new RankedInferenceRelation(ocfs, InferenceMode.WEAKLY_SKEPTICAL);
        RankedInferenceRelation credulousInference = new RankedInferenceRelation(ocfs, InferenceMode.CREDULOUS);

        for (Conditional query : queries) {
            System.out.println("Query: " + query.toString());

            System.out.println("Answer");
            String setKindString = setKind.toString();
            System.out.println("     " + setKindString + " sceptical: " + skepticalInference.contains(query));
            System.out.println("     " + setKindString + " weakly sceptical: " + weaklySkepticalInference.contains(query));
            System.out.println("     " + setKindString + " credulous: " + credulousInference.contains(query));
        }
    }

    private static void printHelp() {
        System.out.println("Required arguments: kbFile queryFile [cw|sum|ind|z]");
    }

    private static String loadFile(String fileName) throws IOException {
        Path filePath = Paths.get(fileName);

        List<String> lineList = Files.readAllLines(filePath);

        StringBuilder fileContentBuilder = new StringBuilder();

        // readAllLines strips line terminators and decodes as UTF-8. Each line is rejoined with
        // "\n", so CRLF input reaches the parser as LF and the last line always ends in a newline.
        // An empty file gives an empty string.
        for (String line : lineList) {
            fileContentBuilder.append(line).append("\n");
        }

        return fileContentBuilder.toString();
    }
}
