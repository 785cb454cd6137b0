/*
 * Callbacks that report a finished or a failed request, with its result and tag.
 */
package com.obrinia.gtrack;

interface ConnectionListener {
	public void connectionFinish(String input,String tag);
	public void connectionFail(String input,String tag);
}
