/*
 * Shows a white full-screen canvas that paints the full screen ad until the ad callback reports
 * the skip code, draws the banners on every paint, and passes each touch to the ads.
 */
package example;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import obsatra.Advertisements;
import obsatra.AdvertisementsListner;

/**
 * A game screen with ads: the full screen ad until it is cancelled, then the
 * banners.
 */

public class ExampleMidlet extends MIDlet implements AdvertisementsListner {

	private Advertisements ads;

	private boolean skipped = false;

	private final Canvas canvas = new Canvas() {

		protected void paint(Graphics g) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (!skipped) {
				ads.drawFullScreenAdd(g);
			}
			ads.drawAdds(g, 0, 0);
		}

		protected void pointerPressed(int x, int y) {
			ads.pointerPressed(x, y);
		}

	};

	protected void startApp() {
		if (ads == null) {
			// Set before the size is read, so Advertisements gets the full-screen width and
			// height.
			canvas.setFullScreenMode(true);
			ads = new Advertisements(this, canvas.getWidth(),
					canvas.getHeight(), canvas, this);
			ads.selectAdds(true, true);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void advertisementsCallBack(int code) {
		if (code == Advertisements.skipAddCode) {
			skipped = true;
			// Repaint so the next paint drops the full screen ad.
			canvas.repaint();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

}
