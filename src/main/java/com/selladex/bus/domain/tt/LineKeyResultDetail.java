/*
 * Serializable holder for a list of TTPOI entries, reachable both through the public field and
 * through its getter and setter.
 */
package com.selladex.bus.domain.tt;

import java.io.Serializable;
import java.util.List;

public class LineKeyResultDetail implements Serializable {

	public List<TTPOI> pois;

	public List<TTPOI> getPois() {
		return pois;
	}

	public void setPois(List<TTPOI> pois) {
		this.pois = pois;
	}

}
