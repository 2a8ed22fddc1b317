/*
 * Plain holder of a trial counter's maximum, current value and exceeded flag, with no error
 * fields.
 */
package com.norneno.nimbussdk.net.response;

public class FeatureTrialsResponse {

	public int max;
	public int value;
	public boolean exceeded;
}
