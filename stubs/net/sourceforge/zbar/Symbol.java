// Stand-in for the ZBar Android SDK's Symbol (net.sourceforge.zbar): one decoded code and its text.
package net.sourceforge.zbar;

public class Symbol {

	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
