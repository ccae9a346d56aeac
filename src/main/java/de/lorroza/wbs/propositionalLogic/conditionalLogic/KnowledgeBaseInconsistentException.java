package de.lorroza.wbs.propositionalLogic.conditionalLogic;

/**
 * Class for KnowledgeBaseInconsistentException which is thrown, whenever a knowledge base is inconsistent.
 *
 */
public class KnowledgeBaseInconsistentException extends RuntimeException { }
