/*
 * Callback that takes two values and returns nothing.
 */
package com.lorvibex.ane.utils;

public interface IAction2<T1, T2> {
	void invoke(T1 first, T2 second);
}
