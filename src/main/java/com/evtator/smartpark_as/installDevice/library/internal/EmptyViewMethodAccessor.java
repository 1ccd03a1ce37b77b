/*
 * Declares two ways to set the view shown when a list is empty: a public setter and an internal
 * one.
 */
package com.evtator.smartpark_as.installDevice.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public void setEmptyView(View newEmptyView);
	public void setEmptyViewInternal(View newEmptyView);
}
