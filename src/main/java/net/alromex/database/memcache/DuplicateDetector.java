/*
 * Finds duplicate entries across several caches: init clears all state, then keeps the first entry
 * of each group the duplicate comparator treats as equal, mapping later ones to it.
 */
package net.alromex.database.memcache;

import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class DuplicateDetector <D extends GameData, R extends GameIdentity> {
	
	private final HashMap<CacheEntry<D, R>, Object> dups=new HashMap<CacheEntry<D, R>, Object>();
	private final TreeMap<CacheEntry<D, R>, CacheEntry<D, R>> unique=new TreeMap<CacheEntry<D, R>, CacheEntry<D, R>>(new CacheEntryDuplicateComparator()); 
	private int dupCount=0;

	public void init(Collection<? extends MemCache<D, R>> source){
		dups.clear();
		unique.clear();
		dupCount=0;
		for(MemCache<D,R> cache: source)
			for(CacheEntry<D, R> e: cache.getCache()){
				// check against unique
				CacheEntry<D, R> val=unique.get(e);
				if(val!=null){
					dups.put(e, val);
					// Mapping the first entry to itself gives every group member the same key from
					// getDupKey; entries without duplicates get null.
					dups.put(val, val);
					dupCount++;
				}
				else
					unique.put(e, e);
			}
	}
	
	public Object getDupKey(CacheEntry<D, R> e){
		return dups.get(e);
	}
	
	public int duplicateCount(){
		return dupCount;
	}
	
	public int uniqueCount(){
		return unique.size();
	}
}
