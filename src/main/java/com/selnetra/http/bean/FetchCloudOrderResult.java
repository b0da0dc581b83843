/*
 * Serializable data holder for a cloud order fetch reply, carrying a result code, a message, a
 * list of CloudOrder entries and a last order id, each stored and returned by plain setters and
 * getters.
 */
package com.selnetra.http.bean;

import java.io.Serializable;
import java.util.List;

public class FetchCloudOrderResult implements Serializable {

	public static final long serialVersionUID = 1399L;

	private int result;
	private String msg;
	/**
	 * Null until setOrderList runs; the getter returns the stored reference itself.
	 */
	private List<CloudOrder> orderList;
	private int lastOrderId;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<CloudOrder> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<CloudOrder> orderList) {
		this.orderList = orderList;
	}

	public int getLastOrderId() {
		return lastOrderId;
	}

	public void setLastOrderId(int lastOrderId) {
		this.lastOrderId = lastOrderId;
	}

	@Override
	public String toString() {
		return "FetchCloudOrderResult{" +
				"result=" + result +
				", msg='" + msg + '\'' +
				", orderList=" + orderList +
				", lastOrderId=" + lastOrderId +
				'}';
	}

}
