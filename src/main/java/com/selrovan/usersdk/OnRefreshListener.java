/*
 * A single argument-free callback, onRefresh, that tells implementers a refresh has happened.
 */
package com.selrovan.usersdk;

public interface OnRefreshListener {

	void onRefresh();
}
