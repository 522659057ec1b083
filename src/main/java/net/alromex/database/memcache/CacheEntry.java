/*
 * Holds one cached game as an immutable triple of the packed game, the source it came from and its
 * game data, all set at construction and read through getters.
 */
package net.alromex.database.memcache;

import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SourceProp;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class CacheEntry <D extends GameData, R extends GameIdentity> {
	
	private final PackedGame<R> game;
	private final SourceProp source;
	private final D data;

	public CacheEntry(PackedGame<R> g, SourceProp s, D d) {
		game=g;
		source=s;
		data=d;
	}
	public PackedGame<R> getGame() {
		return game;
	}
	public SourceProp getSource() {
		return source;
	}
	public D getData() {
		return data;
	}
	
}
