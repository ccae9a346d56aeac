/*
 * Writes a collection of knowledge bases as text in the layout that ConditionalKnowledgeBaseParser
 * reads: the signature section, then each base's name with its conditionals in braces, separated
 * by commas. Only the first base's signature is written for the whole file.
 */
package de.lorroza.wbs.text.writing;

import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

public class ConditionalKnowledgeBaseWriting {

	/*
	 * signature
	 * var1, var2, ...
	 * 
	 * conditionals
	 * kb1{
	 * (_|_),
	 * (a1|a2),
	 * ...
	 * }
	 * 
	 */
	
	public static void writeKBCollectionToFile(Collection<ConditionalKnowledgeBase> kbs, File file) {
		StringBuilder result = new StringBuilder();
		result.append("signature\n");
		// The collection must not be empty; with no elements, next() throws
		// NoSuchElementException.
		result.append(kbs.iterator().next().getSignature().toString()+"\n\n");
		result.append("conditionals\n");
		
		
		for (ConditionalKnowledgeBase kb:kbs) {
			result.append(kb.getName()+"{\n");
			// This records the length just after the opening brace, so the trailing comma is
			// removed only when at least one conditional was appended. For example, "(a|b),\n"
			// becomes "(a|b)\n", while an empty base stays "name{\n}".
			int conditionalsStart = result.length();
			for (Conditional c:kb.getConditionals()) {
				result.append(c.toParsabelString() + ",\n");
			}
			if (result.length() > conditionalsStart) {
				result.deleteCharAt(result.lastIndexOf(",")); //delete last comma sign
			}
			result.append("}\n");
		}
		
		try (FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);){
			// getBytes() with no argument encodes with the platform default charset.
			byte[] bytes = result.toString().getBytes();
			bos.write(bytes);
			bos.close();
			fos.close();
		} catch (IOException e) {
			// A write failure becomes unchecked, so the caller does not go on as if it was written.
			throw new IllegalStateException(e);
		}	
	}
}
