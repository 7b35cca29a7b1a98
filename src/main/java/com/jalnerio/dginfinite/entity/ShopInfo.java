/*
 * Describes one shop as a mutable bean that Java serialization can write and that xUtils' database
 * layer can store, with id marked as the key. Most values, including distance, rate and the
 * coordinates, are kept as strings, so callers parse them before use. The delivery charges are
 * nullable Doubles. toString lists most fields for logging but leaves out hasinvoice and both
 * image fields.
 */
package com.jalnerio.dginfinite.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class ShopInfo implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable across rebuilds; changing it makes objects
	 * written before unreadable.
	 */
	private static final long serialVersionUID = 3159094960349733609L;
	
	/**
	 * xUtils uses this annotation to pick the table's key column, so id identifies the stored row.
	 */
	@Id
	private int id;
	
	/**
	 * Public field with no accessors, so it is read and written directly; it does appear in
	 * toString.
	 */
	public boolean isMore;
	private String truename;
	private String distance;
	private String commentCount;
	private String promotionInfo;
	private String promotionDetailInfo;
	private String mobile;				//商户电话
	private String logoUrl;
	private String rate;
	private String businessType;		//所属分类
	private String address;				//商户地址
	/**
	 * Longitude and latitude are kept as text. Parse them, for example with Double.parseDouble,
	 * before any distance math; that call throws on null or non-numeric text.
	 */
	private String lon;
	private String lat;
	private String isSpread;
	private boolean hasTakeOut;
	private String businessname;
	/**
	 * Primitive int, so it is 0 when nothing sets it.
	 */
	private int average_send_time;
	private int collectstatus;
	private int collect_oid;
	/**
	 * Both charges are boxed, so null means not set; unboxing a null throws NullPointerException.
	 */
	private Double send_money;			//配送费
	private Double free_over_money;		//订单满多少免配送费
	private String groupbuyurl;         //团购URL
	private boolean hasinvoice;

	public boolean getHasinvoice() {
		return hasinvoice;
	}

	public void setHasinvoice(boolean hasinvoice) {
		this.hasinvoice = hasinvoice;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getPromotionInfo() {
		return promotionInfo;
	}

	public void setPromotionInfo(String promotionInfo) {
		this.promotionInfo = promotionInfo;
	}

	public String getPromotionDetailInfo() {
		return promotionDetailInfo;
	}

	public void setPromotionDetailInfo(String promotionDetailInfo) {
		this.promotionDetailInfo = promotionDetailInfo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getIsSpread() {
		return isSpread;
	}

	public void setIsSpread(String isSpread) {
		this.isSpread = isSpread;
	}

	public boolean isHasTakeOut() {
		return hasTakeOut;
	}

	public void setHasTakeOut(boolean hasTakeOut) {
		this.hasTakeOut = hasTakeOut;
	}

	public String getBusinessname() {
		return businessname;
	}

	public void setBusinessname(String businessname) {
		this.businessname = businessname;
	}

	public int getAverage_send_time() {
		return average_send_time;
	}

	public void setAverage_send_time(int average_send_time) {
		this.average_send_time = average_send_time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCollectstatus() {
		return collectstatus;
	}

	public void setCollectstatus(int collectstatus) {
		this.collectstatus = collectstatus;
	}

	public int getCollect_oid() {
		return collect_oid;
	}

	public void setCollect_oid(int collect_oid) {
		this.collect_oid = collect_oid;
	}

	public Double getSend_money() {
		return send_money;
	}

	public void setSend_money(Double send_money) {
		this.send_money = send_money;
	}

	public Double getFree_over_money() {
		return free_over_money;
	}

	public void setFree_over_money(Double free_over_money) {
		this.free_over_money = free_over_money;
	}

	public String getGroupbuyurl() {
		return groupbuyurl;
	}

	public void setGroupbuyurl(String groupbuyurl) {
		this.groupbuyurl = groupbuyurl;
	}

	@Override
	public String toString() {
		// String concatenation turns any null field into the text "null" instead of throwing, so
		// this works on a partly filled object.
		return "ShopInfo [id=" + id + ", isMore=" + isMore  + ", truename=" + truename
				+ ", distance=" + distance + ", commentCount=" + commentCount
				+ ", promotionInfo=" + promotionInfo
				+ ", promotionDetailInfo=" + promotionDetailInfo + ", mobile="
				+ mobile + ", logoUrl=" + logoUrl + ", rate=" + rate
				+ ", businessType=" + businessType + ", address=" + address
				+ ", lon=" + lon + ", lat=" + lat + ", isSpread=" + isSpread
				+ ", hasTakeOut=" + hasTakeOut + ", businessname="
				+ businessname + ", average_send_time=" + average_send_time
				+ ", collectstatus=" + collectstatus + ", collect_oid="
				+ collect_oid + ", send_money=" + send_money
				+ ", free_over_money=" + free_over_money + ", groupbuyurl="
				+ groupbuyurl + "]";
	}

	/**
	 * Declared after toString and not included in it. This single string is separate from
	 * businessImages below, and nothing in this class converts between the two.
	 */
	private String businessimages;

	public String getBusinessimages() {
		return businessimages;
	}

	public void setBusinessimages(String businessimages) {
		this.businessimages = businessimages;
	}

	/**
	 * Differs from businessimages only in case. The array is stored and returned by reference, so
	 * callers share it.
	 */
	private String[] businessImages;
	public String[] getBusinessImages() {
		return businessImages;
	}

	public void setBusinessImages(String[] businessImages) {
		this.businessImages = businessImages;
	}

}
