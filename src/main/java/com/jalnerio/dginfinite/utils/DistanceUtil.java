/*
 * Formats a distance given in metres as text. Values under 1000 are cut to whole metres; larger
 * ones become kilometres with two decimals, for example "1500" becomes "1.50Km".
 */
package com.jalnerio.dginfinite.utils;

import java.text.DecimalFormat;

public class DistanceUtil {
	public static String getDistance(String distance) {
		float dis=Float.parseFloat(distance);
		if (dis<1000) {
			if (distance.contains(".")) {
				distance=distance.substring(0,distance.indexOf("."))+"m";
			}else{
				// Without a dot the float is printed, so "800" becomes "800.0m".
				distance = dis + "m";
			}
			
		}else if(dis>=1000){
			DecimalFormat dcmFmt = new DecimalFormat("0.00");
			distance = dcmFmt.format(dis/1000) + "Km";
		}
		return distance;
	}
}
