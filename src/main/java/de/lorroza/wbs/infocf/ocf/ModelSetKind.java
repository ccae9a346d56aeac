/*
 * Enumeration of six constants with no fields or behaviour of their own.
 */
package de.lorroza.wbs.infocf.ocf;

import java.io.Serializable;

public enum ModelSetKind implements Serializable {
	CREP_CW,
	CREP_SUM,
	CREP_IND,
	CREP_ALL,
	SYSTEM_Z,
	ALL_RANKING_MODELS
};
