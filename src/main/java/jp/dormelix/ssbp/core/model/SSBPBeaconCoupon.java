/*
 * Serializable pair of a beacon coupon id and its creation Date; both stay null until set, and the
 * same Date object is stored and returned, so changing it changes this record.
 */
package jp.dormelix.ssbp.core.model;

import java.io.Serializable;
import java.util.Date;

public class SSBPBeaconCoupon implements Serializable{

	private static final long serialVersionUID = -3621044592748241738L;
	private String beaconCouponId;
	private Date createdDate;
	
	public String getBeaconCouponId() {
		return beaconCouponId;
	}
	
	public Date getCreatedDate() {
		return createdDate;
	}
	
	public void setBeaconCouponId(String beaconCouponId) {
		this.beaconCouponId = beaconCouponId;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
}
