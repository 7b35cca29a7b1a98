/*
 * Splits month-grouped transaction lists into income-only and expense-only lists that line up
 * index for index with the input. Each call builds a new result, stores it in the matching static
 * field and returns it. The static per-month fields keep only the last inner list built.
 */
package com.jalnerio.dginfinite.model;

import com.jalnerio.dginfinite.entity.UserAllComeEntity;

import java.util.ArrayList;
import java.util.List;

public class IphoneExpandableListActivityHandle {

	// 交易记录List  
	public  static List<UserAllComeEntity> userallComeEntityListIn = null;

	public static List<List<UserAllComeEntity>> billallmonthlistsIn = null;

	// 交易记录List  
	public static List<UserAllComeEntity> userallComeEntityListOut = null;

	public static List<List<UserAllComeEntity>> billallmonthlistsOut = null;

	public static List<List<UserAllComeEntity>> getIn(
			List<List<UserAllComeEntity>> billallmonthlists) {
		// The result has one entry per input month, so a null input gives an empty list. For
		// example, months [[in,out],[],[out]] give [[in],null,[]].
		billallmonthlistsIn = new ArrayList<List<UserAllComeEntity>>();
		if (billallmonthlists != null) {
			for (List<UserAllComeEntity> billallmonthlist : billallmonthlists) {
				if (billallmonthlist != null && billallmonthlist.size() != 0) {
					userallComeEntityListIn = new ArrayList<UserAllComeEntity>();
					for (UserAllComeEntity entity : billallmonthlist) {
						// The match is an exact, case-sensitive string comparison against "in".
						if (entity.getInOrOut().equals("in")) {
							userallComeEntityListIn.add(entity);
						}
					}
					billallmonthlistsIn.add(userallComeEntityListIn);
				} else {
					billallmonthlistsIn.add(null);
				}
			}
		}
		return billallmonthlistsIn;
	}

	public static List<List<UserAllComeEntity>> getOut(
			List<List<UserAllComeEntity>> billallmonthlists) {
		billallmonthlistsOut = new ArrayList<List<UserAllComeEntity>>();
		if (billallmonthlists != null) {
			for (List<UserAllComeEntity> billallmonthlist : billallmonthlists) {
				if (billallmonthlist != null && billallmonthlist.size() != 0) {
					userallComeEntityListOut = new ArrayList<UserAllComeEntity>();
					for (UserAllComeEntity entity : billallmonthlist) {
						// The same positional rule as getIn applies, here keeping only entities
						// whose type equals "out".
						if (entity.getInOrOut().equals("out")) {
							userallComeEntityListOut.add(entity);
						}
					}
					billallmonthlistsOut.add(userallComeEntityListOut);
				} else {
					billallmonthlistsOut.add(null);
				}
			}
		}
		return billallmonthlistsOut;
	}
}
