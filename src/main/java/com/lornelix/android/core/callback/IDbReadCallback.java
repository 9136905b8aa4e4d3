package com.lornelix.android.core.callback;

import java.util.ArrayList;

/**
 * Receives the rows read from the database.
 */
public interface IDbReadCallback<T> {
	/**
	 * SmartBaseActivity passes a new list, which the receiver may keep or change.
	 */
	void callback(ArrayList<T> resultList);
}
