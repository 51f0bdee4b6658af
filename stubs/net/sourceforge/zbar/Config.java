// Stand-in for the ZBar Android SDK's Config (net.sourceforge.zbar): the configuration keys
// QRScannerActivity sets. The values are only keys for ImageScanner.setConfig.
package net.sourceforge.zbar;

public class Config {

	/** Scan density across: look at every n-th column. */
	public static final int X_DENSITY = 0x100;
	/** Scan density down: look at every n-th row. */
	public static final int Y_DENSITY = 0x101;

	private Config() {
	}
}
