package obsatra;

/**
 * Receives the actions of {@link Advertisements}; the game that shows the ads
 * implements it.
 */

public interface AdvertisementsListner {

	/**
	 * Called with {@link Advertisements#skipAddCode} when the full screen ad is
	 * cancelled.
	 * 
	 * @param code
	 *            the callback code
	 */

	void advertisementsCallBack(int code);

}
