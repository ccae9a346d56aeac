package de.lorroza.wbs.infocf.inference.systemW;

import de.lorroza.wbs.infocf.inference.systemW.exceptions.IllegalFormatException;
import de.lorroza.wbs.infocf.inference.systemW.exceptions.MissingWorldsException;
import de.lorroza.wbs.infocf.inference.systemW.exceptions.TooManyRelationsException;
import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalFormula;
import de.lorroza.wbs.propositionalLogic.PropositionalInterpretation;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.PropositionalVariable;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.IConditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.KnowledgeBaseInconsistentException;
import de.lorroza.wbs.util.JGraphTDirectedGraph;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * This class represents the System-W calculus
 */
public class SystemW {

    //
    // static variables
    //
    
    /**
     * plotting/exporting limits for max. number of relations
     */
    static int PLOTLIMITRELATIONS = 100000;
    /**
     * Both limits are compared against the count of the full stored relation. Plotting and export
     * draw the reduced graph, so far fewer edges appear than are counted.
     */
    static int EXPORTLIMITRELATIONS = 1000000000;

    
    //    
    // internal structures
    //
 
    /**
     * The signature
     */
    private PropositionalSignature signature;
  
    /**
     * The name of the knowledgebase/conditional logical expression
     */
    private String kbName;
    
    /**
     * The set of conditionals belonging to the knowledge base
     */
    private ArrayList<Conditional> conditionals;

    /**
     * The ordered partitions of the knowledge base
     */
    private ArrayList<Set<Conditional>> orderedPartitions;

    /**
     * The set of worlds
     */
    private Set<World> worlds;

    /**
     * The graph of relationships
     */
    private StructureOnWorldsGraph sowGraph;


    //    
    // constructors
    //

    /**
     * Create SystemW for the given conditional knowledge base
     * 
     * @param conditionalKnowledgeBase The knowledge base
     */
    public SystemW(ConditionalKnowledgeBase conditionalKnowledgeBase) throws KnowledgeBaseInconsistentException {
        this.signature = conditionalKnowledgeBase.getSignature();
        this.kbName = conditionalKnowledgeBase.getName();
        this.conditionals = conditionalKnowledgeBase.getConditionals();
        // The partitions must exist before the worlds are created, because each World computes its
        // falsified conditionals from them in its constructor.
        this.orderedPartitions = conditionalKnowledgeBase.orderedPartition();
        // Creates one world per interpretation, so 2^n worlds for n variables. sowGraph stays null
        // until buildRelations or readRelationsFromFile runs.
        createAllWorldsFromSignature();
    }

    /**
     * Create worlds from signature
     */
    private void createAllWorldsFromSignature() {
        this.worlds = new HashSet<World>();
        for (PropositionalInterpretation interpretation : signature.getUniverse().getInterpretations()) {
            worlds.add(new World(signature, interpretation, orderedPartitions));
        }
    }


    //    
    // methods
    //

    /**
     * Get signature of the knowledge base/conditional logic formula
     * 
     * @return The signature
     */
    public PropositionalSignature getSignature() {
        return signature;
    }

    /**
     * Get conditionals of the knowledge base/conditional logic formula
     * 
     * @return The conditionals
     */
    public ArrayList<Conditional> getConditionals() {
        return conditionals;
    }

    /**
     * Get ordered partitions of the knowledge base/conditional logic formula
     * 
     * @return The ordered partitions
     */
    public ArrayList<Set<Conditional>> getOrderedPartitions() {
        return orderedPartitions;
    }

    /**
     * Get worlds of the System W calculus
     * 
     * @return The world
     */
    public Set<World> getWorlds() {
        return worlds;
    }

    /**
     * Get number of relations between worlds
     * 
     * @return The number
     */
    public int getNumRelations() {
        // Requires buildRelations or readRelationsFromFile to have run first. sowGraph is null
        // before that.
        return sowGraph.getNumRelations();
    }

    //    
    // methods (Object)
    //

    /**
     * Prepare string representation of System W
     * graph in system W format
     */
    @Override
    public String toString() {
        // The stored graph holds every comparable pair. Only the transitive reduction is printed.
        return removeTransitiveRelations(sowGraph).toString();
    }

    /**
     * Prepare formatted string representation of System W
     * graph in system W format
     */
    public String toFormattedString() {
        return removeTransitiveRelations(sowGraph).toFormattedString();
    }



    //
    // import/export methods
    //

    /**
     * Write System W to file, with the signature and the
     * conditionals written as comment lines before the relations
     * 
     * @param outFileStr The filename for system W output
     * @throws IOException          An input/output problem occurred
     * @throws TooManyRelationsException There are too many relations to export the graph
     */
    public void writeToFile(String outFileStr) throws IOException, TooManyRelationsException {

        // The check runs before PrintWriter opens the file, so a rejected export leaves any
        // existing file untouched.
        if (getNumRelations() > EXPORTLIMITRELATIONS) {
            throw new TooManyRelationsException();
        }

        PrintWriter out = new PrintWriter(outFileStr);

        // Every header line starts with '#', so readRelationsFromFile strips it and parses only
        // the relation body written after it.
        out.printf("# signature\n#    %s\n", signature.toString());
        out.printf("# \n# conditionals\n# %s{", kbName);
        boolean isFirst = true;
        for (Conditional conditional: conditionals) {
            if (!isFirst) {
                out.printf(",");
            }
            out.printf("\n#    %s", conditional.toString());
            isFirst = false;
        }
        out.printf("\n# }\n");
        out.printf("# \n# systemw\n");
        // The body is the reduced graph. readRelationsFromFile restores the omitted pairs by
        // computing the transitive closure again.
        out.printf(toFormattedString());
        out.close();
    }

    /**
     * Plot System W to file
     * 
     * @param  imgFileStr          The filename for graphic file
     * @throws IOException         An input/output problem occurred
     * @throws TooManyRelationsException There are too many relations to plot the graph
     */
    public void plotToFile(String imgFileStr) throws IOException, TooManyRelationsException {
        if (getNumRelations() > PLOTLIMITRELATIONS) {
            throw new TooManyRelationsException();
        }

        getJGraphTDirectedGraph(removeTransitiveRelations(sowGraph)).plot(imgFileStr);
    }

    /**
     * Generate a Base64 encoded String containing an image of the graph.
     * 
     * @return             Base64 encoded String containing the image
     * @throws TooManyRelationsException There are too many relations to plot the graph
     * @throws IOException An error has occurred 
     */
    public String plotToBase64String() throws TooManyRelationsException, IOException {
        if (getNumRelations() > PLOTLIMITRELATIONS) {
            throw new TooManyRelationsException();
        }

        return getJGraphTDirectedGraph(removeTransitiveRelations(sowGraph)).toBase64String();
    }

    /**
     * Export JGraphT directed graph
     * 
     * @param  sowGraph The System W graph
     * @return The JGraphT directed graph
     */
    public JGraphTDirectedGraph getJGraphTDirectedGraph(StructureOnWorldsGraph sowGraph) {
        JGraphTDirectedGraph result = new JGraphTDirectedGraph();

        for (World sourceWorld : sowGraph.getWorlds()) {
            // Vertices are keyed by the conjunction string. Every world becomes a vertex even
            // without edges, so isolated worlds still appear in the plot.
            if (!result.containsVertex(sourceWorld.toConjunctionString())) {    
                result.addVertex(sourceWorld.toConjunctionString());    
            }
            for (World targetWorld : sowGraph.childWorldsOf(sourceWorld)) {
                if (!result.containsVertex(targetWorld.toConjunctionString())) {    
                    result.addVertex(targetWorld.toConjunctionString());    
                }
                result.addEdge(
                    sourceWorld.toConjunctionString(), 
                    targetWorld.toConjunctionString()
                );
            }
        }
        return result;
    }

    
    //
    // query
    //

    /**
     * Evaluate conditional query using System W
     * 
     * @param query The conditional query
     * @return Does the knowledge base entail the query under System W?
     */
    public boolean evaluateQuery(IConditional query) {
        // A query (B|A) is verified by worlds satisfying A and B, and falsified by worlds
        // satisfying A and not B. Worlds where A is false play no part.
        Set<World> verifyingWorlds = getSatisfyingWorlds(query.getAntecedent().and(query.getConsequent()));
        Set<World> falsifyingWorlds = getSatisfyingWorlds(query.getAntecedent().and(query.getConsequent().neg()));

        return satisfiesInference(verifyingWorlds, falsifyingWorlds);
    }
    
    /**
     * Get satisfying worlds for the propositional formula
     * 
     * @param  propositionalFormula Function belongs to conditional
     * @return The set of satisfying worlds
     */
    private Set<World> getSatisfyingWorlds(PropositionalFormula propositionalFormula) {
        Set<World> result = new HashSet<World>();
        for (World world : worlds) {
            if (world.satisfies(propositionalFormula)) {
                result.add(world);
            }
        }
        return result;
    }

    /**
     * Check if the inference relation is satisfied
     * 
     * @param verifyingWorlds   The set of verifying worlds
     * @param falsifyingWorlds  The set of falsfying worlds
     * @return True if the inference relation is satisfied, otherwise false
     */
    public boolean satisfiesInference(Set<World> verifyingWorlds, Set<World>falsifyingWorlds) {

        Set<World> verifyingAndFalsifyingWorlds = new HashSet<>();
        verifyingAndFalsifyingWorlds.addAll(verifyingWorlds);
        verifyingAndFalsifyingWorlds.addAll(falsifyingWorlds);

        // The restricted graph keeps only edges between verifying and falsifying worlds. The
        // stored graph holds every comparable pair, so a preferred verifying world is always a
        // direct parent here, and checking direct parents suffices.
        StructureOnWorldsGraph queryGraph = getSOWGraphCloneForWorldSet(sowGraph, verifyingAndFalsifyingWorlds);
        for (World falsifyingWorld : falsifyingWorlds) {
            
            boolean preferredVerifyingWorldFound = false;
            for (World parentWorld: queryGraph.parentWorldsOf(falsifyingWorld)) {

                // find a more plausible verifying world
                if (verifyingWorlds.contains(parentWorld)) {
                    preferredVerifyingWorldFound = true;
                    break;
                }
            }

            // every falsifying world w_f needs a verifying world w_v with w_v < w_f
            if (!preferredVerifyingWorldFound) {
                // Returns on the first falsifying world that has no preferred verifying world.
                // With no falsifying worlds the loop never runs and the query is accepted.
                return false;
            }
        }

        return true;
    }

    //
    // relations / graph handling
    //   

    /**
     * Remove transitive relations
     * 
     * @param sowGraph StructureOnWorlds graph
     * @return Graph with transitive relations removed
     */
    public StructureOnWorldsGraph removeTransitiveRelations(StructureOnWorldsGraph sowGraph) {
        // The loops read the unchanged input while removing edges from the clone. Removing one
        // edge therefore never affects whether another edge is judged redundant.
        StructureOnWorldsGraph result = getSOWGraphClone(sowGraph);

        for (World world : sowGraph.getWorlds()) {
            for (World child : sowGraph.childWorldsOf(world)) {
                for (World parent : sowGraph.parentWorldsOf(child)) {
                    // The edge world->child is redundant when child has another parent that world
                    // reaches. Example: with a->b, b->c and a->c stored, a->c is removed because
                    // c's parent b is reachable from a.
                    if (!parent.equals(world) && isConnected(sowGraph, world, parent)) {
                        result.removeRelation(world,child);
                        break;
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Is world connected in SOWGraph?
     * 
     * @param sowGraph    The graph with SOW relations
     * @param sourceWorld The source world
     * @param world       The potential child world
     * @return is the second world a child (direct or indirect) of the tested world
     */
    public boolean isConnected(
        StructureOnWorldsGraph sowGraph,
        World sourceWorld,
        World world
    ) {
        // Walks upward through parents until sourceWorld is found. It ends only if the graph has
        // no cycles; graphs from buildRelations have none because the preference is strict.
        for (World parentWorld : sowGraph.parentWorldsOf(world)) {
            if (parentWorld.equals(sourceWorld)) {
                return true;
            }
            if (isConnected(sowGraph, sourceWorld, parentWorld)) {
                return true;
            }
        }

        return false;
    }
        
    /**
     * Add transitive relations
     * 
     * @param sowGraph StructureOnWorlds graph
     * @return A graph with transitive relations added
     */
    public StructureOnWorldsGraph addTransitiveRelations(StructureOnWorldsGraph sowGraph) {
        StructureOnWorldsGraph result = getSOWGraphClone(sowGraph);

        // Depth-first walk from each world, linking every descendant to the starting world. There
        // is no visited set, so a world reachable along several paths is expanded again. Repeated
        // addRelation calls do not change the count.
        Stack<World> stack = new Stack<>();

        for (World parentWorld : sowGraph.getWorlds()) {
            stack.push(parentWorld);

            while (!stack.isEmpty()) {
                World world = stack.pop();
                for (World child : sowGraph.childWorldsOf(world)) {
                    result.addRelation(parentWorld, child);
                    stack.push(child);
                }
            }
        }

        return result;
    }

    /**
     * Generate clone of SOWgraph to work with
     * 
     * @param sowGraph Structure on worlds graph
     * @return Clone of the StructureOnWorldsGraph
     */
    protected StructureOnWorldsGraph getSOWGraphClone(StructureOnWorldsGraph sowGraph) {
        // The clone covers this.worlds only, so worlds of the input graph outside that set are
        // dropped.
        return getSOWGraphCloneForWorldSet(sowGraph, this.worlds);
    }

    /**
     * Generate clone of SOWgraph to work with
     * 
     * @param sowGraph Structure on worlds graph
     * @param worlds   Subset of worlds
     * @return Clone of the StructureOnWorldsGraph for given subset
     */
    protected StructureOnWorldsGraph getSOWGraphCloneForWorldSet(StructureOnWorldsGraph sowGraph, Set<World> worlds) {
        StructureOnWorldsGraph result = new StructureOnWorldsGraph();

        for (World sourceWorld : sowGraph.getWorlds()) {
            // only transfer worlds from overall set to the graph
            if (!worlds.contains(sourceWorld)) {
                continue;
            }
            if (!result.containsWorld(sourceWorld)) {
                result.addWorld(sourceWorld);
            }

            for (World targetWorld : sowGraph.childWorldsOf(sourceWorld)) {
                // only transfer worlds from overall set to the graph
                if (!worlds.contains(targetWorld)) {
                    continue;
                }

                // addRelation needs both ends registered, which is why each world is added before
                // the relation.
                if (!result.containsWorld(targetWorld)) {
                    result.addWorld(targetWorld);
                }
                result.addRelation(sourceWorld, targetWorld);
            }
        }    
        return result;
    }
    


    /**
     * Building relations between worlds. This function checks
     * all possible relations between pairs of worlds.
     */
    public void buildRelations() {
		// Any graph from an earlier build or import is replaced.
		sowGraph = new StructureOnWorldsGraph();

        //
        // add initial worlds to graph
        //
        for (World world : worlds) {
			sowGraph.addWorld(world);
        }

        for (World world1 : worlds) {
            for (World world2 : worlds) {
                // Each unordered pair is visited twice, and this check skips the second visit once
                // a relation exists. A world compared with itself is never linked, because
                // falsifiedConditionalsAreSubsetOf returns false for equal worlds.
                if (sowGraph.containsRelation(world1, world2) 
                    || sowGraph.containsRelation(world2, world1)) {
                    continue;
                }
                // At most one of the two tests can succeed, since the proper-subset test is
                // asymmetric. Incomparable pairs get no relation.
                if (world1.falsifiedConditionalsAreSubsetOf(world2)) {
					sowGraph.addRelation(world1, world2);
                }
                if (world2.falsifiedConditionalsAreSubsetOf(world1)) {
					sowGraph.addRelation(world2, world1);
                }
            }                                                                   
        }
    }

    /**
     * Read relations from file; lines starting with '#' are
     * treated as comments.
     * 
     * @param  inFileStr     The filename for system W
     * @throws IOException   An error has occurred
     * @throws IllegalFormatException The input format is not recognized
     * @throws MissingWorldsException The Import file is missing worlds
     */
    public void readRelationsFromFile(String inFileStr) 
        throws IllegalFormatException, IOException, MissingWorldsException {

        StructureOnWorldsGraph result = new StructureOnWorldsGraph();

		// Bytes are decoded with the platform default charset.
		String allRelationsString = new String(Files.readAllBytes(Paths.get(inFileStr)));
		allRelationsString = allRelationsString.trim();

        // delete lines with comments (i.e. containing a # sign)
		allRelationsString = allRelationsString.replaceAll("#[^\\n]*\\n", "\n");

        // remove all newlines, CRs from input
        allRelationsString = allRelationsString.replace("\n", "").replace("\r", "");

        // remove all spaces from input
        allRelationsString = allRelationsString.replace(" ", "");

        // expect relations in set-like format
        if (!allRelationsString.startsWith("{")) {
            throw new IllegalFormatException();
        }
        if (!allRelationsString.endsWith("}")) {
            throw new IllegalFormatException();
        }
        allRelationsString = allRelationsString.substring(1, allRelationsString.length()-1);

        // Example: "{((a,!b)->(!a,b)),((a,b)->(a,!b))}" loses its braces and splits into
        // "((a,!b)->(!a,b)" and "(a,b)->(a,!b))". addRelationByString then removes the remaining
        // brackets. A world string itself never contains "),(".
        if (allRelationsString.contains("),(")) {
            for (String relationString : allRelationsString.split("\\),\\(")) {
                addRelationByString(result, relationString);
            }
        } else {
            addRelationByString(result, allRelationsString);
        }

        // do we have all worlds?
        if (!result.getWorlds().equals(worlds)) {
            throw new MissingWorldsException();
        }

        // relations in the import file might have been
        // provided without transitive relations, these
        // need to be added
        sowGraph = addTransitiveRelations(result);

    }

    /**
     * Add relation by string
     * 
     * @param sowGraph       The SOWGraph
     * @param relationString The string
     * @throws IllegalFormatException The format is wrong
     */
    private void addRelationByString(StructureOnWorldsGraph sowGraph, String relationString) throws IllegalFormatException {

        // remove () brackets
        relationString = relationString.replaceAll("\\(", "").replaceAll("\\)", "");

        // get the two associated worlds
        String[] worldString = relationString.split("->");

        // 
        // exactly two worlds expected
        //
        if (worldString.length != 2) {
            // "a->b->c" splits into three parts and is rejected here. "a->" yields one part,
            // because String.split drops trailing empty strings.
            throw new IllegalFormatException();     
        }

        // "->b" splits into "" and "b", so it passes the length check and is caught here.
        if (worldString[0].isEmpty() || worldString[1].isEmpty()) {
            throw new IllegalFormatException();
        }

        // read world and add them to graph, as necessary
        World world0 = getWorldFromString(worldString[0]);
        if (!sowGraph.containsWorld(world0)) {
            sowGraph.addWorld(world0);
        }
        World world1 = getWorldFromString(worldString[1]);
        if (!sowGraph.containsWorld(world1)) {
            sowGraph.addWorld(world1);
        }

        // add relationship
        sowGraph.addRelation(world0, world1);
    }

    /**
     * Get world from a string like 'x1,x2,x3,!x4,x5'
     * 
     * @param worldString The world string
     * @return The associated world
     */
    private World getWorldFromString(String worldString) {

        // Variables not named in the string stay false, and a leading '!' marks a false one. An
        // unknown name throws IncompatibleSignatureException, which is unchecked because the
        // throws clauses do not list it.
        String[] value = worldString.toString().split(",");
        Set<PropositionalVariable> positiveVariables = new HashSet<PropositionalVariable>();

        for (String variableString : value) {
            boolean isNegated;
            boolean satisfiesSignature = false;
            if (variableString.startsWith("!")) {
                isNegated = true;
                variableString = variableString.substring(1);
            } else {
                isNegated = false;
            }
            for (PropositionalVariable variable : signature.getVariables()) {
                if (variableString.equals(variable.toString())) {
                    satisfiesSignature = true;
                    if (!isNegated) {
                        positiveVariables.add(variable);
                    }
    
                    break;
                }
            }
            if (!satisfiesSignature) {
                throw new IncompatibleSignatureException();
            }
        }

        return new World(this.signature, positiveVariables, orderedPartitions);
    }

}
