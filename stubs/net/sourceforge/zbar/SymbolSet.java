// Stand-in for the ZBar Android SDK's SymbolSet (net.sourceforge.zbar): the symbols of the last
// scan, to walk through with a for-each loop.
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {

	private final List<Symbol> symbols;

	SymbolSet(List<Symbol> symbols) {
		this.symbols = Collections.unmodifiableList(new ArrayList<Symbol>(symbols));
	}

	@Override
	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}
}
