/*
 * Keeps game entries in insertion order and serves sorted lists per search. getSortedCache builds
 * each non-default ordering once and stores it by the order's string; removeDuplicates keeps one
 * entry per duplicate group, and getTypeStat counts entries per source type.
 */
package net.alromex.database.memcache;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import net.alromex.protocols.json.search.SearchGameSortOrder;
import net.alromex.protocols.json.search.SearchParams;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;
import net.alromex.util.ObjectIntHashMap;

public class MemCache < D extends GameData, R extends GameIdentity> {

	private ArrayList<CacheEntry<D, R>> cache=new ArrayList<CacheEntry<D, R>>(100);
	// Sort cache on demand
	private HashMap<String, List<CacheEntry<D, R>>> sortedCache=new HashMap<String, List<CacheEntry<D, R>>>();
	
	/**
	 * Reserves room for size more entries beyond those already held; no entries are added.
	 */
	public void allocateSize(int size){
		int newSize=cache.size()+size;
		cache.ensureCapacity(newSize);
	}
	
	public List<CacheEntry<D, R>> getCache() {
		return cache;
	}
	public synchronized List<CacheEntry<D, R>> getSortedCache(SearchParams par){
		SearchGameSortOrder sort =par.getSorting();
		// Linear order is default
		if(sort.isDefault())
			return cache;
		// Orders with equal strings share one stored list.
		String sortKey=sort.toString();
		List<CacheEntry<D, R>> sorted=sortedCache.get(sortKey);
		if(sorted==null) {
			// Sorts a copy, leaving the insertion order of cache intact for the default case.
			sorted=new ArrayList<CacheEntry<D, R>>(cache);
			Collections.sort(sorted, new CachedGameComparator(sort));
			// Descending order is a reversed view of the ascending list rather than a second sort.
			if(!sort.isAscending())
				sorted=Lists.reverse(sorted);
			sortedCache.put(sortKey, sorted);
		}
		return sorted;
	}
	
	public void add(CacheEntry<D, R> entry){
		cache.add(entry);
	}
	
	public final Comparator<CacheEntry<D, R>> cacheEntrySortComparator=new Comparator<CacheEntry<D, R>>() {

		@Override
		public int compare(CacheEntry<D, R> t0, CacheEntry<D, R> t1) {
			// Different sources order by descending source compareTo; within one source, shorter
			// URI strings come first.
			if(!t0.getSource().equals(t1.getSource()))
				return -t0.getSource().compareTo(t1.getSource());
			return Integer.compare(t0.getGame().getGameData().getUriString().length(), t1.getGame().getGameData().getUriString().length());
		}};
	
	// Reduce cache size by removing duplicate entries  
	public void removeDuplicates() {
		// remove duplicated. retain objects from folders with shorter paths 
		Collections.sort(cache, cacheEntrySortComparator);
		ArrayList<CacheEntry<D, R>> retained=new ArrayList<CacheEntry<D, R>>(cache.size());
		TreeSet<CacheEntry<D, R>> unique=new TreeSet<CacheEntry<D, R>>(new CacheEntryDuplicateComparator());
		int dupCount=0;
		// Following that sort, the first entry of each duplicate group is the one kept, favouring
		// the earlier source and shorter path.
		for(CacheEntry<D, R> g: cache){
			if(unique.contains(g)){
				dupCount++;
				continue;
			}
			unique.add(g);
			retained.add(g);
		}
		System.err.println("Cache: Unique "+unique.size()+" (Duplicates "+dupCount+")");
		cache=retained;
	}

	public ObjectIntHashMap<String> getTypeStat(Collection<CacheEntry<D, R>> data){
		// count entries per source type in the given data 
		ObjectIntHashMap<String> typeCounts=new ObjectIntHashMap.EqualComparison();
		System.err.println("size "+data.size());
		for(CacheEntry<D, R> entry: data){
			String type=entry.getSource().getType();
			// A missing type reads as 0, so each entry adds one to its type's count.
			typeCounts.put(type, typeCounts.get(type, 0)+1, false);
		}
		return typeCounts;
	}

	public ObjectIntHashMap<String> getTypeStat(){
		return getTypeStat(getCache());
	}
}
