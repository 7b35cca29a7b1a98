/*
 * Serializable wrapper around a list of TTRealtimeLineDetail entries, with a fixed
 * serialVersionUID so that changing the class does not change its serialization id.
 */
package com.selladex.bus.domain.tt;

import java.io.Serializable;
import java.util.List;

public class TTRealtimeLineInfo implements Serializable {

	private static final long serialVersionUID = -7546376760201352490L;
	private List<TTRealtimeLineDetail> detail;

	public List<TTRealtimeLineDetail> getDetail() {
		return detail;
	}

	public void setDetail(List<TTRealtimeLineDetail> detail) {
		this.detail = detail;
	}

}
