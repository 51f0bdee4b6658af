// Stand-in for the ZBar Android SDK's ImageScanner (net.sourceforge.zbar), whose native decoder
// (libzbarjni) cannot be had here. The decoding is real, done by ZXing (com.google.zxing:core):
// the grey frame becomes a luminance source, is binarized and read with every format ZXing knows,
// trying harder. At most one symbol is reported per frame. The settings given to setConfig are
// kept but do not change the decoding (ZXing looks at the whole frame).
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

	/** symbology → (config key → value) */
	private final Map<Integer, Map<Integer, Integer>> config = new HashMap<Integer, Map<Integer, Integer>>();
	private final MultiFormatReader reader = new MultiFormatReader();
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	public void setConfig(int symbology, int config, int value) {
		Map<Integer, Integer> settings = this.config.get(symbology);
		if (settings == null) {
			settings = new HashMap<Integer, Integer>();
			this.config.put(symbology, settings);
		}
		settings.put(config, value);
	}

	/** Scans the image; returns the number of symbols found (0 or 1), kept for getResults(). */
	public int scanImage(Image image) {
		String format = image.getFormat();
		if (!"Y800".equals(format) && !"GREY".equals(format)) {
			throw new UnsupportedOperationException("image format not supported: " + format);
		}
		int width = image.getWidth();
		int height = image.getHeight();
		byte[] data = image.getData();
		if (width <= 0 || height <= 0 || data == null || data.length < width * height) {
			throw new IllegalArgumentException("image data does not fill " + width + "x" + height);
		}

		List<Symbol> found = new ArrayList<Symbol>();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			found.add(new Symbol(result.getText()));
		} catch (ReaderException e) {
			// no symbol in this frame
		} finally {
			reader.reset();
		}
		results = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
