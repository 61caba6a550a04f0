/*
 * Tests Advertisements on MicroEmulator's headless phone, started once for the class. Ads are
 * built with a do-nothing canvas and a listener that records the last callback code. Each test
 * either feeds hand-made ad vectors to adsReceived or waits on the stub service, then draws into
 * off-screen images and compares their pixels with the placeholder art and ad colours.
 */
package obsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs the component as a game does, on MicroEmulator's headless phone.
 */
public class AdvertisementsTest {

	private static final int W = 240, H = 320;

	private static final int RED = 0xFF0000, BLUE = 0x0000FF, WHITE = 0xFFFFFF;

	/** The colours of the placeholder art in src/main/resources/addimg. */
	private static final int TOP_ART = 0xA0A0A0, CANCEL = 0xC00000, SKIP = 0x606060, VIEW_PRESSED = 0x003090;

	/** The MIDlet that Headless starts; it hands itself to the test. */
	public static class TestMidlet extends MIDlet {
		static MIDlet started;

		protected void startApp() {
			started = this;
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	private static MIDlet midlet;

	private static Canvas canvas;

	/**
	 * Static so the anonymous listener can write it; tests reset it to 0 before checking that a
	 * touch calls nothing back.
	 */
	private static int callBack;

	private static final AdvertisementsListner listener = new AdvertisementsListner() {
		public void advertisementsCallBack(int code) {
			callBack = code;
		}
	};

	/** Starts the phone, with the JAD's properties when one is named. */
	private static MIDlet start(String... jad) {
		// Arguments are the class loader pair, then the JAD options, then the MIDlet class last;
		// with a JAD named that makes five entries.
		String[] args = new String[jad.length + 3];
		args[0] = "--appclassloader";
		args[1] = "system";
		System.arraycopy(jad, 0, args, 2, jad.length);
		args[args.length - 1] = TestMidlet.class.getName();
		Headless.main(args);
		// TestMidlet.startApp stores the started instance in a static field, which is handed back.
		return TestMidlet.started;
	}

	@BeforeClass
	public static void startPhone() {
		midlet = start();
		canvas = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
	}

	private static Advertisements ads(int height) {
		return new Advertisements(midlet, W, height, canvas, listener);
	}

	/** An ad as the ad service delivers it. */
	private static Vector ad(int w, int h, int color, String type) {
		Image image = Image.createImage(w, h);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		Vector ad = new Vector();
		ad.addElement(image);
		// The colour in the URL lets a test tell which ad's link was opened.
		ad.addElement("http://localhost/ad/" + color);
		ad.addElement("");
		ad.addElement(type);
		return ad;
	}

	private static Image drawAdds(Advertisements ads, int height, int cursorY) {
		Image screen = Image.createImage(W, height);
		ads.drawAdds(screen.getGraphics(), 0, cursorY);
		return screen;
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masks off the alpha byte so comparisons use RGB only.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void theServiceBannerReplacesTheDefaultArtOnlyWithSmid() throws Exception {
		// Each Advertisements is built right after its phone start, so served is made with the
		// JAD's properties and unserved without them.
		start("--propertiesjad", "example/Example.jad");
		Advertisements served = ads(H);
		start();
		Advertisements unserved = ads(H);
		// The stub service waits 1000 ms before each ad it serves, so the banner needs time to
		// arrive.
		Thread.sleep(3000);
		assertEquals(0xE08000, pixel(drawAdds(served, H, 0), 120, 5));
		assertEquals(TOP_ART, pixel(drawAdds(unserved, H, 0), 120, 5));
	}

	@Test
	public void bannersTakeTheTopAndBottomSlotsInTurn() {
		Advertisements ads = ads(H);
		ads.adsReceived(ad(W, 32, RED, "Banner"));
		ads.adsReceived(ad(W, 32, BLUE, "Banner"));
		Image screen = drawAdds(ads, H, 0);
		assertEquals(RED, pixel(screen, 120, 5));
		// With 32-high banners on a 320-high screen, the first fills the top and the second
		// reaches the bottom row 319.
		assertEquals(BLUE, pixel(screen, 120, H - 1));
		screen = drawAdds(ads, H, 200);
		// With the cursor at 200 the bottom banner ends at row 199 and the rows below stay white.
		assertEquals(BLUE, pixel(screen, 120, 199));
		assertEquals(WHITE, pixel(screen, 120, H - 1));

		// a lower screen shows the top banner alone, and each banner goes there
		ads = ads(240);
		ads.adsReceived(ad(W, 24, RED, "Banner"));
		ads.adsReceived(ad(W, 24, BLUE, "Banner"));
		screen = drawAdds(ads, 240, 0);
		assertEquals(BLUE, pixel(screen, 120, 5));
		assertEquals(WHITE, pixel(screen, 120, 239));
	}

	@Test
	public void selectedBannersAreBoxed() {
		Advertisements ads = ads(H);
		ads.adsReceived(ad(W, 32, RED, "Banner"));
		ads.adsReceived(ad(W, 32, BLUE, "Banner"));
		ads.selectAdds(true, true);
		ads.setAddSelectedColor(0x123456);
		Image screen = drawAdds(ads, H, 0);
		// Row 34 lies just under the 32-high top banner and row 287 just above the bottom one at
		// rows 288 to 319, where the box colour shows.
		assertEquals(0x123456, pixel(screen, 120, 34));
		assertEquals(0x123456, pixel(screen, 120, H - 33));
	}

	@Test
	public void theFullScreenAdShowsItsButtons() {
		Advertisements ads = ads(H);
		// No full screen ad yet, so nothing is drawn and false comes back.
		assertFalse(ads.drawFullScreenAdd(Image.createImage(W, H).getGraphics()));
		ads.adsReceived(ad(W - 40, H - 40, RED, "FullScreenAdd"));
		Image screen = Image.createImage(W, H);
		assertTrue(ads.drawFullScreenAdd(screen.getGraphics()));
		assertEquals(RED, pixel(screen, 120, 160));
		assertEquals(VIEW_PRESSED, pixel(screen, 60, 290));
		assertEquals(SKIP, pixel(screen, 180, 290));

		// after a touch the cancel button stands in for the view and skip buttons
		ads.pointerPressed(1, 1);
		screen = Image.createImage(W, H);
		ads.drawFullScreenAdd(screen.getGraphics());
		assertEquals(CANCEL, pixel(screen, 218, 20));
		// The 200 by 280 ad now shows at the point the view button held before the touch.
		assertEquals(RED, pixel(screen, 60, 290));
	}

	@Test
	public void touchesOnTheFullScreenAdOpenItsUrlOrCallTheGameBack() throws Exception {
		final Vector messages = new Vector();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable e) {
				messages.addElement(text);
			}
		});
		Advertisements ads = ads(H);
		ads.adsReceived(ad(W - 40, H - 40, RED, "FullScreenAdd"));
		// a paint as the README's: the full screen ad, then the banners it hides
		ads.drawFullScreenAdd(Image.createImage(W, H).getGraphics());
		drawAdds(ads, H, 0);
		callBack = 0;
		// A touch on the ad centre opens its URL rather than calling the game back.
		ads.pointerPressed(120, 160);
		assertEquals(0, callBack);
		// the emulator reports the request from a thread of its own
		for (int i = 0; i < 50 && messages.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("[MIDlet requests that the device handle the following URL: http://localhost/ad/" + RED + "]",
				messages.toString());
		// The spot where the cancel button was drawn.
		ads.pointerPressed(218, 20);
		assertEquals(Advertisements.skipAddCode, callBack);

		// once a paint shows the banners alone, touches leave the game alone
		callBack = 0;
		drawAdds(ads, H, 0);
		ads.pointerPressed(218, 20);
		assertEquals(0, callBack);
	}
}
