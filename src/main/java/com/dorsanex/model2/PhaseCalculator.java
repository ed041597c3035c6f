/*
 * Splits the cycle around today into menstrual, follicular, ovulation and luteal ranges. It uses
 * the ForecastCache for cycle starts and forecast days and CycleRecords for recorded periods and
 * ovulations. updatePhases bounds the current cycle, scans it for the end of bleeding and the
 * ovulation day, and sets the four phase entries. It then walks back up to three earlier cycles,
 * adding their ranges. Finally it puts the two phases around today into the list that getPhases
 * returns.
 */
package com.dorsanex.model2;

import android.util.Log;

import com.dorsanex.model.CycleRecords;
import com.dorsanex.model.ForecastCache;

import java.util.ArrayList;
import java.util.List;

public class PhaseCalculator {


    /**
     * Replaced by a new list on each updatePhases call, while the four entries it holds are
     * reused.
     */
    private List<CycleEntry> phases = new ArrayList<CycleEntry>();    


    public PhaseCalculator() {
	}
    
    public void updatePhases(ForecastCache fcache, CycleRecords crecords, int periodLen) {
        phases = new ArrayList<CycleEntry>();
        Log.d("SymptomPlus", "updatePhases");
        SimpleDate today = SimpleDate.now();
		SimpleDate cycleStartProbe = fcache.findPrevious(today);
		SimpleDate cycleEndProbe = null;
		SimpleDate endPeriod = null;
		SimpleDate ovulationDay = null;
		// The search starts the day after the cycle start, so the current start is not found
		// again.
		SimpleDate nextCyclePeriod = fcache.findNext(cycleStartProbe.plusDays(1));
		
		if (nextCyclePeriod == null) {
			// use fixed length to make prediction
			cycleEndProbe = cycleStartProbe.plusDays(fcache.getCycleLength() - 1);
		} else {
			// The cycle ends the day before the next start; a next start on the 29th ends it on
			// the 28th. Without one, a start on the 1st with length 28 also ends it on the 28th.
			cycleEndProbe = nextCyclePeriod.plusDays(-1);
		}
		
		// A recorded ovulation takes priority, and the scan below consults forecast ovulation only
		// when none was recorded.
		ovulationDay = crecords.getFirstOvulationBetween(cycleStartProbe, cycleEndProbe);
		
		SimpleDate ondt = cycleStartProbe.plusDays(0);
		
		// Each forecast or recorded period day moves endPeriod forward. Once an ovulation is
		// known, the first non-period day stops the scan. If none is known, the scan runs to the
		// cycle end. The body runs at least once, on the cycle start.
		do {
			if (fcache.isForecastPeriodDay(ondt) || crecords.hasPeriodOn(ondt)) { 
				endPeriod = ondt.plusDays(0);
			} else if (ovulationDay != null) {
				break;
			}
			if (ovulationDay == null) {
				if (fcache.isForecastOvulationDay(ondt)) {
					ovulationDay = ondt.plusDays(0);
				}
			}
			ondt = ondt.plusDays(1);
		} while (!cycleEndProbe.isBefore(ondt));
		
		menstrualPhase.setStart(cycleStartProbe);
		menstrualPhase.setEnd(endPeriod);
		// For the current cycle, the follicular phase starts on the cycle start, whereas earlier
		// cycles start it the day after the period.
		follicularPhase.setStart(cycleStartProbe);
		if (ovulationDay == null) {
			// no ovulation found: count back from the end of the cycle
			ovulationDay = cycleEndProbe.plusDays(-1 * periodLen + 1);
		}
		// With a cycle ending on the 28th and periodLen 14, the fallback ovulation is the 28th -
		// 13 = the 15th, so the follicular phase ends on the 14th.
		follicularPhase.setEnd(ovulationDay.plusDays(-1));
		ovulationPhase.setStart(ovulationDay);
		ovulationPhase.setEnd(ovulationDay); // currently treat ovulation as single day
		lutealPhase.setStart(ovulationDay.plusDays(1));
		lutealPhase.setEnd(cycleEndProbe);

		  // do a quick walk back for the past few cycles
		  SimpleDate cycleEndProbe2 = cycleStartProbe.plusDays(0);
		  
		  
		  // Up to three earlier cycles each end the day before the previously found start. When
		  // findPrevious returns null, the probe does not move, so the remaining rounds find
		  // nothing either.
		  for (int prevCycle = 0; prevCycle < 3; ++prevCycle) { 
			  
			  // find previous cycle
			  SimpleDate cycleStart = fcache.findPrevious(cycleEndProbe2.plusDays(-1));
			  if (cycleStart == null) {
				  continue;
			  }
			  SimpleDate cycleEnd = cycleEndProbe2.plusDays(-1);		  

			  SimpleDate endPeriod2 = null;
			  SimpleDate ovulationDay2 = crecords.getFirstOvulationBetween(cycleStart, cycleEnd); 
			  SimpleDate m = cycleStart.plusDays(0);;
			  
			  // Same scan as for the current cycle, applied to this earlier cycle.
			  do {
				  if (fcache.isForecastPeriodDay(m) || crecords.hasPeriodOn(m)) {
					  endPeriod2 = m.plusDays(0);
				  } else if (ovulationDay2 != null) {
					  break;
				  }
				  if (ovulationDay2 == null) {
					  if (fcache.isForecastOvulationDay(m)) {
						  ovulationDay2 = m.plusDays(0);
					  }
				  }
				  m = m.plusDays(1);
			  } while (!cycleEnd.isBefore(m));
			  if (ovulationDay2 == null) { 
				  ovulationDay2 = cycleEnd.plusDays(-1 * periodLen + 1);
			  }
			  
			  menstrualPhase.addRange(new DateRange(cycleStart, endPeriod2));
			  
			  // In earlier cycles the follicular phase runs from the day after bleeding to the day
			  // before ovulation.
			  follicularPhase.addRange(new DateRange(endPeriod2.plusDays(1), ovulationDay2.plusDays(-1)));
			  ovulationPhase.addRange(new DateRange(ovulationDay2, ovulationDay2));
			  lutealPhase.addRange(new DateRange(ovulationDay2.plusDays(1), cycleEnd));             
			  
			  // The next round ends its cycle the day before this start.
			  cycleEndProbe2 = cycleStart.plusDays(0);
		  }
		  
		  // Today's position picks the entries: in the period gives menstrual and follicular, and
		  // before ovulation gives follicular and ovulation. On ovulation gives ovulation and
		  // luteal, and after it up to the cycle end gives luteal and the next menstrual range.
		  // Outside all of these, phases stays empty.
		  if ((today.toKey() >= cycleStartProbe.toKey())
					&& (today.toKey() <= endPeriod.toKey())) {
					  menstrualPhase.populate(crecords);
					  this.phases.add(menstrualPhase);		
					  follicularPhase.populate(crecords);
					  this.phases.add(follicularPhase);   
		  // are they in the follicular phase?
		  } else if ((today.toKey() > endPeriod.toKey())
		&& (today.toKey() < ovulationDay.toKey())) {
					  follicularPhase.populate(crecords);
					  this.phases.add(follicularPhase);		
					  ovulationPhase.populate(crecords);
					  this.phases.add(ovulationPhase);                
		  } else if (today.toKey() == ovulationDay.toKey()) {
					  ovulationPhase.populate(crecords);
					  this.phases.add(ovulationPhase);             
					  lutealPhase.populate(crecords);
					  this.phases.add(lutealPhase);             
		  } else if (today.toKey() > ovulationDay.toKey() 
		&& (today.toKey() <= cycleEndProbe.toKey())) { 
					  lutealPhase.populate(crecords);
					  this.phases.add(lutealPhase);
					  // and next cycle is next
					  menstrualPhase.populate(crecords);
					  // These dates are set after populate ran, so populate saw the current
					  // cycle's menstrual range. The new range runs from the day after the cycle
					  // end for cycleLength + 1 days.
					  menstrualPhase.setStart(cycleEndProbe.plusDays(1));
					  menstrualPhase.setEnd(cycleEndProbe.plusDays(fcache.getCycleLength() + 1));
					  this.phases.add(menstrualPhase);                    
		  } 	  
		  
		  
    }

    public List<CycleEntry> getPhases() {
		return phases;
	}
    
	/**
	 * Created once and reused on every update, so an update also changes entries in lists returned
	 * earlier.
	 */
	private CycleEntry menstrualPhase = new CycleEntry(CycleEntry.PhaseType.MENSTURAL_PHASE);  
	private CycleEntry follicularPhase = new CycleEntry(CycleEntry.PhaseType.FOLLICULAR_PHASE);  	
	private CycleEntry ovulationPhase = new CycleEntry(CycleEntry.PhaseType.OVULATION_PHASE);
	private CycleEntry lutealPhase = new CycleEntry(CycleEntry.PhaseType.LUTEAL_PHASE);  
	
}
