/*
 * Lets a caller ask a view whether a pull down or a pull up may start now.
 */
package com.fenberix.woyaopao.view;

public interface Pullable {

	
	public boolean canPullDown();

	public boolean canPullUp();
}
