/*
 * Command-line driver that reads a knowledge base file, which may hold several knowledge bases,
 * and handles each one in turn. For each one it builds a SystemW object, prints its signature,
 * world count and ordered partitions, then builds its inference relations. It then plots and
 * exports those relations to fixed files under outputs, and evaluates every query from the query
 * file against that knowledge base. Read errors, write errors and an inconsistent knowledge base
 * end the process with status 1, while too many relations only skip the plot or the export.
 */
package de.lorroza.wbs.infocf_examples;

import de.lorroza.wbs.infocf.inference.systemW.SystemW;
import de.lorroza.wbs.infocf.inference.systemW.exceptions.TooManyRelationsException;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;
import de.lorroza.wbs.text.parsing.ConditionalKnowledgeBaseParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

public class SystemWApplication {

  public static void main(String[] args) {
    if (args.length<2) {
      printHelp();
      return;
    }
    String kbFileName = args[0];
    String queryFileName = args[1];
    String kbString = "";
    try {
      kbString = new String(Files.readAllBytes(Paths.get(kbFileName)));
    } catch (IOException e1) {
      System.out.printf("Error reading file %s.\n",kbFileName);
      System.exit(1);
    }    
    
    // One input file can yield several knowledge bases, and the loop below processes each of them
    // in turn.
    List<ConditionalKnowledgeBase> conditionalKnowledgeBases =
        ConditionalKnowledgeBaseParser.parseConditionalKnowledgeBase(kbString);
   
    // start is set once before the loop, so every Runtime line inside it counts time since the
    // first knowledge base began, not time for the current one.
    long start = System.currentTimeMillis();
    for (ConditionalKnowledgeBase conditionalKnowledgeBase : conditionalKnowledgeBases) {
      // The null start value only satisfies definite assignment; the catch below calls
      // System.exit, so later lines never reach a null systemW.
      SystemW systemW = null;
      
      try {
        systemW = new SystemW(conditionalKnowledgeBase);
      } catch (KnowledgeBaseInconsistentException e) {
        System.out.println("Knowledge base is inconsistent.");
        System.exit(1);
      }
      
      System.out.printf("Signature: %s\n", systemW.getSignature().toString());
      
      System.out.printf("Worlds: %d\n",systemW.getWorlds().size());
      
      System.out.println("Ordered partitions:");
      int i=0;
      for (Set<Conditional> partition : systemW.getOrderedPartitions()) {
        System.out.printf("%d: %s\n",i,partition.toString());
        i++;
      }
      
      // Relations are built here, before any plot, export or query call, and the count printed
      // next comes from this step.
      systemW.buildRelations();
      System.out.printf("%d inference relations built.\n",systemW.getNumRelations());

      long finish = System.currentTimeMillis();
      long timeElapsed = finish - start;
      System.out.printf("Runtime=%d ms\n",timeElapsed);
      
      String plotOutFile = "outputs/test.png";
      
      try {
        systemW.plotToFile(plotOutFile);
        System.out.printf("Inference relations plotted to %s.\n",plotOutFile);
      } catch (IOException e) {
        System.out.println("Error writing plot file.");
        System.exit(1);
      } catch (TooManyRelationsException e) {
        System.out.println("Too many egdes. Plot output is skipped.");
      }

      
      String outFile = "outputs/test.w";
      
      try {
        systemW.writeToFile(outFile);
        System.out.printf("Inference relations exported to %s.\n",outFile);
        finish = System.currentTimeMillis();
        timeElapsed = finish - start;
        System.out.printf("Runtime=%d ms\n",timeElapsed);
      } catch (IOException e) {
        System.out.printf("Error writing file %s.\n",outFile);
        System.exit(1);
      } catch (TooManyRelationsException e) {
        System.out.printf("Exporting inference relations skipped because there are too many.\n",outFile);
      }
      
      String queryString = "";
      try {
        // The query file is read and parsed inside the loop, so it is read once per knowledge base
        // and all its queries are asked of each one.
        queryString = new String(Files.readAllBytes(Paths.get(queryFileName)));
      } catch (IOException e) {
        System.out.printf("Error reading file %s.\n",queryFileName);
        System.exit(1);
      }
      
      List<Conditional> queries = ConditionalKnowledgeBaseParser.parseConditionalQueryList(queryString);
      
      
      for (Conditional query : queries) {
        System.out.printf("Query %s",query.toString());
        
        boolean queryResult = systemW.evaluateQuery(query);
        System.out.printf(" is %s.\n", queryResult);
      }
    }      

    long finish = System.currentTimeMillis();
    long timeElapsed = finish - start;
    System.out.printf("Runtime=%d ms\n",timeElapsed);
    System.out.println(".");
  }
  
  private static void printHelp() {
    System.out.println("Required arguments: kbFile queryFile.");
  }
}
