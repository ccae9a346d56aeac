/*
 * Builds jparsec grammars that turn text into propositional variables, signatures, atoms,
 * formulas, conditionals and lists of named conditional knowledge bases. Each parse method builds
 * its grammar afresh and runs it over the tokens made by TOKENIZER, with whitespace and Java-style
 * line and block comments skipped by IGNORED. Small parsers compose into larger ones: formulas
 * into conditionals, conditionals into lists, and lists into the knowledge-base text. That text is
 * the keyword signature, a comma-separated variable list, the keyword conditionals, then one or
 * more name{...} blocks. All grammars share the static OPERATORS and TERMINALS token sets.
 */
package de.lorroza.wbs.text.parsing;

import de.lorroza.wbs.propositionalLogic.IncompatibleSignatureException;
import de.lorroza.wbs.propositionalLogic.PropositionalAtom;
import de.lorroza.wbs.propositionalLogic.PropositionalBottom;
import de.lorroza.wbs.propositionalLogic.PropositionalFormula;
import de.lorroza.wbs.propositionalLogic.PropositionalSignature;
import de.lorroza.wbs.propositionalLogic.PropositionalTop;
import de.lorroza.wbs.propositionalLogic.PropositionalVariable;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.Conditional;
import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jparsec.OperatorTable;
import org.jparsec.Parser;
import org.jparsec.Parsers;
import org.jparsec.Scanners;
import org.jparsec.Terminals;

public class ConditionalKnowledgeBaseParser {
	
	/**
	 * Top and Bottom are declared here with the punctuation, so top() and bottom() look them up
	 * through OPERATORS rather than as keywords.
	 */
	private static	Terminals 			 	OPERATORS	= Terminals.operators(",", ";", "!", "|", "(", ")", "{", "}", "Top", "Bottom");
	/**
	 * Identifiers are scanned as words, and signature and conditionals are reserved as keywords,
	 * so the identifier parser does not accept them as variable or atom names.
	 */
	private static	Terminals 			 	TERMINALS 	= OPERATORS.words(Scanners.IDENTIFIER).keywords("signature", "conditionals").build();
	private static 	Parser<String>		 	IDENTIFIER_PARSER = Terminals.Identifier.PARSER;
	/**
	 * Input must be split into tokens by this tokenizer before any grammar sees it: operators and
	 * keywords, integer literals, and identifiers.
	 */
	private static final Parser<?>			TOKENIZER = Parsers.or(TERMINALS.tokenizer(), Terminals.IntegerLiteral.TOKENIZER, Terminals.Identifier.TOKENIZER, Terminals.Identifier.TOKENIZER);
	private static final Parser<Void> 		IGNORED   = Parsers.or(Scanners.JAVA_LINE_COMMENT, Scanners.JAVA_BLOCK_COMMENT, Scanners.WHITESPACES).skipMany();
	
	
	private static Parser<String> top(){
		return OPERATORS.token("Top").retn("Top");
	}
	
	private static Parser<String> bottom(){
		return OPERATORS.token("Bottom").retn("Bottom");
	}
	
	private static Parser<String> signature(){
		return TERMINALS.token("signature").retn("signature");
	}
	
	private static Parser<String> conditionals(){
		return TERMINALS.token("conditionals").retn("conditionals");
	}
	
	private static Parser<String> comma(){
		return TERMINALS.token(",").retn("COMMA");
	}
	
	private static Parser<PropositionalVariable> variableParser(){
		return IDENTIFIER_PARSER.map(v -> new PropositionalVariable(v));
	}
	
	static PropositionalVariable parseVariable(String input) {
		Parser<PropositionalVariable> grammar = variableParser(); 
		return grammar.from(TOKENIZER,  IGNORED).parse(input);
	}
	
	private static Parser<PropositionalSignature> signatureParser(){
		// sepBy accepts zero variables, so an empty input yields a signature built from an empty
		// list, while "a, b" yields the variables a and b in that order.
		return variableParser().sepBy(comma()).map(l -> new PropositionalSignature(l));
	}
	
	static PropositionalSignature parseSignature(String input) {
		Parser<PropositionalSignature> grammar = signatureParser(); 
		return grammar.from(TOKENIZER,  IGNORED).parse(input);
	}

	private static Parser<PropositionalAtom> atomParser(){
		return IDENTIFIER_PARSER.map(a -> new PropositionalAtom(a));
	}
	
	public static PropositionalAtom parseAtom(String input) {
		Parser<PropositionalAtom> grammar = atomParser(); 
		return grammar.from(TOKENIZER,  IGNORED).parse(input);
	}
	
	private static Parser<PropositionalTop> topParser(){
		return top().map(s -> new PropositionalTop());
	}
	
	private static Parser<PropositionalBottom> bottomParser(){
		return bottom().map(s -> new PropositionalBottom());
	}
	
	private static Parser<?> term(String... names) {
        return OPERATORS.token(names);
    }

    private static <T> Parser<T> op(String name, T value) {
        return term(name).retn(value);
    }
	
	private static Parser<PropositionalFormula> formulaParser(){
		    
	   // The reference lets a parenthesised unit recurse into the full formula grammar before that
	   // grammar exists; ref.set must run before parsing, or the lazy parser has no target.
	   Parser.Reference<PropositionalFormula> ref = Parser.newReference();
	   Parser<PropositionalFormula> unit = ref.lazy().between(term("("), term(")"))
	        .or(atomParser()).or(topParser()).or(bottomParser());
	   // Precedence: ! (30) binds tighter than the conjunction , (20), which binds tighter than
	   // the disjunction ; (10), and both binary operators group to the left. For example,
	   // "!a,b;c" parses as ((!a) and b) or c.
	   Parser<PropositionalFormula> parser = new OperatorTable<PropositionalFormula>()
	        .infixl(op(",", (BiFunction<PropositionalFormula, PropositionalFormula, PropositionalFormula>)(PropositionalFormula a, PropositionalFormula b) -> {
					try {
						return a.and(b);
					} catch (IncompatibleSignatureException e) {
						e.printStackTrace();
					}
					return null;
				}), 20)
	        .infixl(op(";", (BiFunction<PropositionalFormula, PropositionalFormula, PropositionalFormula>)(PropositionalFormula a, PropositionalFormula b) -> {
				try {
					return a.or(b);
				} catch (IncompatibleSignatureException e) {
					e.printStackTrace();
				}
				return null;		 
			}), 10)
	        .prefix(op("!", (Function<PropositionalFormula, PropositionalFormula>)(PropositionalFormula a) -> {
				try {
					return a.neg();
				} catch (IncompatibleSignatureException e) {
					e.printStackTrace();
				}
				return null;			 
			}), 30)
	        .build(unit);
	   ref.set(parser);
	   return parser;
	}
	
	public static PropositionalFormula parseFormula(String input) {
		Parser<PropositionalFormula> grammar = formulaParser(); 
		return grammar.from(TOKENIZER,  IGNORED).parse(input);
	}
	
	private static Parser<Conditional> conditionalParser(){
		// A conditional is written "(A|B)". A is the first constructor argument and B the second.
		// A comma inside the parentheses is read as conjunction, so the comma that separates
		// conditionals in a list only comes after the closing parenthesis.
		return (Parsers.array(formulaParser().followedBy(term("|")), formulaParser())).between(term("("), term(")")).map(results -> {
			return new Conditional((PropositionalFormula) results[0], (PropositionalFormula) results[1]);
		});
	}
	
	public static Conditional parseConditional(String input) {
		Parser<Conditional> grammar = conditionalParser(); 
		return grammar.from(TOKENIZER,  IGNORED).parse(input);
	}
	
	private static Parser<List<Conditional>> conditionalListParser(){
		// Braces surround the comma-separated conditionals; "{}" gives an empty list.
		return conditionalParser().sepBy(comma()).between(term("{"), term("}"));
	}
	
	private static Parser<List<Conditional>> conditionalQueryListParser(){
		// Query lists are the same comma-separated conditionals without the surrounding braces.
		return conditionalParser().sepBy(comma());
	}
	
	public static List<Conditional> parseConditionalQueryList(String input) {
		Parser<List<Conditional>> grammar = conditionalQueryListParser(); 
		return grammar.from(TOKENIZER, IGNORED).parse(input);
	}
	
	/*
	 * signature 
	 * var1
	 * 
	 * conditionals
	 * kb1{
	 * 	(_|_),
	 * 	(top|a1),
	 * 	(top|a2)
	 * }
	 * kb2{
	 * 	(_|_),
	 * 	(top|a1),
	 * 	(top|a2)
	 * }
	 */
	
	private static Parser<List<ConditionalKnowledgeBase>> conditionalKnowledgeBaseParser(){
		// results[0] is the signature keyword, results[1] the variable list, and results[2] the
		// name/list pairs. many1 requires at least one named block. Every knowledge base built
		// here receives the same signature object.
		return Parsers.array(signature(),
							signatureParser().followedBy(conditionals()),
							Parsers.array(IDENTIFIER_PARSER, conditionalListParser()).many1()
							).map(results -> {
								try {
									PropositionalSignature signature = (PropositionalSignature) results[1];
									
									@SuppressWarnings("unchecked")
									List<Object[]> kbList = (List<Object[]>) results[2];
									
									ArrayList<ConditionalKnowledgeBase> kbs = new ArrayList<ConditionalKnowledgeBase>();
									
									for (Object[] pair: kbList) {
										kbs.add(new ConditionalKnowledgeBase(signature, 
												(String) pair[0], 
												(ArrayList<Conditional>) pair[1]));
									}
									return kbs;
								} catch (IncompatibleSignatureException e) {
									// A signature mismatch fails the whole parse.
									throw e;
								}
							});
	}
	
	public static List<ConditionalKnowledgeBase> parseConditionalKnowledgeBase(String input){
		Parser<List<ConditionalKnowledgeBase>> grammar = conditionalKnowledgeBaseParser();
		return grammar.from(TOKENIZER, IGNORED).parse(input);
	}
}
