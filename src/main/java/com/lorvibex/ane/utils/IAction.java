/*
 * Callback that takes one value and returns nothing.
 */
package com.lorvibex.ane.utils;

public interface IAction<T> {
	void invoke(T value);
}
