/*
 * An in-memory index that keeps records two ways: by date and then by type within each date, and
 * by type as a list in insertion order. add and remove update both indexes together. drainByDate
 * and getByDate read only the date index, and drainByDate empties that index for the date without
 * touching the type lists. A date and type pair holds one record in the date index, but the type
 * list keeps every record added.
 */
package com.dorsanex.model2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordCache {
    /**
     * The initial capacities, 512 here and one slot per TrackableItem constant below, only size
     * the maps and set no limit.
     */
    private Map<SimpleDate, Map<TrackableItem, Record>> byDate = new HashMap<SimpleDate, Map<TrackableItem, Record>>(512);
    private Map<TrackableItem, List<Record>> byType = new HashMap<TrackableItem, List<Record>>(TrackableItem.values().length);
    /**
     * Shared by every cache and handed out by getByType, so anything added to it would show in all
     * caches.
     */
    private static final List<Record> EMPTY = new ArrayList<Record>();

    public RecordCache() {

    }

    private void indexByDate(Record rec) {
        Map<TrackableItem, Record> typeMap = byDate.get(rec.getDate());
        if (typeMap == null) {
            typeMap = new HashMap<TrackableItem, Record>();
            byDate.put(rec.getDate(), typeMap);
        }
        // A second record with the same date and type replaces the first here, while indexByType
        // still appends it, so the type list can hold both.
        typeMap.put(rec.getType(), rec);
    }

    private void indexByType(Record rec) {
        List<Record> list = byType.get(rec.getType());
        if (list == null) {
            list = new ArrayList<Record>(64);
            byType.put(rec.getType(), list);
        }
        list.add(rec);
    }

    private void removeFromDateIndex(SimpleDate date, TrackableItem type) {
        Map<TrackableItem, Record> dateMap = byDate.get(date);
        if (dateMap != null) {
            dateMap.remove(type);
        }
    }

    private void removeFromTypeIndex(SimpleDate date, TrackableItem type) {
        List<Record> list = byType.get(type);
        if (list != null) {
            Iterator<Record> it = list.iterator();
            while (it.hasNext()) {
                Record r = it.next();
                // Every record in the list must have a non-null date, since equals is called on
                // it. All records of this type on the date are removed, not just the one the date
                // index held.
                if (r.getDate().equals(date)) {
                    it.remove();
                }
            }
        }
    }

    public void add(Record rec) {
        indexByDate(rec);
        indexByType(rec);
    }

    public void clear() {
        byDate.clear();
        byType.clear();
    }

    public Record get(SimpleDate date, TrackableItem type) {
        Map<TrackableItem, Record> typeMap = byDate.get(date);
        if (typeMap != null) {
            return typeMap.get(type);
        }
        return null;
    }

    /**
     * The date's inner map is emptied but left in byDate, and the records stay in their type
     * lists, so getByType and hasAny still see them.
     */
    public List<Record> drainByDate(SimpleDate date) {
        Map<TrackableItem, Record> typeMap = byDate.get(date);
        List<Record> result = new ArrayList<Record>();
        if (typeMap != null) {
            Iterator<Map.Entry<TrackableItem,Record>> it = typeMap.entrySet().iterator();
            while (it.hasNext()) {
                result.add(it.next().getValue());
                it.remove();
            }
        }
        return result;
    }

    /**
     * Returns the live internal list, so changes made by a caller alter the cache.
     */
    public List<Record> getByType(TrackableItem type) {
        List<Record> list = byType.get(type);
        if (list != null) return list;
        else return EMPTY;
    }

    /**
     * Looks only at the type lists, so it can stay true after drainByDate.
     */
    public boolean hasAny() {
        Iterator<TrackableItem> it = byType.keySet().iterator();
        while (it.hasNext()) {
            TrackableItem type = it.next();
            List<Record> list = byType.get(type);
            if (list != null) {
                if (list.size() > 0) return true;
            }
        }
        return false;
    }

    public boolean contains(SimpleDate date, TrackableItem type) {
        Map<TrackableItem, Record> typeMap = byDate.get(date);
        if (typeMap != null) {
            return typeMap.containsKey(type);
        }
        return false;
    }

    public void remove(SimpleDate date, TrackableItem type) {
        removeFromDateIndex(date, type);
        removeFromTypeIndex(date, type);
    }

    /**
     * The date's records in a new list; unlike drainByDate, the cache keeps them.
     */
    public List<Record> getByDate(SimpleDate date) {
        Map<TrackableItem, Record> typeMap = byDate.get(date);
        return typeMap != null ? new ArrayList<Record>(typeMap.values()) : new ArrayList<Record>();
    }
}
