// Stand-in for the ZBar Android SDK's Image (net.sourceforge.zbar): a frame to scan, its size, its
// format ("Y800" or "GREY": one grey byte per pixel, row by row; a camera's NV21 preview buffer
// starts with exactly that) and its bytes.
package net.sourceforge.zbar;

public class Image {

	private final int width;
	private final int height;
	private final String format;
	private byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	String getFormat() {
		return format;
	}

	byte[] getData() {
		return data;
	}
}
