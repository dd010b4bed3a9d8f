/*
 * Result callback whose success and fail both receive a value of type T.
 */
package com.jh.market.task;

public interface ICallBack<T> {
	public void success(T re) ;
	public void fail(T re) ;

}
