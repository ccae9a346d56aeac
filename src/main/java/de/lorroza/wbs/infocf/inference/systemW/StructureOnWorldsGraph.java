package de.lorroza.wbs.infocf.inference.systemW;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class represents a graph for storing the relations of a System W structure on worlds.
 */
public class StructureOnWorldsGraph {

    //
    // internal structures
    //
    
    /**
     * The child worlds of each world
     */
    private Map<World, Set<World>> childWorlds = new HashMap<>();

    /**
     * The parent worlds of each world
     */
    private Map<World, Set<World>> parentWorlds = new HashMap<>();

    /**
     * The number of relations stored in this graph
     */
    private int numRelations = 0;


    //    
    // constructors
    //

    /**
     * Create a structure graph
     */
    public StructureOnWorldsGraph() {
    }


    //    
    // methods
    //

    /**
     * Add world to the graph
     * 
     * @param world The world
     */
    public void addWorld(World world) {
        // Both maps get a key for every world added here, each with a non-null, possibly empty
        // set. addRelation depends on this.
        childWorlds.putIfAbsent(world, new HashSet<>());
        parentWorlds.putIfAbsent(world, new HashSet<>());
    }

    /**
     * Remove world from the graph, including all connections
     * 
     * @param world The world
     */
    public void removeWorld(World world) {
        // Its relations go first, so that the count of relations stays right.
        childWorldsOf(world).forEach(child -> removeRelation(world, child));
        parentWorldsOf(world).forEach(parent -> removeRelation(parent, world));
        // The world is dropped from every other world's sets before its own entry is removed, so
        // no remaining set refers to it.
        childWorlds.values().stream().forEach(e -> e.remove(world));
        childWorlds.remove(world);
        parentWorlds.values().stream().forEach(e -> e.remove(world));
        parentWorlds.remove(world);
    }

    /**
     * Add relation to the graph
     * 
     * @param parentWorld The parent world
     * @param childWorld  The child world
     */
    public void addRelation(World parentWorld, World childWorld) {
        // Both worlds must have been added with addWorld first. Otherwise get returns null and the
        // contains call below throws NullPointerException.
        Set<World> childSet = childWorlds.get(parentWorld);
        Set<World> parentSet = parentWorlds.get(childWorld);
        boolean done = false;

        //
        // count only newly introduced relationship
        //
        if (!childSet.contains(childWorld)) {
            childSet.add(childWorld);
            done = true;
        }
        if (!parentSet.contains(parentWorld)) {
            parentSet.add(parentWorld);
            done = true;
        }

        // The two maps mirror each other, so both branches normally fire together. A repeated call
        // changes neither map and leaves the count unchanged.
        if (done) {
            numRelations++;
        }

    }

    /**
     * Remove relation from the graph
     * 
     * @param parentWorld The parent world
     * @param childWorld  The child world
     */
    public void removeRelation(World parentWorld, World childWorld) {
        Set<World> childSet = childWorlds.get(parentWorld);
        Set<World> parentSet = parentWorlds.get(childWorld);
        boolean done = false;

        //
        // count only actually existing relationship
        //
        if (childSet != null && childSet.remove(childWorld)) {
            done = true;
        }
        // A null set means the world was never added. Removing a relation that does not exist
        // leaves the count unchanged.
        if (parentSet != null && parentSet.remove(parentWorld)) {
            done = true;
        }

        if (done) {
            numRelations--;
        }

    }

    /**
     * Get set of known child worlds
     * 
     * @param world The world
     * @return Set of known child worlds
     */
    public Set<World> childWorldsOf(World world) {
        Set<World> result;

        try {
            // Returns a fresh copy, so callers may change the graph while iterating over the
            // result. For a world not in the graph, get returns null and the catch turns that into
            // an empty set.
            result = childWorlds.get(world).stream().collect(Collectors.toSet());
        }
        catch(NullPointerException e) {
            result = new HashSet<>();
        }

        return result;
    }

    /**
     * Get set of known parent worlds
     * 
     * @param world The world
     * @return Set of known parent worlds
     */
    public Set<World> parentWorldsOf(World world) {
        Set<World> result;

        try {
            // Same as childWorldsOf: a fresh copy, and an empty set for a world not in the graph.
            result = parentWorlds.get(world).stream().collect(Collectors.toSet());
        }
        catch(NullPointerException e) {
            result = new HashSet<>();
        }

        return result;
    }

    /**
     * Get set of worlds in this graph
     * 
     * @return Set of worlds
     */
    public Set<World> getWorlds() {
        // This is the live key set, not a copy. Worlds added or removed later show up in it, and
        // it covers only the childWorlds map.
        return childWorlds.keySet();
    }

    /**
     * Check if graph contains the given world
     * 
     * @param  world   The world
     * @return Does graph contain the world?
     */
    public boolean containsWorld(World world) {
        return childWorlds.containsKey(world);
    }    
    
    /**
     * Check if graph contains the given relation
     * 
     * @param  parentWorld  The parent
     * @param  childWorld   The child
     * 
     * @return Does graph contain relation?
     */
    public boolean containsRelation(World parentWorld, World childWorld) {
        // Unlike childWorldsOf, this throws NullPointerException when parentWorld was never added.
        return childWorlds.get(parentWorld).contains(childWorld);
    }    

    /**
     * Get number of relations 
     * 
     * @return Number of relations
     */
    public int getNumRelations() {
        return numRelations;
    }


    //    
    // methods (Object)
    //

    /**
     * Prepare string representation of Structure on worlds
     * graph in system W format
     */
    @Override
    public String toString() {
        String result = "{ ";
        boolean isFirst = true;
        // Output follows HashMap iteration order and is not sorted. Worlds without children add
        // nothing, so an empty graph prints as "{  }".
        for (World sourceWorld : getWorlds()) {
            for (World world : childWorldsOf(sourceWorld)) {
                if (!isFirst) {
                    result += ", ";
                }
                result += String.format("(%s -> %s)", sourceWorld.toConjunctionString(), world.toConjunctionString());

                isFirst = false;
            }
        }
        result += " }";

        return result;
    }

    /**
     * Prepare formatted string representation of Structure on worlds
     * graph in system W format
     */
    public String toFormattedString() {
        String result = "{\n";
        boolean isFirst = true;
        for (World sourceWorld : getWorlds()) {
            for (World world : childWorldsOf(sourceWorld)) {
                if (!isFirst) {
                    result += ",\n";
                }
                // Same pairs as toString, one per line. This is the body that
                // SystemW.readRelationsFromFile parses back.
                result += String.format("( %s -> %s )", sourceWorld.toConjunctionString(), world.toConjunctionString());

                isFirst = false;
            }
        }
        result += "\n}";

        return result;
    }


}
