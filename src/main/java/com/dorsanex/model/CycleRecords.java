/*
 * Holds one user's tracked records in memory and derives the views that callers query. The
 * constructor loads every record for the user into a RecordCache. Each update method then rebuilds
 * one derived view from that cache: period ranges and per-day period markers, temperature and
 * weight extremes, latest blood pressure, pregnancies, ovulation days, moods and symptom days.
 * Mutators change the cache and then refresh only the view for the record's type, either
 * incrementally or by a rebuild. Cycle statistics are delegated to PeriodStore, anchored at a
 * reference date built from the last period start and pregnancy end dates.
 */
package com.dorsanex.model;

import com.dorsanex.model2.CountRange;
import com.dorsanex.model2.CycleStatistics;
import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.PeriodStore;
import com.dorsanex.model2.PregnancyPeriod;
import com.dorsanex.model2.Record;
import com.dorsanex.model2.RecordCache;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.storage.Database;
import com.dorsanex.storage.DatabaseProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class CycleRecords {
	private DatabaseProvider database;
	private long userId;

	/**
	 * Every derived collection below is rebuilt from this cache by type, so it must be updated
	 * before any refresh.
	 */
	private RecordCache recordStore;
	private Set<SimpleDate> recordDays;
	private List<TrackableItem> recordTypes;
	private List<Mood> moods;
	private List<SimpleDate> ovulationDays;
	private List<PregnancyPeriod> pregnancies;
	private PeriodStore periodStore;
	/**
	 * Maps each day inside a recorded period to START_PERIOD, MIDDLE_PERIOD or END_PERIOD. It is
	 * rebuilt only by updatePeriods.
	 */
	private Map<SimpleDate, TrackableItem> dayPeriodTypes;
	/**
	 * Filled only from symptom records, by addRecordType.
	 */
	private Map<SimpleDate, Set<TrackableItem>> dayRecordTypes;

	/**
	 * Zero doubles as "no reading yet" for the min and max values, and considerTemperature and
	 * considerWeight depend on that.
	 */
	private float minTemperature = 0.0f;
	private float maxTemperature = 0.0f;
	private Record latestTemperature;
	private float minWeight = 0.0f;
	private float maxWeight = 0.0f;
	private Record latestWeight;
	private Record latestBloodPressure;

	public CycleRecords(DatabaseProvider database, long userId) {
		this.database = database;
		this.userId = userId;

		this.recordStore = new RecordCache();
		this.recordDays = new HashSet<SimpleDate>();
		this.recordTypes = new ArrayList<TrackableItem>();
		this.moods = new ArrayList<Mood>();
		this.ovulationDays = new ArrayList<SimpleDate>();
		this.pregnancies = new ArrayList<PregnancyPeriod>();
		this.periodStore = new PeriodStore();
		this.dayPeriodTypes = new HashMap<SimpleDate, TrackableItem>();
		this.dayRecordTypes = new HashMap<SimpleDate, Set<TrackableItem>>();
		// Loading is synchronous, so constructing this object performs database I/O on the calling
		// thread.
		this.load();
	}

	private boolean isEndPeriod(SimpleDate date) {
		TrackableItem trackableItem = dayPeriodTypes.get(date);
		return trackableItem != null && trackableItem == TrackableItem.END_PERIOD;
	}

	private boolean isMiddlePeriod(SimpleDate date) {
		TrackableItem trackableItem = dayPeriodTypes.get(date);
		return trackableItem != null
				&& trackableItem == TrackableItem.MIDDLE_PERIOD;
	}

	private void updateBloodPressure() {
		this.latestBloodPressure = null;
		List<Record> records = recordStore.getByType(TrackableItem.BLOOD_PRESSURE);
		for (Record record : records) {
			considerBloodPressure(record);
		}
	}

	private void updateOvulation() {
		this.ovulationDays.clear();
		List<Record> records = this.recordStore.getByType(TrackableItem.OVULATION);
		for (Record record : records) {
			this.ovulationDays.add(record.getDate());
		}
		// Sorting here keeps getFirstOvulationBetween's early return correct. Ovulation records
		// added later go through refreshAfter, so they end up sorted too.
		Collections.sort(ovulationDays);
	}

	private void updateMood() {
		this.moods.clear();
		List<Record> records = this.recordStore.getByType(TrackableItem.MOOD);
		for (Record record : records) {
			addMoods(record);
		}
	}

	private void updatePregnancy() {
		this.pregnancies.clear();
		List<Record> records = this.recordStore.getByType(TrackableItem.PREGNANCY);
		for (Record record : records) {
			// The int value is the length in days, and zero means an open pregnancy with no end
			// date. For start day D and 280 days, the end is D plus 279, so both ends are
			// inclusive.
			int days = record.getIntValue();
			SimpleDate startDate = record.getDate();
			SimpleDate endDate = null;
			if (days != 0) {
				endDate = startDate.plusDays(days - 1);
			}
			PregnancyPeriod pregnancyPeriod = new PregnancyPeriod(startDate, endDate);
			this.pregnancies.add(pregnancyPeriod);
		}
		Collections.sort(this.pregnancies, new Comparator<PregnancyPeriod>() {
			@Override
			public int compare(PregnancyPeriod object1,
					PregnancyPeriod object2) {
				return object1.getStartDate().compareTo(
						object2.getStartDate());
			}
		});
	}

	private void updatePeriods() {
		this.periodStore.clear();
		this.dayPeriodTypes.clear();
		List<Record> records = this.recordStore.getByType(TrackableItem.START_PERIOD);
		for (Record record : records) {
			// The record's int value is the period length in days.
			DateRange dateRange = new DateRange(record.getDate(), record.getIntValue());
			this.periodStore.addRange(dateRange);
			this.dayPeriodTypes.put(record.getDate(), TrackableItem.START_PERIOD);
			for (SimpleDate date : dateRange.listInnerDays()) {
				this.dayPeriodTypes.put(date, TrackableItem.MIDDLE_PERIOD);
			}
			SimpleDate endDate = dateRange.getEnd();
			// This is written after the inner days, so END_PERIOD wins if the end coincides with a
			// day already marked from this range. A later record overwrites overlapping days of an
			// earlier one.
			this.dayPeriodTypes.put(endDate, TrackableItem.END_PERIOD);
		}
	}

	/**
	 * Each update reads only the cache and its own fields, so this order does not change the
	 * results.
	 */
	private void reloadAll() {
		this.updatePeriods();
		this.updateTemperature();
		this.updateWeight();
		this.updatePregnancy();
		this.updateOvulation();
		this.updateMood();
		this.updateRecordTypes();
		this.updateBloodPressure();
	}
	
	private void updateRecordTypes() {
		this.recordDays.clear();
		this.recordTypes.clear();
		this.dayRecordTypes.clear();
		// Only symptom types feed recordDays, recordTypes and dayRecordTypes.
		TrackableItem[] symptoms = TrackableItem.SYMPTOM_ITEMS;
		for (TrackableItem symptom : symptoms) {
			List<Record> records = this.recordStore.getByType(symptom);
			for (Record record : records) {
				this.addRecordType(record);
			}
		}
	}

	private void updateTemperature() {
		this.minTemperature = 0.0f;
		this.maxTemperature = 0.0f;
		this.latestTemperature = null;
		List<Record> records = this.recordStore
				.getByType(TrackableItem.TEMPERATURE);
		for (Record record : records) {
			considerTemperature(record);
		}
	}

	private void updateWeight() {
		this.minWeight = 0.0f;
		this.maxWeight = 0.0f;
		this.latestWeight = null;
		List<Record> records = this.recordStore.getByType(TrackableItem.WEIGHT);
		for (Record record : records) {
			considerWeight(record);
		}
	}

	private void load() {
		this.recordStore.clear();
		// The database is closed before caching; the cache holds the returned Record objects
		// themselves.
		Database db = database.getWriteDatabase();
		List<Record> records = db.getMeasurementDao().getRecords(userId);
		db.close();
		for (Record record : records) {
			this.recordStore.add(record);
		}
		reloadAll();
	}
	
	private void considerBloodPressure(Record record) {
		// Only a strictly greater date key replaces the latest, so when two readings share a date
		// the first one seen stays.
		if (this.latestBloodPressure == null || record.getDate().toKey() > this.latestBloodPressure.getDate().toKey()) {
			this.latestBloodPressure = record;
		}
	}

	private void addMoods(Record record) {
		if (record.getStringValue() != null) {
			// stringValue holds one mood name and stringValue2 holds a comma-separated list. Both
			// are merged into moods without duplicates in first-seen order, so stringValue2
			// "A,B,A" adds A and then B.
			Mood mood = Mood.valueOf(record.getStringValue());
			if (!this.moods.contains(mood)) {
				this.moods.add(mood);
			}
		}
		if (record.getStringValue2() != null) {
			StringTokenizer st = new StringTokenizer(record.getStringValue2(), ",");
			while (st.hasMoreTokens()) {
				Mood mood = Mood.valueOf(st.nextToken());
				if (!this.moods.contains(mood)) {
					this.moods.add(mood);
				}
			}
		}
	}

	/**
	 * Rebuilds only the derived view for the given type. A type with no case here that is not a
	 * symptom changes nothing.
	 */
	private void refreshAfter(TrackableItem type) {
		switch (type) {
		case START_PERIOD:
		    updatePeriods();
		    break;
		case TEMPERATURE:
			updateTemperature();
			break;
		case WEIGHT:
			updateWeight();
			break;
		case PREGNANCY:
			updatePregnancy();
			break;
		case OVULATION:
			updateOvulation();
			break;
		case MOOD:
			updateMood();
			break;
		case BLOOD_PRESSURE:
			updateBloodPressure();
			break;
		default:
			if (type.isSymptom()) {
				updateRecordTypes();
			}
			break;
		}
	}

	/**
	 * Lists the type once in recordTypes, marks the day in recordDays and adds the type to that
	 * day's set, creating the set on the day's first record.
	 */
	private void addRecordType(Record record) {
		if (!this.recordTypes.contains(record.getType())) {
			this.recordTypes.add(record.getType());
		}
		this.recordDays.add(record.getDate());
        if (dayRecordTypes.containsKey(record.getDate())) {
        	dayRecordTypes.get(record.getDate()).add(record.getType());
        } else {
        	Set<TrackableItem> items = new HashSet<TrackableItem>();
        	items.add(record.getType());
        	dayRecordTypes.put(record.getDate(), items);
        }
	}

	private void considerTemperature(Record record) {
		if (this.latestTemperature == null || record.getDate().toKey() > this.latestTemperature.getDate().toKey()) {
			this.latestTemperature = record;
		}
	    // A min of 0.0f counts as unset, so the first reading replaces it, and the max starts at
	    // 0.0f so any positive reading raises it. Readings of 36.6 and then 36.2 give min 36.2 and
	    // max 36.6.
	    if (this.minTemperature == 0.0f || record.getFloatValue() < this.minTemperature) {
		    this.minTemperature = record.getFloatValue();
	    }
	    if (record.getFloatValue() > this.maxTemperature) {
		    this.maxTemperature = record.getFloatValue();
	    }
	}
	
	private void considerWeight(Record record) {
        if (this.latestWeight == null || record.getDate().toKey() > this.latestWeight.getDate().toKey()) {
            this.latestWeight = record;
        }
	    // Same rules as temperature: a zero min is treated as unset.
	    if (this.minWeight == 0.0f || record.getFloatValue() < this.minWeight) {
		    this.minWeight = record.getFloatValue();
        }
	    if (record.getFloatValue() > this.maxWeight) {
		    this.maxWeight = record.getFloatValue();
	    }
	}

	/**
	 * Returns the latest end date among pregnancies that have one. Open pregnancies with a null
	 * end are skipped, and the result is null when none has ended.
	 */
	private SimpleDate latestPregnancyDate() {
		SimpleDate latestPregnancyDate = null;
		for (PregnancyPeriod pregnancy : pregnancies) {
			if (pregnancy.getEndDate() == null) {
				continue;
			}
			if (latestPregnancyDate == null || pregnancy.getEndDate().toKey() > latestPregnancyDate.toKey()) {
				latestPregnancyDate = pregnancy.getEndDate();
			}
		}
		return latestPregnancyDate;
	}
	
	/**
	 * Returns the reference date for statistics over the last cycle months. This is the last
	 * period start moved back that many months, or the end of the latest finished pregnancy if
	 * that is later. With cycle 6 it is six months before the last start, unless a pregnancy ended
	 * after that point. Returns null when no period start exists.
	 */
	private SimpleDate cycleDayFor(int cycle) {
		SimpleDate lastPeriodDate = periodStore.lastStart();
		if (lastPeriodDate != null) {
			SimpleDate latestPregnancyDate = this.latestPregnancyDate();
			SimpleDate averageCycleDate = lastPeriodDate.plusMonths(-1 * cycle);
			if (latestPregnancyDate == null || latestPregnancyDate.toKey() <= averageCycleDate.toKey()) {
				return averageCycleDate;
			} else {
				return latestPregnancyDate;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns the live PeriodStore. updatePeriods clears and refills this same object, so held
	 * references see later changes.
	 */
	public CycleStatistics getPeriodStore() {
		return this.periodStore;
	}

	public List<DateRange> getPeriodList() {
		return this.periodStore.getRanges();
	}

	/**
	 * Returns the internal list itself, which each refresh clears and refills in place.
	 */
	public List<PregnancyPeriod> getPregnancies() {
		return pregnancies;
	}

    public Record getRecord(SimpleDate date, TrackableItem item) {
    	return this.recordStore.get(date, item);
    }

    public List<Record> getRecords(SimpleDate date) {
    	return this.recordStore.getByDate(date);
    }

    public List<Record> getRecordsOfType(TrackableItem item) {
    	return this.recordStore.getByType(item);
    }

    /**
     * min and max are passed straight to PeriodStore. Returns null when no period start exists.
     */
    public CountRange getCycleInfo(int cycle, int min, int max) {
    	SimpleDate cycleDay = this.cycleDayFor(cycle);
    	if (cycleDay != null) {
    		return this.periodStore.getCycleRange(cycleDay, min, max);
    	} else {
    		return null;
    	}
    }

    public List<SimpleDate> getPeriodDays() {
    	return this.periodStore.getAllStarts();
    }

	public List<Mood> getMoods() {
		return this.moods;
	}

	public List<TrackableItem> getRecordTypes() {
		return this.recordTypes;
	}

	public boolean hasRecords() {
		return this.recordStore.hasAny();
	}
	
	/**
	 * True only for days that have a symptom record, because recordDays is filled from symptoms
	 * alone.
	 */
	public boolean hasRecordOn(SimpleDate date) {
		return this.recordDays.contains(date);
	}
	
	/**
	 * True for any day inside a recorded period, whatever its marker.
	 */
	public boolean hasPeriodOn(SimpleDate date) {
		return this.dayPeriodTypes.containsKey(date);
	}
	
    public boolean isRecordOfType(SimpleDate date, TrackableItem item) {
    	// Middle and end markers exist only in dayPeriodTypes and not as cached records, so they
    	// are answered from that map. All other types, including START_PERIOD, are looked up in
    	// the cache.
    	if (item == TrackableItem.MIDDLE_PERIOD) {
    		return this.isMiddlePeriod(date);
    	} else if (item == TrackableItem.END_PERIOD) {
    		return this.isEndPeriod(date);
    	} else {
    		return this.recordStore.contains(date, item);
    	}
    }
    
    public SimpleDate getPeriodStart(SimpleDate d) {
    	return this.periodStore.lastStartFrom(d);
    }

	/**
	 * Deletes from the database for the given profile. The cache changes only when that profile is
	 * the loaded user, but the view for the type is rebuilt either way.
	 */
	public void removeRecordFor(SimpleDate d, TrackableItem item, long profilePk) {
		Database db = database.getReadDatabase();
	    db.getMeasurementDao().deleteRecord(profilePk, d, item);
		db.close();
		if (this.userId == profilePk) {
			this.recordStore.remove(d, item);
		}
		this.refreshAfter(item);
	}

	/**
	 * Removes from the cache only; nothing is deleted from the database.
	 */
	public void removeRecord(SimpleDate d, TrackableItem item) {
		this.recordStore.remove(d, item);
		this.refreshAfter(item);
	}

	/**
	 * Writes to the database only, with a database the caller supplies and owns, and the cache is
	 * not updated. addRecordIn and deleteRecordIn follow the same pattern.
	 */
	public void removeRecordIn(SimpleDate d, TrackableItem item, Database db) {
		db.getMeasurementDao().deleteRecord(userId, d, item);
	}

	public void addRecord(Record record) {
		Database db = database.getReadDatabase();
		// The key returned by the insert is set on the record before it is cached.
		record.setPk(db.getMeasurementDao().insertRecord(record));
		db.close();
		if (userId == record.getProfilePk()) {
			this.recordStore.add(record);
		} else {
			return;
		}
		// Derived state is updated only for records of the loaded user, which were cached above.
		if (record.getType() == TrackableItem.MOOD) {
		    addMoods(record);
		} else if (record.getType() == TrackableItem.WEIGHT) {
		    considerWeight(record);
	    } else if (record.getType() == TrackableItem.TEMPERATURE) {
	    	considerTemperature(record);
	    } else if (record.getType() == TrackableItem.BLOOD_PRESSURE) {
	    	considerBloodPressure(record);
		} else if (record.getType().isSymptom()) {
		    this.addRecordType(record);
		} else {
			refreshAfter(record.getType());
		}
	}
	
	// Add record into cache only (without saving to the database)
	public void applyRecord(Record record) {
		// Unlike addRecord, the derived views below are updated whatever profile the record
		// belongs to.
		if (userId == record.getProfilePk()) {
			this.recordStore.add(record);
		}
		if (record.getType() == TrackableItem.MOOD) {
		    addMoods(record);
		} else if (record.getType() == TrackableItem.WEIGHT) {
		    considerWeight(record);
	    } else if (record.getType() == TrackableItem.TEMPERATURE) {
	    	considerTemperature(record);
	    } else if (record.getType() == TrackableItem.BLOOD_PRESSURE) {
	    	considerBloodPressure(record);
		} else if (record.getType().isSymptom()) {
		    this.addRecordType(record);
		} else {
			refreshAfter(record.getType());
		}		
	}

	public void addRecordIn(Record record, Database db) {
		record.setPk(db.getMeasurementDao().saveRecord(record));
	}

	public void updateRecord(Record record) {
	    // Replaces the cached record for the same date and type, then rebuilds that type's view.
	    // The database is not written.
	    this.recordStore.remove(record.getDate(), record.getType());
	    this.recordStore.add(record);
	    refreshAfter(record.getType());
	}
	
	public void deleteRecordIn(Record record, Database db) {
	    db.getMeasurementDao().deleteRecord(record);
	}

	/**
	 * Average gap from PeriodStore, anchored at the reference date. Returns 0 when no period start
	 * exists.
	 */
	public int getValueOn(int cycle, int day) {
		SimpleDate cycleDay = this.cycleDayFor(cycle);
		if (cycleDay != null) {
			return this.periodStore.averageGap(cycleDay, day);
		} else {
			return 0;
		}
	}

	public int getPeriodLength(int cycle) {
		SimpleDate cycleDay = this.cycleDayFor(cycle);
		if (cycleDay != null) {
			return this.periodStore.getAveragePeriodLength(cycleDay);
		} else {
			return 0;
		}
	}

	/**
	 * offset picks the reference date through cycleDayFor, and cycle is passed on to
	 * countCyclesUpTo. Returns 0 when no period start exists.
	 */
	public int getDayCount(int offset, int cycle) {
		SimpleDate cycleDay = this.cycleDayFor(offset);
		if (cycleDay != null) {
			return this.periodStore.countCyclesUpTo(cycleDay, cycle);
		} else {
			return 0;
		}
	}

	public List<DateRange> getPeriods() {
		return this.periodStore.getAllPeriods();
	}

	public List<DateRange> getPeriodsInRange(int offset1, int offset2) {
	    return this.periodStore.getCyclesInRange(offset1, offset2);
	}
	
	public SimpleDate getNextPeriod() {
		return this.periodStore.firstStart();
	}
	
	public Record getLatestBloodPressureRecord() {
        return this.latestBloodPressure;
    }

	/**
	 * Counts back from the day before the last period start, or from today when no start exists.
	 * With offset 3 and a last start on day D, the result is D minus 4 days.
	 */
	public SimpleDate getDayFromOffset(int offset) {
		SimpleDate now = SimpleDate.now();
		SimpleDate startDate = this.getLastPeriodStart() != null ? this.getLastPeriodStart()
				.plusDays(-1) : now;
		return startDate.plusDays(-1 * offset);
	}
	
	public SimpleDate getLastPeriodStart() {
		return this.periodStore.lastStart();
	}
	
	public SimpleDate getPeriodEnd(SimpleDate date) {
		return this.periodStore.findEndOnOrBefore(date);
	}
	
	/**
	 * Returns 0.0f when no temperature has been recorded.
	 */
	public float getLatestTemperature() {
	   return this.latestTemperature != null ? this.latestTemperature.getFloatValue() : 0.0f;	
	}
	
	public float getLatestWeight() {
	   return this.latestWeight != null ? this.latestWeight.getFloatValue() : 0.0f;
	}

	public float getMaxTemperature() {
		return this.maxTemperature;
	}

	public float getMaxWeight() {
		return this.maxWeight;
	}

	public float getMinTemperature() {
		return this.minTemperature;
	}

	public float getMinWeight() {
		return this.minWeight;
	}

	public Map<SimpleDate, Set<TrackableItem>> getDayRecordTypes() {
		return dayRecordTypes;
	}
	
	/**
	 * Null bounds are open, replaced by SimpleDate.MIN_DATE or MAX_DATE. Both bounds are
	 * inclusive, and the result is null when no ovulation day falls between them.
	 */
	public SimpleDate getFirstOvulationBetween(SimpleDate fromDate, SimpleDate toDate) {
		// ovulationDays is kept sorted, so the first match is the earliest one
		if (fromDate == null) {
			fromDate = SimpleDate.MIN_DATE;
		}
		if (toDate == null) {
			toDate = SimpleDate.MAX_DATE;
		}
		for (SimpleDate d : ovulationDays) {
			if (d.toKey() >= fromDate.toKey() && d.toKey() <= toDate.toKey()) {
				return d;
			}
		}
		return null;
	}
}
