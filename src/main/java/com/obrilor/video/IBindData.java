/*
 * Callback that delivers a result object tagged with its request code.
 */
package com.obrilor.video;

public interface IBindData {
	public void bindData(int requestCode, Object obj);
}
