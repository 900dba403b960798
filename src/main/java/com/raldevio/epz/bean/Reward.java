/*
 * Holds one bonus-account record: total and remaining bonus, record time, user phone, operation,
 * record type, and delete and register flags. RewardList.parse fills one instance per element of
 * its rewardlist array, reading phone from key phoneNum and type from key recordType.
 */
package com.raldevio.epz.bean;

public class Reward extends Entity{

	/**
	 * Money amounts are whole ints, so totalMoney and leftMoney can hold no fractional part.
	 */
	public int totalMoney;//总奖金 
	public int leftMoney;//剩余奖金 
	public String recordTime;//时间
	public String phone;//用户
	public String operation; //操作
	/**
	 * Both flags are kept as ints converted from the JSON strings, not as booleans.
	 */
	public int isDelete; //是否删除款项
	public int isRegister;//是否注册
	public String loginUid;//注册号码
	public String type;//(款项类型)
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(int totalMoney) {
		this.totalMoney = totalMoney;
	}
	public int getLeftMoney() {
		return leftMoney;
	}
	public void setLeftMoney(int leftMoney) {
		this.leftMoney = leftMoney;
	}
	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public int getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
	public int getIsRegister() {
		return isRegister;
	}
	public void setIsRegister(int isRegister) {
		this.isRegister = isRegister;
	}
	public String getLoginUid() {
		return loginUid;
	}
	public void setLoginUid(String loginUid) {
		this.loginUid = loginUid;
	}
 
	
}
