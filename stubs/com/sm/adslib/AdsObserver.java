/*
 * Stand-in for the ad service's client library, which can't be had here.
 */
package com.sm.adslib;

import java.util.Vector;

/**
 * Receives the ads that {@link GetAds} serves.
 */

public interface AdsObserver {

	/**
	 * An ad: element 0 its Image, 1 its click URL, 3 its type.
	 */

	void adsReceived(Vector ad);

	void adsReceivedError(int code);

}
