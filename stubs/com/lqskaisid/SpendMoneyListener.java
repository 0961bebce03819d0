package com.lqskaisid;

/**
 * Stand-in for the wallet SDK's spending callback.
 */
public interface SpendMoneyListener {
	void spendMoneySuccess(long accountMoney);

	void spendMoneyFailed(String message);
}
