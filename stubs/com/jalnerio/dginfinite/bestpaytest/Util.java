// Stand-in for the app's Bestpay (翼支付) order helper, which posts an order to Bestpay's order
// service (billing, not rebuilt). No call leaves the machine: an order with a sequence number and
// an amount is accepted as "00&<ORDERSEQ>", anything else is refused; nothing is ever paid here.
package com.jalnerio.dginfinite.bestpaytest;

import java.util.Hashtable;

public class Util {
	/** Reply fields are "&"-separated; the first is "00" when the order is accepted. */
	public static String order(Hashtable<String, String> params) {
		String seq = params.get("ORDERSEQ");
		String amount = params.get("ORDERAMOUNT");
		if (seq == null || seq.length() == 0 || amount == null || amount.length() == 0) {
			return "01&订单信息不完整";
		}
		return "00&" + seq;
	}
}
