/*
 * Reads conditional knowledge bases from one .cl file or from every .cl file in a directory and
 * groups them by the closure they induce. For each knowledge base it builds a ranking function
 * set, a ranked inference relation and an NFCClosure, then files the base under an equal closure
 * in equivalenceClasses. With renaming on, it can instead place the base under an existing closure
 * that checkEquivalences accepts. All grouping happens in the constructor, so the two generate
 * methods only write out finished groups. Both number the groups from 1 in the map's iteration
 * order, so kb_n and o_n describe the same group only if the map is not changed between the calls.
 */
package de.lorroza.wbs.infocf.inference;

import de.lorroza.wbs.infocf.ocf.ModelSetKind;
import de.lorroza.wbs.infocf.ocf.RankingFunctionSet;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import se.melnenex.jasper.SPException;

public class KBGrouper {
    /**
     * Grouping relies on NFCClosure equals and hashCode, so equal closures share one list; every
     * list holds at least one knowledge base.
     */
    public Map<NFCClosure, List<ConditionalKnowledgeBase>> equivalenceClasses = new HashMap<NFCClosure, List<ConditionalKnowledgeBase>>();
    private ModelSetKind model;
    private InferenceMode inferenceMode;
    private String conditionalType;
    private boolean renaming;

    /**
     * conditionalType is passed to every NFCClosure and decides the defaultOnly flag in insertKB.
     */
    public KBGrouper(String kbLocInRANF, ModelSetKind model, InferenceMode inferenceMode, String conditionalType, boolean renaming) {
        this.model = model;
        this.inferenceMode = inferenceMode;
        File fileOrDirectory = new File(kbLocInRANF);
        this.conditionalType = conditionalType;
        this.renaming = renaming;

        // A directory is read non-recursively; any other path is parsed as a single file.
        if (fileOrDirectory.isDirectory()) {
            List<ConditionalKnowledgeBase> ckbs = readMultipleRANF(fileOrDirectory);
            sortKB(ckbs);
        } else {
            List<ConditionalKnowledgeBase> ckbs = readRANFFile(fileOrDirectory);
            sortKB(ckbs);
        }
    }

    public void generateKBFiles(String location) {
        int num = 1;
        for (Map.Entry<NFCClosure, List<ConditionalKnowledgeBase>> entry : equivalenceClasses.entrySet()) {
            // Writes one file per group, named location/kb_1.cl, kb_2.cl and so on.
            File file = new File(location + "/kb_" + (num++) + ".cl");
            generateSingleKBFile(entry.getValue(), file);
        }
    }

    public void generateValueFiles(String location) {
        int num = 1;
        for (Map.Entry<NFCClosure, List<ConditionalKnowledgeBase>> entry : equivalenceClasses.entrySet()) {
            int id = (num++);
            // Uses the same numbering as generateKBFiles, so o_3.txt describes the closure of
            // kb_3.cl.
            File file = new File(location + "/o_" + id + ".txt");
            generateSingleOutputFile(entry.getKey(), id, file);
        }
    }

    private void generateSingleOutputFile(NFCClosure closure, int id, File file) {
        StringBuilder result = new StringBuilder();
        result.append("knowledge bases id: " + id + "\n\n");
        result.append("closure:" + "\n" + closure.toString() + "\n");
        try (FileOutputStream fos = new FileOutputStream(file);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            byte[] bytes = result.toString().getBytes();
            bos.write(bytes);
            bos.close();
            fos.close();
            System.out.println("Data written to file successfully.");
        } catch (IOException e) {
            // A write failure becomes unchecked, so the caller does not go on as if it was written.
            throw new IllegalStateException(e);
        }
    }

    private void generateSingleKBFile(Collection<ConditionalKnowledgeBase> kbs, File file) {
        StringBuilder result = new StringBuilder();
        result.append("signature" + "\n");
        // Only the first base's signature is written, which assumes that every base in a group
        // shares it.
        result.append(kbs.iterator().next().getSignature().toString() + "\n\n");
        result.append("conditionals" + "\n");
        for (ConditionalKnowledgeBase kb : kbs) {

            // Each base becomes a block such as "kb1{\nc1,\nc2,\n".
            result.append(kb.getName() + "{\n");
            for (Conditional c : kb.getConditionals()) {
                result.append(c.toString() + ",\n");
            }
            // Drops the comma after the last conditional, if there is one, so that the block ends
            // with a closing brace.
            if (!kb.getConditionals().isEmpty()) {
                // The trailing comma is always the last one in the buffer, so "c2,\n" becomes
                // "c2\n" before the closing brace.
                result.deleteCharAt(result.lastIndexOf(","));
            }
            result.append("}\n");
        }

        try (FileOutputStream fos = new FileOutputStream(file);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            byte[] bytes = result.toString().getBytes();
            bos.write(bytes);
            bos.close();
            fos.close();
            System.out.println("Data written to file successfully.");
        } catch (IOException e) {
            // A write failure becomes unchecked, so the caller does not go on as if it was written.
            throw new IllegalStateException(e);
        }
    }

    private List<ConditionalKnowledgeBase> readMultipleRANF(File directory) {
        List<ConditionalKnowledgeBase> output = new ArrayList<>();
        // The match ignores case, so "X.CL" is read as well.
        FilenameFilter onlyClFiles = (d, name) -> name.toLowerCase().endsWith(".cl");
        File[] listing = directory.listFiles(onlyClFiles);
        // Files are processed in listFiles order, which decides the order of bases inside a group
        // and which group a renamed base joins.
        for (File file : listing) {
            output.addAll(readRANFFile(file));
        }
        return output;
    }

    @SuppressWarnings("Duplicates")
    private List<ConditionalKnowledgeBase> readRANFFile(File file) {
        String fileContent = null;
        try {
            fileContent = new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        }
        // One file may hold several knowledge bases, and all of them are returned.
        List<ConditionalKnowledgeBase> ckbs = ConditionalKnowledgeBaseParser.parseConditionalKnowledgeBase(fileContent);
        if (!ckbs.isEmpty()) {
            return ckbs;
        } else {
            // A file that yields no knowledge base aborts the constructor.
            throw new IllegalStateException();
        }
    }

    private List<ConditionalKnowledgeBase> readRANF(String location) {
        File file = new File(location);
        return readRANFFile(file);
    }

    private void sortKB(List<ConditionalKnowledgeBase> ckbs) {
        for (ConditionalKnowledgeBase cb : ckbs) {
            // Order matters: with renaming on, a base joins the first matching group that already
            // exists.
            calculateKB(cb);
        }
    }

    private void calculateKB(ConditionalKnowledgeBase kb) {
        RankingFunctionSet functionSet;
        // ModelSetKind constants before SYSTEM_Z use the constructor that also takes the
        // conditional count and may throw SPException. Reordering that enum changes which branch
        // runs.
        if (model.ordinal() < ModelSetKind.SYSTEM_Z.ordinal()) {
            try {
                // The conditional count is the extra argument these model kinds take.
                functionSet = new RankingFunctionSet(kb, model, kb.getConditionals().size());
            } catch (SPException exception) {
                exception.printStackTrace();
                throw new IllegalStateException();
            }
        } else {
            functionSet = new RankingFunctionSet(kb, model);
        }
        RankedInferenceRelation inf = new RankedInferenceRelation(functionSet, inferenceMode);
        // The closure is the grouping key, so two bases share a group exactly when their closures
        // compare equal.
        NFCClosure closure = new NFCClosure(inf, conditionalType);
        insertKB(closure, kb);
    }

    private void insertKB(NFCClosure closure, ConditionalKnowledgeBase kb) {
        // An exact match is tried first, and only then the costlier renaming check.
        if (equivalenceClasses.containsKey(closure)) {
            equivalenceClasses.get(closure).add(kb);
        } else {
            if (renaming) {
                // If several existing groups match, HashMap iteration order decides which one gets
                // the base.
                for (NFCClosure otherClosure : equivalenceClasses.keySet()) {
                    //Check if renamed
                    boolean defaultOnly = "base".equals(conditionalType);
                    // defaultOnly is true only when conditionalType is "base".
                    if (closure.checkEquivalences(kb.getSignature(), otherClosure, defaultOnly)) {
                        equivalenceClasses.get(otherClosure).add(kb);
                        return;
                    }
                }
            }
            // A new group is keyed by this base's closure, which later bases are compared against.
            LinkedList<ConditionalKnowledgeBase> list = new LinkedList<ConditionalKnowledgeBase>();
            list.add(kb);
            equivalenceClasses.put(closure, list);
        }

    }


}
