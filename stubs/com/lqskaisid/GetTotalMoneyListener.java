package com.lqskaisid;

/**
 * Stand-in for the wallet SDK's balance callback.
 */
public interface GetTotalMoneyListener {
	void getTotalMoneySuccessed(String accountName, long accountMoney);

	void getTotalMoneyFailed(String message);
}
