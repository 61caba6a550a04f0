/*
 * Stand-in for the ad service's client library, which can't be had here: it
 * asks no ad server and serves plain one-colour ads that it draws itself.
 */
package com.sm.adslib;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GetAds {

	private final int smid;

	private final int width;

	private final int height;

	private final AdsObserver observer;

	/**
	 * The running number of the served ads.
	 */

	private int adNumber = 0;

	private volatile boolean cancelled = false;

	public GetAds(MIDlet midlet, int smid, int width, int height,
			String stats, AdsObserver observer) {
		this.smid = smid;
		this.width = width;
		this.height = height;
		this.observer = observer;
	}

	/**
	 * Serves a full screen ad, then a banner ad.
	 */

	public void getAds() {
		if (serve("FullScreenAdd", width - 40, height - 40, 0x2040C0)) {
			serve("Banner", width, height / 10, 0xE08000);
		}
	}

	/**
	 * Serves one banner ad from a thread of its own.
	 */

	public void getAdsBannerInThread(boolean unused) {
		new Thread(new Runnable() {
			public void run() {
				serve("Banner", width, height / 10, 0xE08000);
			}
		}).start();
	}

	/**
	 * Nothing more is served after this.
	 */

	public void cancel() {
		cancelled = true;
	}

	private boolean serve(String type, int w, int h, int color) {
		try {
			// the time an answer of the ad server takes
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			return false;
		}
		if (cancelled) {
			return false;
		}
		if (smid == 0) {
			observer.adsReceivedError(-2);
			return false;
		}
		Image image = Image.createImage(w, h);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		Vector ad = new Vector();
		ad.addElement(image);
		synchronized (this) {
			ad.addElement("http://localhost/ads/" + smid + "/" + (++adNumber));
		}
		ad.addElement("");
		ad.addElement(type);
		observer.adsReceived(ad);
		return true;
	}

}
