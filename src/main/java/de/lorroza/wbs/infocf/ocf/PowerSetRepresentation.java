/*
 * Builds one PSRTerm per conditional of a knowledge base, numbered from 1 in list order, and emits
 * them as Prolog facts. The facts are either returned as text or asserted into a SICStus session,
 * and can later be retracted there.
 */
package de.lorroza.wbs.infocf.ocf;

import de.lorroza.wbs.propositionalLogic.conditionalLogic.ConditionalKnowledgeBase;

import java.io.Serializable;
import java.util.ArrayList;

import se.melnenex.jasper.SICStus;
import se.melnenex.jasper.SPException;

public class PowerSetRepresentation implements Serializable {
	final ConditionalKnowledgeBase kb;
	final ArrayList<PSRTerm> psrTerms;
	

	public PowerSetRepresentation(ConditionalKnowledgeBase kb) {
		this.kb = kb;
		this.psrTerms = new ArrayList<PSRTerm>(kb.getConditionals().size());
		for (int i = 1; i <= kb.getConditionals().size(); ++i) {
			this.psrTerms.add(new PSRTerm(kb,i));
		}
	}
	
	public String toPrologString() {
		StringBuilder result = new StringBuilder();
		for (PSRTerm term : this.psrTerms) {
			result.append(term.toPrologString());
			result.append(".\n");
		}
		return result.toString();
	}

	
	public void loadPSRintoSicstus(final SICStus sp) throws SPException {
		for (PSRTerm term : this.psrTerms) {
			// asserta adds each fact at the front of the database, so later terms end up before
			// earlier ones.
			sp.queryCutFail("asserta("+term.toPrologString()+").",null);
		}
	}
	
	public void retractPSRfromSicstus(final SICStus sp) throws SPException 
	{
		// Removes every ccrI fact with three arguments, including ones this object did not assert.
		sp.queryCutFail("retractall(ccrI(_,_,_)).",null);
	}


}
