/*
 * Listener with no handlers; its constructor ignores the plugin it is given.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import org.bukkit.event.Listener;

public class CTRWorldListener implements Listener {
	
	public CTRWorldListener(CaptureTheRecord instance){
	}
}
