/*
 * Builds one cycle phase's list of trackable symptoms and ranks them for display. The constructor
 * picks a header string resource, a description string resource and a fixed symptom list for the
 * phase. Callers add past date ranges with addRange. populate then scores each symptom from the
 * records in those ranges, or sets it to 100 if it is recorded today, adds a random amount, and
 * sorts the list highest score first. The start and end dates are only stored and returned.
 */
package com.dorsanex.model2;

import android.content.Context;
import android.util.Log;

import com.dorsanex.R;
import com.dorsanex.model.CycleRecords;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CycleEntry {
	private SimpleDate fromDate, toDate;
	/**
	 * Zero means no string resource, and getHeaderText and getSubText then return an empty string.
	 */
	private int labelResId = 0;
	private int descriptionResId = 0;
	private PhaseType phaseType;
	/**
	 * One ItemHolder per symptom, in the constructor's order until populate sorts it. getItems
	 * returns this list itself, so callers see and can change the same objects.
	 */
	private List<ItemHolder> items;
	/**
	 * Past date ranges that populate scans. The list stays empty until addRange is called, and
	 * while it is empty populate only applies the random step.
	 */
	private List<DateRange> ranges;
	
	/**
	 * The constructor's switch has a case for each of these four, so every phase gets a label, a
	 * description and at least three items.
	 */
	public enum PhaseType { MENSTURAL_PHASE, FOLLICULAR_PHASE, OVULATION_PHASE, LUTEAL_PHASE };
	
	public CycleEntry(PhaseType phaseType) {
		this.phaseType = phaseType;
		items = new ArrayList<>();
		ranges = new ArrayList<>();
		
		// Some symptoms, such as irritability, headaches, bloating and breast sensitivity, appear
		// in more than one phase; each CycleEntry makes its own ItemHolder for them.
		switch (this.phaseType) {
		case MENSTURAL_PHASE:
			labelResId = R.string.ia_menstrual_phase;
			descriptionResId = R.string.ia_menstrual_phase_desc;
			items.add(new ItemHolder(TrackableItem.SYMPTOM_CRAMPS));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_BREAST_SENSITIVITY));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_BLOATING));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_IRRITABILITY));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_HEADACHES));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_FATIGUE));
			break;
		case FOLLICULAR_PHASE:
			labelResId = R.string.ia_follicular_phase;
			descriptionResId = R.string.ia_follicular_phase_desc;
			items.add(new ItemHolder(TrackableItem.SYMPTOM_ANXIETY));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_IRRITABILITY));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_POOR_CONCENTRATION_FOCUS));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_MUSCLE_JOINT_PAIN));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_NECK_ACHES));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_BACKACHES));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_VAGINAL_DRYNESS));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_ITCHY));
			break;
		case OVULATION_PHASE:
			labelResId = R.string.ia_ovulation_phase;
			descriptionResId = R.string.ia_ovulation_phase_desc;
			items.add(new ItemHolder(TrackableItem.SYMPTOM_VAGINAL_DISCHARGE));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_HEADACHES));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_OVULATION_PAIN));
			break;
		case LUTEAL_PHASE:
			labelResId = R.string.ia_luteal_phase;
			descriptionResId = R.string.ia_luteal_phase_desc;
			items.add(new ItemHolder(TrackableItem.SYMPTOM_BLOATING));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_BREAST_PAIN));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_SWOLLEN_BREASTS));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_BREAST_SENSITIVITY));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_INSOMNIA));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_CRAVINGS_SALTY));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_CRAVINGS_SWEET));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_CRAVINGS_FRUIT));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_CRAVINGS_VEGETABLES));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_CRAVINGS_SPICY_FOOD));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_INHIBITED_SEXUAL_DESIRE));
			items.add(new ItemHolder(TrackableItem.SYMPTOM_LIBIDO));
			break;
		}
	}
	
	/**
	 * Returns min plus a whole number from zero up to max - min - 1, because the cast truncates a
	 * value below max - min; randomInRange(20, 30) gives 20 to 29.
	 */
	private int randomInRange(int min, int max) {
		return min + (int)(Math.random() * ((max - min) + 0));
	}
	
	public void addRange(DateRange range) {
		ranges.add(range);
	}
	
	public String getSubText(Context context) {
		if (descriptionResId != 0) {
			return context.getString(descriptionResId);
		} else {
			return "";
		}
	}
	
	public SimpleDate getEndDate() {
		return toDate;
	}
	
	public String getHeaderText(Context context) {
		if (labelResId != 0) {
			return context.getString(labelResId);
		} else {
			return "";
		}
	}

	public SimpleDate getStartDate() {
		return fromDate;
	}

	public List<ItemHolder> getItems() {
		return items;
	}

	public void setEnd(SimpleDate toDate) {
		this.toDate = toDate;
	}

	public void setStart(SimpleDate fromDate) {
		this.fromDate = fromDate;
	}
	
	/**
	 * Values are added to what the items already hold, so a second call adds on top of the first.
	 */
	public void populate(CycleRecords cycleRecords) {
		SimpleDate today = SimpleDate.now();
		
		for (ItemHolder item: items) {
			// An item recorded today skips the range scan and is set to 100.
			if (!cycleRecords.isRecordOfType(today, item.getOwner())) {
				for (DateRange range: ranges) {
					Log.d("CyclePhase", range.start.toKey() + " - " + range.end.toKey());
					int count = 0;
					// The do-while checks range.start before comparing, so a one-day range still
					// checks exactly one day. Days are compared by their toKey values.
					SimpleDate date = range.start;
					do {
						if (cycleRecords.isRecordOfType(date, item.getOwner())) {
							count++;
						}
						date = date.plusDays(1);
					} while (date.toKey() <= range.end.toKey());
					// Points per range grow with the number of days that had the record: one day
					// gives 10, two give 12, three or more give 15, so each range adds at most 15.
					int score = 0;
					if (count > 0) {
						score += 10;
					}
					if (count > 1) {
						score += 2;
					}
					if (count > 2) {
						score += 3;
					}
					item.setValue(item.getValue() + score);
				}
				// Example: three matching days in each of two ranges add 30, and a value that
				// started at 0 then becomes 30 plus 20 to 29, so 50 to 59. With items starting at
				// 0, any matched item (at least 10 + 20) ranks above every unmatched one, which
				// gets a fresh 15 to 29.
				int value = item.getValue();
				if (value > 0) {
					// it was checked in at least one of the cycles
					int f = randomInRange(20, 30);
					item.setValue(value + f);
				} else {
					// randomize the item a bit
					int f = randomInRange(15, 30);
					item.setValue(f);
				}
			} else {
				item.setValue(100);
			}
		}

		// Sorts in descending order by swapping the arguments to compareTo. Collections.sort is
		// stable, so equal values keep their earlier order.
		Collections.sort(items, new Comparator<ItemHolder>() {
			@Override
			public int compare(ItemHolder lhs, ItemHolder rhs) {
				return rhs.getValue().compareTo(lhs.getValue());
			}
		});
	}
}
