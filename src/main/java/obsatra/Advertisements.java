package obsatra;

import com.sm.adslib.AdsObserver;
import com.sm.adslib.GetAds;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Loads banner and full screen advertisements through {@link GetAds} and
 * draws them onto an application canvas.
 */

public class Advertisements implements AdsObserver {

	/**
	 * The service.
	 */

	private GetAds adsLoader = null;

	private String yesValue = "Yes";

	private String iofValue = "";
    
	/**
	 * The selecttop background.
	 */

	private boolean topBackgroundSelected = false;

	/**
	 * The selectbottom background.
	 */

	private boolean bottomBackgroundSelected = false;

	/**
	 * The top ad image.
	 */

	private Image topAdImage;

	/**
	 * The bottom ad image.
	 */

	private Image bottomAdImage;

	
	/**
	 * The full screen add.
	 */

	private Image fullScreenImage;

	/**
	 * The top ad url.
	 */

	private String topAddUrl = "";

	/**
	 * The bottom ad url.
	 */

	private String bottomAddUrl = "";

	/**
	 * The full screen ad url.
	 */

	private String fullScreenUrl = "";

	/**
	 * The colour of the boxes around selected ads and of the full screen ad's
	 * backdrop.
	 */

	private int backgroundColor = 0x8000;

	/**
	 * The app canvas.
	 */

	private Canvas canvas;

	/**
	 * The app midlet, which opens the ad urls.
	 */

	private MIDlet midlet;

	/**
	 * The app canvas height.
	 */

	private int screenHeight;

	/**
	 * The app canvas width.
	 */

	private int screenWidth;

	/**
	 * The screen height from which a bottom ad is drawn as well.
	 */

	private int heightThreshold = 320;

	/**
	 * The number of received banner ads plus one; odd values fill the top ad.
	 */

	private int adCounter = 1;

	/**
	 * The maximum height of a banner ad.
	 */

	private int topAdMaxHeight = 0;

	/**
	 * The height reported for the top ad.
	 */

	private int topAddHeight ;

	/**
	 * The height reported for the bottom ad.
	 */

	private int bottomAddHeight;

	// Ads Images
	/**
	 * The cancel full screen ad add button image.
	 */
	private Image cancelButton;

	
	/**
	 * The skip add button image.
	 */
	private Image skipImage;

	
	/**
	 * The skip add button image.
	 */
	private Image skipPressedImage;

	
	/**
	 * The view add button image.
	 */
	private Image viewAddImage;

	
	/**
	 * The view add button image.
	 */
	private Image viewAddPressedImage;

	
	/**
	 * The is touch support? required to draw add cancel button.
	 */
	private boolean touchSupported = false;

	
	/**
	 * The tick counter.
	 */
	private int tick = 0;

	/**
	 * Whether the full screen ad was drawn since the last drawAdds call.
	 */
	private boolean fullScreenShown = false;

	/**
	 * Whether the last paint showed the full screen ad; touches go to it then.
	 */
	private boolean fullScreenOnScreen = false;

	
	/**
	 * The observer. The adds acion listner
	 */
	private AdvertisementsListner listener;

	
	/**
	 * The callback code to send when front add is skiped.
	 */
	public static int skipAddCode = 100;

	/**
	 * The margin.
	 */
	private int margin = 10;

	/**
	 * Stays 0 when SMID is missing or is not a number.
	 */
	private int smid ;

	private String stats = "";

	/**
	 * Instantiates a new advertisements.
	 * 
	 * @param midlet
	 *            the midlet
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @param canvas
	 *            the canvas
	 * @param listener
	 *            the listener
	 */

	public Advertisements(MIDlet midlet, int width, int height, Canvas canvas, AdvertisementsListner listener) {

		try {

			// Get load parameter defined in Midlet's application descriptor file

			String s = midlet.getAppProperty("SMID");

			stats = midlet.getAppProperty("STATS");

			iofValue = midlet.getAppProperty("IOF");

			// Validate and parse smid code

			smid = Integer.parseInt(s);


		} catch (Exception ex) {

		}
		this.midlet = midlet;
		this.canvas = canvas;

		this.screenHeight = height;

		this.screenWidth = width;

		this.listener = listener;

		// Screens shorter than 320 give banners 20% of the height, taller ones 15%. For example,
		// 240 gives 48 and 320 gives 48.
		if (this.screenHeight < heightThreshold) {
			topAdMaxHeight = percent(screenHeight, 20);
		} else {
			topAdMaxHeight = percent(screenHeight, 15);
		}

		this.adsLoader = new GetAds(midlet, smid, screenWidth, screenHeight,
				stats, this);

		loadAds();
	

		// Repaints the canvas every second for the life of the application. The thread is never
		// stopped.
		Thread looper = new Thread(new Runnable() {

			public void run() {

				while (true) {

					try {

						Thread.sleep(1000);

						Advertisements.this.canvas.repaint();

					} catch (final Exception ignored) {

					}

				}

			}

		});

		looper.start();

		requestAds(false, 0);

		try {

			cancelButton = Image.createImage("/addimg/button_cancel.png");

			skipImage = Image.createImage("/addimg/skip0.png");

			skipImage = scaleImage(skipImage, percent(screenWidth, 45),
					percent(screenHeight, 10));

			skipPressedImage = Image.createImage("/addimg/skip1.png");

			skipPressedImage = scaleImage(skipPressedImage,
					percent(screenWidth, 45), percent(screenHeight, 10));

			viewAddImage = Image.createImage("/addimg/viewadde0.png");

			viewAddImage = scaleImage(viewAddImage, percent(screenWidth, 45),
					percent(screenHeight, 10));

			viewAddPressedImage = Image.createImage("/addimg/viewadde1.png");

			viewAddPressedImage = scaleImage(viewAddPressedImage,
					percent(screenWidth, 45), percent(screenHeight, 10));

			topAdImage = Image.createImage("/addimg/topadd.png");

			topAdImage = scaleImage(topAdImage, percent(screenWidth, 90),
					topAdMaxHeight);

			bottomAdImage = Image.createImage("/addimg/bottamad.png");

			bottomAdImage = scaleImage(bottomAdImage, percent(screenWidth, 90),
					topAdMaxHeight);

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	/**
	 * drawAdds draw the adds onto the display.
	 * 
	 * @param g
	 *            The graphics on to which to draw
	 */

	public void drawAdds(Graphics g, int cursorX, int cursorY) {
		// Banners are skipped only when drawFullScreenAdd ran since the last call. To suppress
		// them, call it before this method in each paint.
		if (!fullScreenShown) {
			if (screenHeight >= heightThreshold) {
				drawTopAdd(g);

				if (bottomAdImage != null) {

					int bottomAddY = 0;
					// A cursorY of 0 puts the bottom ad at the screen bottom. Any other value puts
					// it just above cursorY.
					if (cursorY == 0) {
						bottomAddY = screenHeight - bottomAdImage.getHeight();
					} else {
						bottomAddY = cursorY - bottomAdImage.getHeight();
					}
					// Start Bottom add Draw
					if (bottomAdImage.getHeight() < topAdMaxHeight) {
						if (bottomBackgroundSelected) {
							g.setColor(backgroundColor);
							g.fillRect(0, bottomAddY - 2, screenWidth,
									bottomAdImage.getHeight() + 4);
						}
						g.drawImage(bottomAdImage, screenWidth / 2,
								bottomAddY, Graphics.HCENTER | Graphics.TOP);

					} else {
						if (bottomBackgroundSelected) {
							g.setColor(backgroundColor);
							g.fillRect(0,
									screenHeight
											- (topAdMaxHeight + 2),
									screenWidth,
									bottomAdImage.getHeight() + 4);
						}
						g.drawImage(bottomAdImage, screenWidth / 2,
								screenHeight
										- (topAdMaxHeight),
								Graphics.HCENTER | Graphics.TOP);

					}

					// Callers get topAdMaxHeight while an image exists, otherwise 5.
					bottomAddHeight = topAdMaxHeight;
					// End Bottom add Draw
                    } else {
					bottomAddHeight = 5;
				}
			} else {
				drawTopAdd(g);
			}
		}
		fullScreenOnScreen = fullScreenShown;
		fullScreenShown = false;
	}

	/**
	 * Draw top ad add on top of screen
	 * 
	 * @param g
	 */

	private void drawTopAdd(Graphics g) {
		if (topAdImage != null) {
			if (topAdImage.getHeight() < topAdMaxHeight) {
				if (topBackgroundSelected) {
					g.setColor(backgroundColor);
					g.fillRect(0, 0, screenWidth, topAdImage.getHeight() + 5);
				}
				g.drawImage(topAdImage, screenWidth / 2, 1, Graphics.HCENTER
						| Graphics.TOP);
			} else {
				if (topBackgroundSelected) {
					g.setColor(backgroundColor);
					g.fillRect(0, 0, screenWidth, topAdMaxHeight);
				}
				// A tall image is bottom-anchored at topAdMaxHeight, so its upper part falls above
				// the screen.
				g.drawImage(topAdImage, screenWidth / 2, topAdMaxHeight,
						Graphics.BOTTOM | Graphics.HCENTER);

			}

			topAddHeight = topAdMaxHeight;

		} else {
			topAddHeight = 5;
		}
	}

	/**
	 * Draw full screen ad add
	 * 
	 * @param g
	 */

	public boolean drawFullScreenAdd(Graphics g) {
		if (fullScreenImage != null) {
			fullScreenShown = true;
			fullScreenOnScreen = true;
			g.setColor(backgroundColor);
			g.fillRect(margin, margin, screenWidth - 2 * margin,
					screenHeight - 2 * margin);

			g.drawImage(fullScreenImage, screenWidth / 2, screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			System.out.println(" isTouchSupport " + touchSupported
					+ " cancelButton " + cancelButton);
			if (touchSupported) {
				if (cancelButton != null) {
					g.drawImage(cancelButton, (screenWidth - margin), margin,
							Graphics.TOP | Graphics.RIGHT);
				}
			} else {
				if (viewAddPressedImage != null) {
					g.drawImage(viewAddPressedImage, 11, (screenHeight - 11),
							Graphics.BOTTOM | Graphics.LEFT);
				}
				if (skipImage != null) {
					g.drawImage(skipImage, (screenWidth - 11),
							(screenHeight - 11), Graphics.BOTTOM
									| Graphics.RIGHT);
				}
			}

			return true;
		}
		return false;

	}

	/**
	 * Specifies whether the top ad and bottom ad add should be boxed.
	 * 
	 * @param topBackground
	 *            true the top ad add should be boxed.
	 * @param bottomBackground
	 *            true the bottom ad add should be boxed.
	 */

	public void selectAdds(boolean topBackground, boolean bottomBackground) {

		this.topBackgroundSelected = topBackground;

		this.bottomBackgroundSelected = bottomBackground;

	}

	/**
	 * Sets the colour of the boxes around the selected top and bottom ads.
	 * 
	 * @param color
	 */

	public void setAddSelectedColor(int color) {

		backgroundColor = color;

	}

	/**
	 * Get top add height
	 * 
	 * @return integer.
	 */

	public int getTopAddHeight() {

		return topAddHeight;

	}

	/**
	 * Get bottom add height
	 */

	public int getBottomAddHeight() {
		return bottomAddHeight;
	}

	/**
	 * On touch event this method call.
	 * 
	 * @param x
	 *            pointer x
	 * @param y
	 *            pointer y
	 * 
	 * @return always false.
	 */

	public boolean pointerPressed(int x, int y) {
		// After the first touch, full screen ads show the cancel button instead of the view and
		// skip buttons.
		touchSupported = true;
		if (fullScreenOnScreen) {
			if (cancelButton != null) {
				// The cancel hit box is the button's area inside the margin at the top-right. Any
				// other tap inside the margin opens the full screen ad's URL.
				if ((x > (screenWidth - (cancelButton.getWidth() + margin)))
						&& (x < (screenWidth - margin)) && (y > margin)
						&& (y < (cancelButton.getHeight() + margin))) {
					listener.advertisementsCallBack(skipAddCode);
					return false;
				} else if ((x > margin) && (y > margin)
						&& (x < (screenWidth - margin))
						&& (y < (screenHeight - margin))) {
					iOpenUrl(fullScreenUrl);
					return false;
				}
			}

		}

		return false;

	}

	private void loadAds() {

		// Load Adds
		if (yesValue.equalsIgnoreCase(iofValue)) {
			adsLoader.getAdsBannerInThread(false);
		} else {
			new Thread(new Runnable() {
				public void run() {
					adsLoader.getAds();
				}
			}).start();
		}

	}

	/**
	 * Starts a thread that waits and then either cancels the pending request
	 * or loads the adds again.
	 * 
	 */

	private void requestAds(final boolean cancelRequest, final int retryTime) {

		new Thread(new Runnable() {

			public void run() {

				try{
				// With cancelRequest true, retryTime is not used. The thread waits 15 seconds and
				// then cancels the loader.
				if (cancelRequest) {

					Thread.sleep(15000);

					adsLoader.cancel();

				} else {

					Thread.sleep(retryTime);

					loadAds();

				}
				}catch (InterruptedException e) {
//					#mdebug error
					System.out.println("reson = " + e.getMessage()+ " time = " + e.getMessage());
//					#enddebug
				}
			}

		}).start();

	}

	/**
	 * Watch the adds and show them.
	 * 
	 * @param adds
	 *            The ad data received from server.
	 */

	public void adsReceived(Vector adds) {

		try {
			System.out.println("adsReceived " + adds);
			if (adds != null && adds.size() >= 2) {
				// Elements are read as 0 = image, 1 = URL, 3 = type.
				String addType = (String) adds.elementAt(3);
				System.out.println(" addType " + addType);
				if (addType.equalsIgnoreCase("FullScreenAdd")) {
					try {
						fullScreenImage = (Image) adds.elementAt(0);
						fullScreenUrl = (String) adds.elementAt(1);
					} catch (Exception e) {
					}

					if (fullScreenImage == null) {
						requestAds(true, 10000);
					}
				} else {
					// Odd counts fill the top ad. Even counts fill the bottom ad, and on short
					// screens the top ad as well, since no bottom ad is drawn there.
					if (adCounter % 2 != 0) {

						topAdImage = (Image) adds.elementAt(0);
						System.out.println(" topAdd " + topAdImage);

						topAddUrl = (String) adds.elementAt(1);

						System.out.println("topAddURL recive " + topAddUrl);

					} else {
						if (screenHeight < heightThreshold) {
							topAdImage = (Image) adds.elementAt(0);
							System.out.println(" topAdd " + topAdImage);

							topAddUrl = (String) adds.elementAt(1);
						}

						bottomAdImage = (Image) adds.elementAt(0);
						System.out.println(" bottomAdd " + bottomAdImage);
						bottomAddUrl = (String) adds.elementAt(1);

						System.out.println("bottomAddURL recive "
								+ bottomAddUrl);
					}

				} // End else for adds
			} // End array size check

			canvas.repaint();
			// The counter also advances for null or short vectors, but not when an exception is
			// caught.
			adCounter++;
		} catch (Exception ex) {

			// just skip

		}
	}

	public void adsReceivedError(int code) {
		System.out.println(" adsReceivedError " + code);
		// Only code -2 starts the delayed cancel. Other errors are only printed.
		if (code == -2) {
			requestAds(true, 10000);
		}
	}

	private static int percent(int value, int percentValue) {
		// Integer arithmetic truncates, for example percent(240, 15) = 36.
		return value * percentValue / 100;
	}

	public void iOpenUrl(final String url) {

		System.out.println("call iOpenUrl with this URL  " + url);

		if (url.length() != 0) {

			url.startsWith("http");

		}

		try {

			midlet.platformRequest(url);

			// if did not succeed it will throw an exception

		} catch (final Exception ex1) {

		}

	}
	
	private static Image scaleImage(Image src, int w2, int h2) {

		int w1 = src.getWidth();

		int h1 = src.getHeight();

		int[] rgb1 = new int[w1 * h1];

		src.getRGB(rgb1, 0, w1, 0, 0, w1, h1);

		int[] rgb2 = new int[w2 * h2];

		int D = 16;// one source pixel in 4-bit fixed point

		{

			int[] px = new int[w2 + 1];

			{

				for (int x2 = 0; x2 <= w2; ++x2) {

					// Output column x2 starts at x2*w1/w2 source pixels, times 16. For example,
					// w1=100 and w2=40 give px[1]=40, which is pixel 2 plus 8/16. w2 and h2 must
					// be positive, or this divides by zero.
					px[x2] = (x2 * w1 << 4) / w2;

				}

			}

			int[] fxL = new int[w2], fxH = new int[w2];

			{

				for (int x2 = 0; x2 < w2; ++x2) {

					fxL[x2] = D - px[x2] % D;

					fxH[x2] = px[x2 + 1] % D;

				}

			}

			int[] py = new int[h2 + 1];

			{

				for (int y2 = 0; y2 <= h2; ++y2) {

					py[y2] = (y2 * h1 << 4) / h2;

				}

			}

			for (int y2 = 0; y2 < h2; ++y2) {

				// Source coordinates are in 4-bit fixed point (16 units per pixel). y1F and y1L
				// are the first and last source rows under this output row; fyL and fyH are how
				// much of those two rows it covers.
				int py0 = py[y2], py1 = py[y2 + 1], y1F = py0 >>> 4, y1L = py1 >>> 4, fyL = D - py0 % D, fyH = py1 % D;

				for (int x2 = 0; x2 < w2; ++x2) {

					int px0 = px[x2], px1 = px[x2 + 1], x1F = px0 >>> 4,

					x1L = px1 >>> 4, area = 0, a = 0, alpha = 0, r = 0, g = 0, b = 0;

					for (int y1 = y1F; y1 <= y1L; ++y1) {

						int fy = D;

						// When the span lies inside one source row, its whole length is the
						// weight, not the two partial ends.
						if (y1F == y1L) {

							fy = py1 - py0;

						} else {

							if (y1 == y1F) {

								fy = fyL;

							} else {

								if (y1 == y1L) {

									fy = fyH;

								}

							}

						}

						// The last edge py[h2] is h1*16, so y1L can be h1 with fyH 0. Skipping
						// zero weights keeps rgb1 from being read past its last row or column.
						if (fy == 0) {

							continue;

						}

						for (int x1 = x1F; x1 <= x1L; ++x1) {

							int fx = D;

							if (x1F == x1L) {

								fx = px1 - px0;

							} else {

								if (x1 == x1F) {

									fx = fxL[x2];

								} else {

									if (x1 == x1L) {

										fx = fxH[x2];

									}

								}

							}

							if (fx == 0) {

								continue;

							}

							{

								int fxy = fx * fy;

								area += fxy;

								int rgb1xy = rgb1[x1 + y1 * w1], a1 = rgb1xy >>> 24;

								// Fully transparent pixels still count in area but add no colour.
								// This lowers alpha without darkening the averaged RGB.
								if (a1 == 0) {

									continue;

								}

								// Colour sums are weighted by alpha times covered area. Each
								// source pixel can add up to 255*255*256 per channel, so sums stay
								// within int only while the shrink factor w1*h1/(w2*h2) is below
								// about 129.
								a1 *= fxy;

								a += a1;

								r += a1 * ((rgb1xy >>> 16) & 0xFF);

								g += a1 * ((rgb1xy >>> 8) & 0xFF);

								b += a1 * (rgb1xy & 0xFF);

							}

						}

					}

					if (a > 0) {

						// Alpha is averaged over the whole area. Colour is divided by the alpha
						// weight, so it ends up as a plain 0-255 value.
						alpha = a / area;

						r /= a;

						g /= a;

						b /= a;

					}

					// With no opaque source pixel, the output pixel stays fully transparent black.
					rgb2[x2 + y2 * w2] = (alpha << 24) | (r << 16) | (g << 8) | b;

				}

			}

		}

		return Image.createRGBImage(rgb2, w2, h2, true);

	}



}
