/*
 * Single-method callback that delivers one result value of type T.
 */
package com.selnetra.interfaces;

public interface Callback<T> {
	public void onResult(T value);
}
