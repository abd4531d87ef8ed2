/*
 * Parses iCalendar text from a stream once, in the constructor, using ical4j with its relaxed
 * parsing and compatibility hints, and keeps the resulting Calendar. The hints are set through the
 * static CompatibilityHints, so they reach beyond this instance. Every accessor goes through
 * getVEvent, which reads only the first VEVENT. The date, text, alarm and recurrence getters fall
 * back to null, -1 or "0" when parsing failed or the property is absent. The recurrence helpers
 * all read the same RRULE from getRRule.
 */
package valdator.roi.parser.ical;

import valdator.commons.string.StringUtils;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.GregorianCalendar;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.NumberList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Trigger;
import net.fortuna.ical4j.util.CompatibilityHints;

public class ICalParser
{
	/**
	 * These are compared case-insensitively with the Recur frequency in getRecurEndDate.
	 */
	public final static String DAILY = "DAILY";
	public final static String WEEKLY = "WEEKLY";
	public final static String MONTHLY = "MONTHLY";
	public final static String YEARLY = "YEARLY";

	private Calendar iCalendar = null;
	private InputStream inputStream = null;
	/**
	 * Kept only when the constructor gets a null or empty charset name.
	 */
	private String charSetName = "UTF-8";

	public ICalParser(InputStream contentStream, String charSetName)
	{
		inputStream = contentStream;
		if (charSetName != null && charSetName.length() > 0)
		{
			this.charSetName = charSetName;
		}
		// The stream is read to its end here. If parsing fails, iCalendar stays null and every
		// getter returns its fallback.
		parseICal();
	}

	private void parseICal()
	{
		//Enables relaxed parsing . In particular, the x-params can be missing their start parenthesis
		CompatibilityHints.setHintEnabled("ical4j.parsing.relaxed", true);
		//Enabled relaxed unfolding, which will allow unescaped carriage returns and line feed
		CompatibilityHints.setHintEnabled("ical4j.unfolding.relaxed", true);
		//Enables compatibility for horrible handling by outlook
		CompatibilityHints.setHintEnabled("ical4j.compatibility.outlook", true);
		//Enables relaxed validation, which will perform minimal validation (avoid exceptions when building)
		CompatibilityHints.setHintEnabled("ical4j.validation.relaxed", true);
		//Enables compatibility for Lotus Notes
		CompatibilityHints.setHintEnabled("ical4j.compatibility.notes", true);
		CalendarBuilder calendarBuilder = new CalendarBuilder();
		try
		{
			StringUtils stringUtils = new StringUtils();

			String parseString = stringUtils.streamToString(this.inputStream, charSetName);
			// Trimming removes surrounding whitespace and blank lines before the builder sees the
			// text.
			iCalendar = calendarBuilder.build(new StringReader(parseString.trim()));
	
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	public Calendar getCalendar()
	{
		return iCalendar;
	}

	public VEvent getVEvent()
	{
		return iCalendar != null ? (VEvent) iCalendar.getComponent("VEVENT") : null;
	}

	public java.util.Date getStartDate()
	{
		DtStart dtStart = null;
		VEvent vEvent = getVEvent();
		if (vEvent != null)
		{
			dtStart = vEvent.getStartDate();
		}
		return dtStart != null ? dtStart.getDate() : null;
	}

	public java.util.Date getEndDate()
	{
		DtEnd dtEnd = null;
		VEvent vEvent = getVEvent();
		if (vEvent != null)
		{
			dtEnd = vEvent.getEndDate();
		}
		return dtEnd != null ? dtEnd.getDate() : null;
	}

	public String getDescription()
	{
		Description description = null;
		VEvent vEvent = getVEvent();
		if (vEvent != null)
		{
			description = vEvent.getDescription();
		}
		return description != null ? description.getValue() : null;
	}

	public String getXAltDesc()
	{
		String xAltDesc = null;
		VEvent vEvent = getVEvent();
		if (vEvent != null)
		{
			// Read by property name because Property has no typed accessor for it.
			Property xAltDescProperty = vEvent.getProperty("X-ALT-DESC");
			if (xAltDescProperty != null)
			{
				xAltDesc = xAltDescProperty.getValue();
			}
		}
		return xAltDesc;
	}

	public String getSummary()
	{
		Summary summary = null;
		VEvent vEvent = getVEvent();
		if (vEvent != null)
		{
			summary = vEvent.getSummary();
		}
		return summary != null ? summary.getValue() : null;
	}

	public VAlarm getVAlarm()
	{
		VAlarm alarm = null;
		VEvent vEvent = getVEvent();
		if (vEvent != null)
		{
			ComponentList componentList = vEvent.getAlarms();
			// Only the first alarm of the event is considered.
			if (componentList.size() > 0)
			{
				alarm = (VAlarm) componentList.get(0);
			}
		}
		return alarm;
	}

	public String getReminderValue()
	{
		VAlarm vAlarm = getVAlarm();
		if (vAlarm != null)
		{
			Trigger trigger = vAlarm.getTrigger();
			if (trigger != null)
			{
				// Gives seconds as a string. Example: a 1-day 2-hour 30-minute trigger gives 86400
				// + 7200 + 1800 = "95400". The result is "0" when there is no alarm or trigger,
				// and null when the trigger has no duration.
				Dur dur = trigger.getDuration();
				return dur != null ? 
						new Integer(dur.getDays() * 24  * 3600 + dur.getHours() * 3600 + dur.getMinutes() * 60).toString() : 
						null;
			}
		}
		return "0";
	}

	public RRule getRRule()
	{
		RRule rRule = null;
		VEvent vEvent = getVEvent();
		if (vEvent != null)
		{
			rRule = (RRule) vEvent.getProperty("RRULE");
		}
		return rRule;
	}

	public String getRecurFrequency()
	{
		RRule rRule = getRRule();
		if (rRule != null)
		{
			Recur recur = rRule.getRecur();
			if (recur != null)
			{
				return recur.getFrequency();
			}
		}
		return null;
	}

	public int getRecurInterval()
	{
		RRule rRule = getRRule();
		if (rRule != null)
		{
			Recur recur = rRule.getRecur();
			if (recur != null)
			{
				return recur.getInterval();
			}
		}
		return -1;
	}

	public String getRecurWeekDay()
	{
		RRule rRule = getRRule();
		if (rRule != null)
		{
			Recur recur = rRule.getRecur();
			if (recur != null)
			{
				WeekDayList weekDayList = recur.getDayList();
				if (weekDayList != null && weekDayList.size() > 0)
				{
					// Only the first BYDAY entry is used; getDay gives its two-letter code, such
					// as "MO".
					return ((WeekDay) weekDayList.get(0)).getDay();
				}
			}
		}
		return null;
	}

	public int getRecurWeekDayOffset()
	{
		RRule rRule = getRRule();
		if (rRule != null)
		{
			Recur recur = rRule.getRecur();
			if (recur != null)
			{
				// BYSETPOS takes precedence over the BYDAY offset. Example: "BYDAY=MO;BYSETPOS=2"
				// and "BYDAY=2MO" both give 2.
				NumberList setPosList = recur.getSetPosList();
				if (setPosList != null && setPosList.size() > 0)
				{
					return new Integer(setPosList.get(0).toString()).intValue();
				}
				WeekDayList weekDayList = recur.getDayList();
				if (weekDayList != null && weekDayList.size() > 0)
				{
					return ((WeekDay) weekDayList.get(0)).getOffset();
				}
			}
		}
		return -1;
	}

	/**
	 * When COUNT is set and a frequency exists, the last occurrence is found by moving a seek date
	 * forward from the start and asking getNextDate for the next occurrence after it. Otherwise
	 * the UNTIL date is returned, which may be null.
	 */
	public java.util.Date getRecurEndDate()
	{
		RRule rRule = getRRule();
		if (rRule != null)
		{
			Recur recur = rRule.getRecur();
			int count = recur.getCount();
			if (count > 0)
			{
				String frequency = getRecurFrequency();
				Date lastDate = null;
				if (frequency != null)
				{
					// A zero or negative interval counts as 1.
					int interval = recur.getInterval() > 0 ? recur.getInterval(): 1;
					java.util.Date startDate = getStartDate();
					GregorianCalendar newCal = new GregorianCalendar();
					newCal.setTime(startDate);
					if (frequency.equalsIgnoreCase(DAILY))
					{
						// Example: DAILY, interval 1, COUNT 5, starting on day 1 gives a seek date
						// on day 4, and the next occurrence is day 5, the fifth one. The lenient
						// calendar rolls an overflowing day of month into later months.
						newCal.set(GregorianCalendar.DAY_OF_MONTH, newCal.get(GregorianCalendar.DAY_OF_MONTH) + (interval * (count -2)));
					}
					else if (frequency.equalsIgnoreCase(WEEKLY))
					{
						newCal.add(GregorianCalendar.WEEK_OF_YEAR, interval * (count -2));
					}
					else if (frequency.equalsIgnoreCase(MONTHLY))
					{
						newCal.set(GregorianCalendar.MONTH, newCal.get(GregorianCalendar.MONTH) + (interval * (count -2)));
					}
					else if (frequency.equalsIgnoreCase(YEARLY))
					{
						newCal.set(GregorianCalendar.YEAR, newCal.get(GregorianCalendar.YEAR) + (interval * (count -2)));
					}
					lastDate = recur.getNextDate(new net.fortuna.ical4j.model.Date(startDate), new net.fortuna.ical4j.model.Date(newCal.getTime()));
					return lastDate;
				}
			}
			if (recur != null)
			{
				return recur.getUntil();
			}
		}
		return null;
	}

	public String getClassification()
	{
		String value = null;
		VEvent vEvent = getVEvent();
		if (vEvent != null)
		{
			Clazz clazz = vEvent.getClassification();
			if (clazz != null)
			{
				value = clazz.getValue();
			}
		}
		return value;
	}

	public boolean hasRRule()
	{
		return getRRule() != null;
	}

	/**
	 * Gives the serialized calendar when parsing succeeded, and otherwise Object's default text.
	 */
	public String toString()
	{
		if (iCalendar != null)
		{
			return iCalendar.toString();
		}
		else
		{
			return super.toString();
		}
	}
}
