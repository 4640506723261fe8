/*
 * Empty marker interface; it declares no methods.
 */
package com.obrilor.video;

public interface IPageList {
}
