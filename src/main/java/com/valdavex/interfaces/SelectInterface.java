/*
 * One-method callback taking an int index together with a String item.
 */
package com.valdavex.interfaces;

public interface SelectInterface {
	public void select(int index, String item);
}
