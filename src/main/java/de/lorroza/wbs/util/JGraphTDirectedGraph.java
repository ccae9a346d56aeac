/*
 * A directed graph with String vertices, extended with neighbour lookups and PNG rendering.
 * childVerticesOf and parentVerticesOf walk a vertex's outgoing or incoming edges and collect the
 * vertex at the other end. plot and toBase64String run the same pipeline: wrap the graph in a
 * JGraphX adapter, hide edge labels, lay it out hierarchically from top to bottom, and render it.
 * plot writes the result to a PNG file, while toBase64String returns the PNG bytes as a Base64
 * string. Both render the vertices and edges present when they are called.
 */
package de.lorroza.wbs.util;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.util.mxConstants;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;

import org.jgrapht.ext.JGraphXAdapter;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

public class JGraphTDirectedGraph extends DefaultDirectedGraph<String,DefaultEdge> {

	public JGraphTDirectedGraph() {
		// Passing DefaultEdge.class lets the graph create its own edge objects when
		// addEdge(source, target) is called.
		super(DefaultEdge.class);
	}

	/**
	 * The order follows outgoingEdgesOf, and JGraphT throws IllegalArgumentException if the vertex
	 * is not in the graph; a self-loop puts the vertex into its own result.
	 */
	public ArrayList<String> childVerticesOf(String vertex) {
		ArrayList<String> result = new ArrayList<String>();
		for (DefaultEdge e : this.outgoingEdgesOf(vertex)) {
			result.add(this.getEdgeTarget(e));
		}
		return result;
	}

	public ArrayList<String> parentVerticesOf(String vertex) {
		ArrayList<String> result = new ArrayList<String>();
		for (DefaultEdge e : this.incomingEdgesOf(vertex)) {
			result.add(this.getEdgeSource(e));
		}
		return result;
	}
	
	public void plot(String imgFileStr) throws IOException {
		File imgFile = new File(imgFileStr);
		// If the file already exists, createNewFile returns false and ImageIO.write below
		// overwrites it anyway.
		imgFile.createNewFile();
		JGraphXAdapter<String, DefaultEdge> graphAdapter =
				new JGraphXAdapter<String, DefaultEdge>(this);
		// Without this, each edge would be drawn with the DefaultEdge toString text as its label.
		graphAdapter.getStylesheet().getDefaultEdgeStyle().put(
				mxConstants.STYLE_NOLABEL, "1");
		mxHierarchicalLayout layout = new mxHierarchicalLayout(graphAdapter);
		// SOUTH puts source vertices at the top, with edges flowing downward.
		layout.setOrientation(SwingConstants.SOUTH);
		layout.execute(graphAdapter.getDefaultParent());
		// The null cells argument renders the whole graph, at scale 2, on white, antialiased and
		// unclipped.
		BufferedImage image = mxCellRenderer.createBufferedImage(graphAdapter, null, 2, Color.WHITE, true, null);
	    ImageIO.write(image, "PNG", imgFile);
	}
	
	public String toBase64String() throws IOException {
		JGraphXAdapter<String, DefaultEdge> graphAdapter =
				new JGraphXAdapter<String, DefaultEdge>(this);
		graphAdapter.getStylesheet().getDefaultEdgeStyle().put(
				mxConstants.STYLE_NOLABEL, "1");
		mxHierarchicalLayout layout = new mxHierarchicalLayout(graphAdapter);
		layout.setOrientation(SwingConstants.SOUTH);
		layout.execute(graphAdapter.getDefaultParent());
		BufferedImage image = mxCellRenderer.createBufferedImage(graphAdapter, null, 2, Color.WHITE, true, null);
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    ImageIO.write(image, "PNG", bos);
	    byte [] imageBytes = bos.toByteArray();

	    Base64.Encoder encoder = Base64.getEncoder();
	    String imageString = encoder.encodeToString(imageBytes);
	    bos.close();
		
	    return imageString;
	}

}
