/*
 * One-method callback that passes a single int index to the implementer.
 */
package com.valdavex.interfaces;

public interface FragmentInterface {
	public void operation(int index);
}
