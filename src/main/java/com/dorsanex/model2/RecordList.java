/*
 * Builds an ordered list of ProbabilityInfo segments from dated entries, each created with a null
 * end date. Each call either appends a segment or, for a type-0 entry, moves the last segment's
 * end date forward. That happens when the entry's length equals the last segment's getColor(), its
 * getPercent() is 0 and it is not highlighted.
 */
package com.dorsanex.model2;

import java.util.ArrayList;
import java.util.List;

public class RecordList {
  private List<ProbabilityInfo> segments;

  public RecordList() {
    this.segments = new ArrayList<ProbabilityInfo>();
  }

  /**
   * A new segment is appended when startOfNewSegment is set, when the list is empty, or when the
   * last segment fails any check below.
   */
  public void add(SimpleDate date, int type, int length, boolean startOfNewSegment) {
    if (startOfNewSegment) {
      ProbabilityInfo period = new ProbabilityInfo(date, null, type, length, startOfNewSegment);
      segments.add(period);
    } else {
      if (segments.size() > 0) {
        ProbabilityInfo lastSegment = segments.get(segments.size() - 1);
        // extend the last open segment of type 0 when the length matches
        if (type == 0 && lastSegment.getPercent() == 0 && !lastSegment.isHighlighted()) {
          if (length == lastSegment.getColor()) {
            // The last segment is changed in place; the set call only stores the same object
            // again.
            lastSegment.setEndDate(date);
            segments.set(segments.size() - 1, lastSegment);
          } else {
            ProbabilityInfo period = new ProbabilityInfo(date, null, type, length, startOfNewSegment);
            segments.add(period);
          }
        } else {
          ProbabilityInfo period = new ProbabilityInfo(date, null, type, length, startOfNewSegment);
          segments.add(period);
        }
      } else {
        ProbabilityInfo period = new ProbabilityInfo(date, null, type, length, startOfNewSegment);
        segments.add(period);
      }
    }
  }

  /**
   * Returns the live list, so changes made by callers affect later add calls.
   */
  public List<ProbabilityInfo> getSegments() {
    return segments;
  }

}
