/*
 * Builds the statistics list from the CycleStatistic values, showing each one as either a heading
 * row or a value row. The constructor picks which statistics appear, based on the records and
 * settings in the data store. getView then asks getTitle, getSubtitle, getUndertitle and getValue
 * for the texts of a row. Each of these reads the data store again through getModel, so rows
 * reflect the model when they are drawn, not when the adapter was built. getItemViewType decides
 * which of the two layouts a row uses.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.CycleStatistic;
import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatisticsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Statistics to show, in CycleStatistic declaration order, fixed once the constructor returns.
	 */
	private List<CycleStatistic> items;

	public StatisticsAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<CycleStatistic>();
		getModel().hasSexRecord();
		boolean hasOrgasm = getModel().hasOrgasmRecord();
		// ORGASM_PER and the weekly, monthly and yearly orgasm rows are kept only when
		// hasOrgasmRecord is true. UNUSUAL_LONG_CYCLES is kept only when
		// getPeriodIgnoreCycleLength() is non-zero. Every other statistic is always listed, in the
		// order values() returns.
		for (CycleStatistic stat : CycleStatistic.values()) {
			if ((stat != CycleStatistic.ORGASM_PER_WEEK && stat != CycleStatistic.ORGASM_PER_MONTH && stat != CycleStatistic.ORGASM_PER_YEAR)
				|| hasOrgasm) {
				if ((stat != CycleStatistic.ORGASM_PER)
					|| hasOrgasm) {
					// Only a setting of exactly 0 drops the row; negative and positive values both
					// keep it.
					if (stat != CycleStatistic.UNUSUAL_LONG_CYCLES || getModel().getSettings().getPeriodIgnoreCycleLength() != 0) {
						items.add(stat);
					}
				}
			}
		}
	}
	
	/**
	 * Looked up through the application context on every call rather than stored.
	 */
	protected CalendarModel getModel() {
		return ((MainApplication) context.getApplicationContext()).getDataStore();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Two layouts: type 1 for headings and type 0 for value rows. getItemViewType must return only
	 * these two values.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The listed statistics are the group headings; every other statistic, such as the per-window
	 * averages and rates, is a value row.
	 */
	public int getItemViewType(int position) {
		CycleStatistic item = items.get(position);
		if (item == CycleStatistic.START_DATE_OF_FIRST_CYCLE || item == CycleStatistic.AVERAGE_CYCLE_LENGTH
				 || item == CycleStatistic.SHORTEST_CYCLE || item == CycleStatistic.LONGEST_CYCLE
				 || item == CycleStatistic.AVERAGE_PERIOD || item == CycleStatistic.SEX_PER
				 || item == CycleStatistic.UNUSUAL_LONG_CYCLES || item == CycleStatistic.ORGASM_PER) {
			return 1;
		} else {
			return 0;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh layout with no parent is inflated on every call; convertView is not used.
		View layout = null;
		CycleStatistic item = items.get(position);
		int viewType = getItemViewType(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (viewType == 0) {
			// normal item
			layout = (ViewGroup) inflater.inflate(R.layout.statistics_list_item, null);
			TextView txtSubtitle = (TextView) layout.findViewById(R.id.statistics_list_item_subtitle_textview);
			TextView txtValue = (TextView) layout.findViewById(R.id.statistics_list_item_value_textview);
			TextView txtUndertitle = (TextView) layout.findViewById(R.id.statistics_list_item_undertitle_textview);

			String subtitle = getSubtitle(item);
			if (subtitle != null) {
				txtSubtitle.setText(subtitle);
			} else {
				txtSubtitle.setVisibility(View.GONE);
			}
			// getUndertitle is non-null only for UNUSUAL_LONG_CYCLES, which is a heading, so value
			// rows always hide this line.
			String undertitle = getUndertitle(item);
			if (undertitle != null) {
				txtUndertitle.setText(undertitle);
			} else {
				txtUndertitle.setVisibility(View.GONE);
			}
			// getValue returns "-" when a statistic has no data to show.
			txtValue.setText(getValue(item));
		} else {
			// group heading
			layout = (ViewGroup) inflater.inflate(R.layout.statistics_list_item_header, null);
			TextView txtTitle = (TextView) layout.findViewById(R.id.statistics_list_item_title_textview);
			TextView txtValue = (TextView) layout.findViewById(R.id.statistics_list_item_value_textview);
			txtTitle.setText(getTitle(item));
			// UNUSUAL_LONG_CYCLES shows its recorded cycles. Most other headings get "" and have
			// their value hidden; null is hidden too.
			String undertitle = getUndertitle(item);
			if (undertitle != null) {
				txtValue.setText(undertitle);
			} else if (getValue(item) != null && !getValue(item).equals("")) {
				txtValue.setText(getValue(item));
			} else {
				txtValue.setVisibility(View.GONE);
			}
		}
		return layout;
	}

	/**
	 * Maps a statistic to its heading string. Several statistics share one string. It returns null
	 * for statistics not listed, and for UNUSUAL_LONG_CYCLES unless the setting is positive.
	 */
	private String getTitle(CycleStatistic stat) {
		if (stat == CycleStatistic.START_DATE_OF_FIRST_CYCLE) {
			return context.getString(R.string.first_cycle_start_date);
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH) {
			return context.getString(R.string.average_cycle_length);
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_3_MONTHS) {
			return context.getString(R.string.average_cycle_length);
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_6_MONTHS) {
			return context.getString(R.string.average_cycle_length);
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_9_MONTHS) {
			return context.getString(R.string.average_cycle_length);
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_12_MONTHS) {
			return context.getString(R.string.average_cycle_length);
		} else if (stat == CycleStatistic.SHORTEST_CYCLE) {
			return context.getString(R.string.shortest_cycle_length);
		} else if (stat == CycleStatistic.SHORTEST_CYCLE_LENGTH) {
			return context.getString(R.string.shortest_cycle_length);
		} else if (stat == CycleStatistic.LONGEST_CYCLE_LENGTH) {
			return context.getString(R.string.longest_cycle_length);
		} else if (stat == CycleStatistic.LONGEST_CYCLE) {
			return context.getString(R.string.longest_cycle_length);
		} else if (stat == CycleStatistic.AVERAGE_PERIOD) {
			return context.getString(R.string.average_period_length);
		} else if (stat == CycleStatistic.AVERAGE_PERIOD_LENGTH) {
			return context.getString(R.string.average_period_length);
		} else if (stat == CycleStatistic.SEX_PER) {
			return context.getString(R.string.average_sex_rate);
		} else if (stat == CycleStatistic.SEX_PER_WEEK) {
			return context.getString(R.string.average_sex_rate);
		} else if (stat == CycleStatistic.SEX_PER_MONTH) {
			return context.getString(R.string.average_sex_rate);
		} else if (stat == CycleStatistic.SEX_PER_YEAR) {
			return context.getString(R.string.average_sex_rate);
		} else if (stat == CycleStatistic.ORGASM_PER_WEEK) {
			return context.getString(R.string.sex_orgasm);
		} else if (stat == CycleStatistic.ORGASM_PER) {
			return context.getString(R.string.sex_orgasm);
		} else if (stat == CycleStatistic.ORGASM_PER_MONTH) {
			return context.getString(R.string.sex_orgasm);
		} else if (stat == CycleStatistic.ORGASM_PER_YEAR) {
			return context.getString(R.string.sex_orgasm);
		} else if (stat == CycleStatistic.UNUSUAL_LONG_CYCLES && getModel().getSettings().getPeriodIgnoreCycleLength() > 0) {
			return context.getString(R.string.unusually_long_cycles);
		} else {
			return null;
		}
	}

	/**
	 * Text under a value row's label naming its unit and time window. For example, SEX_PER_WEEK
	 * gives the per_week string, a comma and a space, then last_12_months. Null hides the subtitle
	 * view.
	 */
	private String getSubtitle(CycleStatistic stat) {
		if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_3_MONTHS) {
			return context.getString(R.string.last_3_months);
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_6_MONTHS) {
			return context.getString(R.string.last_6_months);
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_9_MONTHS) {
			return context.getString(R.string.last_9_months);
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_12_MONTHS) {
			return context.getString(R.string.last_12_months);
		} else if (stat == CycleStatistic.AVERAGE_PERIOD_LENGTH) {
			return context.getString(R.string.last_12_months);
		} else if (stat == CycleStatistic.SEX_PER_WEEK) {
			return context.getString(R.string.per_week) + ", " + context.getString(R.string.last_12_months);
		} else if (stat == CycleStatistic.SEX_PER_MONTH) {
			return context.getString(R.string.per_month) + ", " + context.getString(R.string.last_12_months);
		} else if (stat == CycleStatistic.SEX_PER_YEAR) {
			return context.getString(R.string.per_year) + ", " + context.getString(R.string.last_12_months);
		} else if (stat == CycleStatistic.ORGASM_PER_WEEK) {
			return context.getString(R.string.per_week) + ", " + context.getString(R.string.last_12_months);
		} else if (stat == CycleStatistic.ORGASM_PER_MONTH) {
			return context.getString(R.string.per_month) + ", " + context.getString(R.string.last_12_months);
		} else if (stat == CycleStatistic.ORGASM_PER_YEAR) {
			return context.getString(R.string.per_year) + ", " + context.getString(R.string.last_12_months);
		} else if (stat == CycleStatistic.SHORTEST_CYCLE_LENGTH) {
			return context.getString(R.string.last_12_months);
		} else if (stat == CycleStatistic.LONGEST_CYCLE_LENGTH) {
			return context.getString(R.string.last_12_months);
		} else {
			return null;
		}
	}

	/**
	 * Lists the ranges from getUnusualLongCycles one per line, each as start-end followed by a day
	 * count in parentheses. Returns null for any other statistic or when the list is empty.
	 */
	private String getUndertitle(CycleStatistic stat) {
		if (stat == CycleStatistic.UNUSUAL_LONG_CYCLES) {
			// Fetched from the model on each bind, so newly recorded ranges appear the next time
			// the row is drawn.
			List<DateRange> pregnancyPeriods = getModel().getUnusualLongCycles();
			if (pregnancyPeriods.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (DateRange dateRange : pregnancyPeriods) {
					if (sb.length() > 0) {
						sb.append("\n");
					}
					sb.append(AppUtil.formatDateLocaleDefault(context, dateRange.getStart()));
					sb.append("-");
					sb.append(AppUtil.formatDateLocaleDefault(context, dateRange.getEnd()));
					sb.append(" (");
					// Adds one to getSpanDays(): a span of 44 shows as 45 followed by the day
					// abbreviation.
					sb.append(String.valueOf(dateRange.getSpanDays() + 1));
					sb.append(context.getString(R.string.day_abbrev));
					sb.append(")");
				}
				return sb.toString();
			}
		}
		return null;
	}

	/**
	 * Starts from "", so statistics with no branch below, the remaining headings, return an empty
	 * string that getView treats as no value.
	 */
	private String getValue(CycleStatistic stat) {
		String value = "";
		CalendarModel model = getModel();
		if (stat == CycleStatistic.START_DATE_OF_FIRST_CYCLE) {
			// Uses the start of the first element of getPeriods(); an empty list shows "-".
			SimpleDate lastPeriod = model.getPeriods().isEmpty() ? null : model.getPeriods().get(0).getStart();
			if (lastPeriod != null) {
				value = AppUtil.formatDateLocaleDefault(context, lastPeriod);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_3_MONTHS) {
			// Passes 3 for the LAST_3_MONTHS row. A result of 0 or less shows "-"; otherwise,
			// e.g., 28 becomes "28 " followed by the day abbreviation.
			int num = model.getAverageCycleLength(3);
			if (num > 0) {
				value = String.valueOf(num) + " " + context.getString(R.string.day_abbrev);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_6_MONTHS) {
			int num = model.getAverageCycleLength(6);
			if (num > 0) {
				value = String.valueOf(num) + " " + context.getString(R.string.day_abbrev);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_9_MONTHS) {
			int num = model.getAverageCycleLength(9);
			if (num > 0) {
				value = String.valueOf(num) + " " + context.getString(R.string.day_abbrev);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.AVERAGE_CYCLE_LENGTH_LAST_12_MONTHS) {
			int num = model.getAverageCycleLength(12);
			if (num > 0) {
				value = String.valueOf(num) + " " + context.getString(R.string.day_abbrev);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.AVERAGE_PERIOD_LENGTH) {
			// Passes 12, matching the last_12_months subtitle this row is given.
			int num = model.getAveragePeriodLength(12);
			if (num > 0) {
				value = String.valueOf(num) + " " + context.getString(R.string.day_abbrev);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.SEX_PER_WEEK) {
			double num = model.getWeeklySexCount();
			// Values up to 0.01 show "-". Above that, "#.#" keeps at most one decimal and drops a
			// trailing zero, so 2.46 gives "2.5" and 3.0 gives "3".
			if (num > 0.01) {
				DecimalFormat df = new DecimalFormat("#.#");
				value = df.format(num);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.SEX_PER_MONTH) {
			double num = model.getMonthlySexCount();
			if (num > 0.01) {
				DecimalFormat df = new DecimalFormat("#.#");
				value = df.format(num);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.SEX_PER_YEAR) {
			double num = model.getYearlySexCount();
			if (num > 0.01) {
				DecimalFormat df = new DecimalFormat("#.#");
				value = df.format(num);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.ORGASM_PER_WEEK) {
			// The orgasm rows read the rate getters, while the sex rows above read the count
			// getters; the formatting is the same.
			double num = model.getWeeklySexRate();
			if (num > 0.01) {
				DecimalFormat df = new DecimalFormat("#.#");
				value = df.format(num);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.ORGASM_PER_MONTH) {
			double num = model.getMonthlySexRate();
			if (num > 0.01) {
				DecimalFormat df = new DecimalFormat("#.#");
				value = df.format(num);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.ORGASM_PER_YEAR) {
			double num = model.getYearlySexRate();
			if (num > 0.01) {
				DecimalFormat df = new DecimalFormat("#.#");
				value = df.format(num);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.SHORTEST_CYCLE_LENGTH) {
			// Same day formatting as the averages: 0 or less shows "-".
			int num = model.getShortestCycle();
			if (num > 0) {
				value = String.valueOf(num) + " " + context.getString(R.string.day_abbrev);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.LONGEST_CYCLE_LENGTH) {
			int num = model.getLongestCycle();
			if (num > 0) {
				value = String.valueOf(num) + " " + context.getString(R.string.day_abbrev);
			} else {
				value = "-";
			}
		} else if (stat == CycleStatistic.UNUSUAL_LONG_CYCLES) {
			// null means the setting is off, and "" means periods exist. null hides the heading
			// value, and with "" the heading shows the recorded periods instead. "-" is shown only
			// when the setting is on and nothing is recorded.
			if (getModel().getSettings().getPeriodIgnoreCycleLength() > 0) {
				// Checks the same list that getUndertitle formats for this heading.
				if (getModel().getUnusualLongCycles().size() > 0) {
					value = "";
				} else {
					value = "-";
				}
			} else {
				value = null;
			}
		} else {
			value = "";
		}
		return value;
	}
}
