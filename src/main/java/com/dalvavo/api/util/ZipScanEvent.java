/*
 * Event handed to zip scan listeners, carrying only its source object.
 */
package com.dalvavo.api.util;

import java.util.EventObject;

public class ZipScanEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ZipScanEvent(Object source) {
		super(source);
	}

}
