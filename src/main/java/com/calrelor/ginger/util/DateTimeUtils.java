/*
 * Formats timestamps for display and maps a date to its star sign, sign name, sign icon, zodiac
 * animal and half-decade label. The relative formatters compare a time with the current moment and
 * choose today, yesterday, same-week, same-year or older wording, using the day-period lookups to
 * put a part-of-day label before times. The sign methods share constellationStartDays, which moves
 * a date back one month when it falls before that month's start day. The lookup tables are static
 * arrays that stay null until the first call that needs them fills them.
 */
package com.calrelor.ginger.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.calrelor.ginger.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Utils, for date or time processing in Ginger App.
 */
public class DateTimeUtils {
	
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Each duration is built from the one before it, so DAY_MILLIS is 24 * 60 * 60 * 1000 =
	 * 86,400,000.
	 */
	public static final long SECOND_MILLIS = 1000;
	public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
	public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
	public static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * constellation icon
     */
    public static int[] constellationIcons = null;
    
	/**
	 * Start day of each sign, indexed by Calendar.MONTH (0 for January). A date before its month's
	 * entry belongs to the previous month's sign: January 19 gives index -1, which the sign
	 * methods wrap to 11.
	 */
	public static final int[] constellationStartDays = { 20, 19, 21, 21, 21,
			22, 23, 23, 23, 23, 22, 22 };
	/**
	 * These caches are filled once by the matching method, and the name and animal strings are
	 * resolved with the Context passed on that first call.
	 */
	public static String[] zodiacAnimals = null;
	public static String[] constellationNames = null;
	public static ZodiacSign[] constellations = null;

	/**
	 * Declared in the same order as constellationStartDays, so Aquarius pairs with index 0 (from
	 * January 20) and Capricorn with index 11 (from December 22).
	 */
	public static enum ZodiacSign {
		Aquarius, // 宝瓶
		Pisces, // 双鱼
		Aries, // 白羊
		Taurus, // 金牛
		Gemini, // 双子
		Cancer, // 巨蟹
		Leo, // 狮子
		Virgo, // 处女
		Libra, // 天秤
		Scorpio, // 天蝎
		Sagittarius, // 射手
		Capricorn, // 摩羯
	}

    /**
     * format date
     */
	public static String formatDateTrimmed(String fmt, long millis) {
		String date = DateFormat.format(fmt, millis).toString();
		String dateTrimmed = "";

		// Trims whitespace and drops a single leading zero, so "09:05" becomes "9:05" and "00:30"
		// becomes "0:30". An empty formatted string gives "".
		if (!TextUtils.isEmpty(date)) {
			dateTrimmed = date.trim();
			if (dateTrimmed.startsWith("0")) {
				dateTrimmed = dateTrimmed.substring(1);
			}
		}
		return dateTrimmed;
	}

    /**
     * format date preWeek
     */
	public static String getPreWeekName(Context context, int dayOfWeek) {
		String s = "";
		// dayOfWeek uses the Calendar constants (SUNDAY is 1, SATURDAY is 7). Any other value
		// leaves the empty string.
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			s = context.getString(R.string.fmt_pre_week_sunday);
			break;

		case Calendar.MONDAY:
			s = context.getString(R.string.fmt_pre_week_monday);
			break;

		case Calendar.TUESDAY:
			s = context.getString(R.string.fmt_pre_week_tuesday);
			break;

		case Calendar.WEDNESDAY:
			s = context.getString(R.string.fmt_pre_week_wednesday);
			break;

		case Calendar.THURSDAY:
			s = context.getString(R.string.fmt_pre_week_thursday);
			break;

		case Calendar.FRIDAY:
			s = context.getString(R.string.fmt_pre_week_friday);
			break;

		case Calendar.SATURDAY:
			s = context.getString(R.string.fmt_pre_week_saturday);
			break;
		default:
			break;
		}
		return s;
	}

    /**
     * format date nextweek
     */
	public static String getNextWeekName(Context context, int dayOfWeek) {
		String s = "";
		// Uses the same mapping as getPreWeekName but with the next-week resources, and unknown
		// values also give "".
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			s = context.getString(R.string.fmt_pre_next_week_sunday);
			break;

		case Calendar.MONDAY:
			s = context.getString(R.string.fmt_pre_next_week_monday);
			break;

		case Calendar.TUESDAY:
			s = context.getString(R.string.fmt_pre_next_week_tuesday);
			break;

		case Calendar.WEDNESDAY:
			s = context.getString(R.string.fmt_pre_next_week_wednesday);
			break;

		case Calendar.THURSDAY:
			s = context.getString(R.string.fmt_pre_next_week_thursday);
			break;

		case Calendar.FRIDAY:
			s = context.getString(R.string.fmt_pre_next_week_friday);
			break;

		case Calendar.SATURDAY:
			s = context.getString(R.string.fmt_pre_next_week_saturday);
			break;
		default:
			break;
		}
		return s;
	}

    /**
     * get day period string by hour
     */
    public static CharSequence getDayPeriodByHour(Context context, int hour) {
        //  00:00   -  05:59 凌晨
        //  06:00    -  11:59 上午
        //  12:00  -  12 点 中午
        //  13:00   -  17:59 下午
        //  18:00   -  23:59 晚上
        CharSequence daytimePeriod = "";
        // The bounds are tested in order, so each upper bound is exclusive: 5 gives dawn, 12 gives
        // noon, 13 gives afternoon, and any hour from 18 up, including values above 23, gives
        // evening.
        if (hour < 0)
            daytimePeriod = "";
        else if (hour < 6)
            daytimePeriod = context.getString(R.string.fmt_dawn);
        else if (hour < 12)
            daytimePeriod = context.getString(R.string.fmt_morning);
        else if (hour < 13)
            daytimePeriod = context.getString(R.string.fmt_noon);
        else if (hour < 18)
            daytimePeriod = context.getString(R.string.fmt_afternoon);
        else
            daytimePeriod = context.getString(R.string.fmt_evening);
        return daytimePeriod;
    }

    /**
     * get day period string by millis
     */
    public static CharSequence getDayPeriodByMillis(Context context, long millis) {
        //  00:00   -  05:59 凌晨
        //  06:00    -  11:59 上午
        //  12:00  -  12 点 中午
        //  13:00   -  17:59 下午
        //  18:00   -  23:59 晚上
        CharSequence daytimePeriod = "";
        // millis is an offset from midnight, not an epoch time. For example, 14 * HOUR_MILLIS
        // (50,400,000) is at least 13 hours and below 18 hours, so it gives afternoon.
        if (millis < 0)
            daytimePeriod = "";
        else if (millis < 6 * HOUR_MILLIS)
            daytimePeriod = context.getString(R.string.fmt_dawn);
        else if (millis < 12 * HOUR_MILLIS)
            daytimePeriod = context.getString(R.string.fmt_morning);
        else if (millis < 13 * HOUR_MILLIS)
            daytimePeriod = context.getString(R.string.fmt_noon);
        else if (millis < 18 * HOUR_MILLIS)
            daytimePeriod = context.getString(R.string.fmt_afternoon);
        else
            daytimePeriod = context.getString(R.string.fmt_evening);
        return daytimePeriod;
    }

    /**
     * format date string by millis
     */
	public static CharSequence formatRelativeTime(Context context, long millis, boolean forListView) {
		CharSequence diff = "";
		// Times under one hour after the epoch, including zero and negative values, give an empty
		// result.
		if (millis < HOUR_MILLIS) {
			return diff;
		}
		
		// Both times are broken down in the default time zone, so every comparison below uses the
		// local year, day of year, week number and hour.
		Time dateTime = new Time();
		dateTime.set(millis);
		Time now = new Time();
		now.setToNow();


		// For the same local day, the result is the part-of-day label followed by the time in the
		// fmt_patime pattern.
		if (dateTime.year == now.year && dateTime.yearDay == now.yearDay) {
			diff = "" + getDayPeriodByHour(context, dateTime.hour)
					+ DateFormat.format(
							context.getString(R.string.fmt_patime), millis);
		} else if (dateTime.year == now.year
				&& (now.yearDay - dateTime.yearDay) == 1) {
			// Yesterday means the previous day of year within the same year. The list form shows
			// only the label, and the detail form adds the period and the time.
			if (forListView){
				diff = context.getString(R.string.fmt_pre_yesterday);
			} else {
				diff = context.getString(R.string.fmt_pre_yesterday)
						+ " "
						+ getDayPeriodByHour(context, dateTime.hour)
						+ DateFormat.format(context
								.getString(R.string.fmt_patime), millis);
			}
		} else if (dateTime.year == now.year
				&& dateTime.getWeekNumber() == now.getWeekNumber()) {
			// For the same week number in the same year, the result is the abbreviated weekday
			// plus a space, with the time added outside list views.
			String weekDay = "" + DateFormat.format("E ", millis);
			diff = weekDay;
			if (!forListView) {
				diff = weekDay + DateFormat.format(
						context.getString(R.string.fmt_patime), millis);
			}
		} else if (dateTime.year == now.year) {
			// For earlier days in the current year, list views use fmt_date and other views use a
			// date-time pattern built around the period label.
			if (forListView) {
				diff = DateFormat.format(
						context.getString(R.string.fmt_date), millis);
			} else {
				
				// This passes the start of the hour to the period lookup.
				CharSequence period = getDayPeriodByMillis(context, dateTime.hour * HOUR_MILLIS);
				// getString inserts the period into fmt_datetime as a format argument, and the
				// resulting string is then used as the DateFormat pattern for millis.
				String formatStr = context.getString(R.string.fmt_datetime, period).toString();
				diff = DateFormat.format(formatStr, millis);
			}
		} else {
			// Other years use fmt_longdate, or fmt_longtime filled with the period in the same way
			// as above.
			if (forListView) {
				diff = DateFormat.format(
						context.getString(R.string.fmt_longdate), millis);
			} else {
				
				CharSequence period = getDayPeriodByMillis(context,  dateTime.hour * HOUR_MILLIS);
				String formatStr = context.getString(R.string.fmt_longtime, period).toString();
				diff = DateFormat.format(formatStr, millis);
			}
		}
		return diff;
	}

    /**
     * Formats the given time relative to now in the specified locale: the time
     * for today, the yesterday label for yesterday, the week day within the
     * current week, otherwise a short date. Unless forListView, the short time
     * is appended.
     * 
     * @return an empty string if the time is below one hour
     */
	public static CharSequence formatRelativeTimeLocale(Context context, long gmtTime,
			boolean forListView, Locale locale) {

		String diff = "";
		GregorianCalendar now = new GregorianCalendar();
		if (gmtTime < HOUR_MILLIS) {
			return diff;
		}
		

		// Local midnight at the start of today, built from today's year, month and day; both day
		// windows below are measured from it.
		GregorianCalendar today = new GregorianCalendar(now.get(Calendar.YEAR),
				now.get(Calendar.MONTH), now.get(Calendar.DATE));
		// Today covers the time after that midnight T up to and including T + 24 hours: T + 8
		// hours is today, but T itself is not.
		if (gmtTime - (today.getTimeInMillis()) > 0
				&& (gmtTime - (today.getTimeInMillis()) <= DAY_MILLIS)) {
			diff += java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale)
					.format(gmtTime);

		} else if (gmtTime + DAY_MILLIS - (today.getTimeInMillis()) > 0
				&& (gmtTime + DAY_MILLIS - (today.getTimeInMillis()) <= DAY_MILLIS)) {
			// Reached when gmtTime lies after T - 24 hours and at or before T, so midnight T
			// itself is labelled yesterday.
			if (forListView) {
				diff += context.getString(R.string.fmt_pre_yesterday);
			} else {
				diff += context.getString(R.string.fmt_pre_yesterday)
						+ " "
						+ java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale)
								.format(gmtTime);
			}
		} else {

			// Week and year come from a default GregorianCalendar, so week boundaries follow the
			// default locale rather than the locale argument.
			GregorianCalendar otherDate = new GregorianCalendar();
			otherDate.setTimeInMillis(gmtTime);

			if (now.get(Calendar.YEAR) == otherDate.get(Calendar.YEAR)
					&& now.get(Calendar.WEEK_OF_YEAR) == otherDate
							.get(Calendar.WEEK_OF_YEAR)) {

				SimpleDateFormat sdf = new SimpleDateFormat("E", locale);
				diff += sdf.format(gmtTime);
				if (!forListView) {
					diff += " "
							+ java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT,
									locale).format(gmtTime);
				}
			} else if (now.get(Calendar.YEAR) == otherDate.get(Calendar.YEAR)) {
				// The same-year branch and the other-year branch give identical output: a SHORT
				// date for list views, and a SHORT date and time otherwise.
				if (forListView) {
					diff = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, locale)
							.format(gmtTime);
				} else {
					diff = java.text.DateFormat.getDateTimeInstance(
							java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, locale).format(
							gmtTime);
				}
			} else {
				if (forListView) {
					diff = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, locale)
							.format(gmtTime);
				} else {
					diff = java.text.DateFormat.getDateTimeInstance(
							java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, locale).format(
							gmtTime);
				}
			}
		}

		return diff;
	}
	
	/**
	 * Reads the month and day of millis in the default time zone, and a day before that month's
	 * start day moves back one month. For example, March 20 is before 21, so month 2 becomes 1 and
	 * gives Pisces, and January 5 becomes -1 and wraps to Capricorn.
	 */
	public static ZodiacSign getConstellation(Context context, long millis) {
		if (constellations == null) {
			constellations = new ZodiacSign[12];
			constellations[0] = ZodiacSign.Aquarius;
			constellations[1] = ZodiacSign.Pisces;
			constellations[2] = ZodiacSign.Aries;
			constellations[3] = ZodiacSign.Taurus;
			constellations[4] = ZodiacSign.Gemini;
			constellations[5] = ZodiacSign.Cancer;
			constellations[6] = ZodiacSign.Leo;
			constellations[7] = ZodiacSign.Virgo;
			constellations[8] = ZodiacSign.Libra;
			constellations[9] = ZodiacSign.Scorpio;
			constellations[10] = ZodiacSign.Sagittarius;
			constellations[11] = ZodiacSign.Capricorn;
		}
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		int month = cal.get(Calendar.MONTH);
		ZodiacSign sign = null;
		if (cal.get(Calendar.DAY_OF_MONTH) < constellationStartDays[month]) {
			month = month - 1;
		}
		if (month >= 0) {
			sign = constellations[month];
		} else {
			sign = constellations[11];
		}
		return sign;
	}
	
	/**
	 * Applies the same month shift as getConstellation but returns the localized name. For
	 * example, August 23 is not before 23, so month 7 gives Virgo's name.
	 */
	public static String getConstellationName(Context context, long millis){
		if (constellationNames == null) {
			constellationNames = new String[12];
			constellationNames[0] = context.getString(R.string.Aquarius);
			constellationNames[1] = context.getString(R.string.Pisces);
			constellationNames[2] = context.getString(R.string.Aries);
			constellationNames[3] = context.getString(R.string.Taurus);
			constellationNames[4] = context.getString(R.string.Gemini);
			constellationNames[5] = context.getString(R.string.Cancer);
			constellationNames[6] = context.getString(R.string.Leo);
			constellationNames[7] = context.getString(R.string.Virgo);
			constellationNames[8] = context.getString(R.string.Libra);
			constellationNames[9] = context.getString(R.string.Scorpio);
			constellationNames[10] = context.getString(R.string.Sagittarius);
			constellationNames[11] = context.getString(R.string.Capricorn);
		}
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		int month = cal.get(Calendar.MONTH);
		String sign = null;
		if (cal.get(Calendar.DAY_OF_MONTH) < constellationStartDays[month]) {
			month = month - 1;
		}
		if (month >= 0) {
			sign = constellationNames[month];
		} else {
			sign = constellationNames[11];
		}
		return sign;
	}
	
	/**
	 * Indexes by calendar year modulo 12, with Monkey at index 0: 2016 % 12 is 0 and gives Monkey,
	 * and 2020 % 12 is 4 and gives Rat.
	 */
	public static String getZodiacAnimal(Context context, long millis){
		String zodiacAnimal = null;
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		int year = cal.get(Calendar.YEAR);
		if (zodiacAnimals == null) {
			zodiacAnimals = new String[12];
			zodiacAnimals[0] = context.getString(R.string.Monkey); //申 
			zodiacAnimals[1] = context.getString(R.string.Rooster); //酉
			zodiacAnimals[2] = context.getString(R.string.Dog); //戌
			zodiacAnimals[3] = context.getString(R.string.Pig); //亥
			zodiacAnimals[4] = context.getString(R.string.Rat); //子
			zodiacAnimals[5] = context.getString(R.string.Ox); //丑
			zodiacAnimals[6] = context.getString(R.string.Tiger); //寅
			zodiacAnimals[7] = context.getString(R.string.Rabbit); //卯
			zodiacAnimals[8] = context.getString(R.string.Dragon); //辰
			zodiacAnimals[9] = context.getString(R.string.Snake); //巳
			zodiacAnimals[10] = context.getString(R.string.Horse); //午 
			zodiacAnimals[11] =  context.getString(R.string.Goat); //未
		}
		zodiacAnimal = zodiacAnimals[year%12];
		return zodiacAnimal;
	}
	
	/**
	 * Formats the half decade of the year, e.g. 85 for 1987 and 1985, 80 for 1984.
	 * 
	 * @param context the context
	 */
	public static String getDecadeName(Context context, long millis){
		String decadeName = null;
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		// Only the last two digits are kept, so 1998 and 2098 both give 98.
		int year = cal.get(Calendar.YEAR) % 100;
		int remainder = 0;
		// A last digit of 5 or more gives the half decade 5. Example: 2005 gives 05, passed as
		// year 5 and padded to two digits by the string; 2004 gives 0.
		if (year % 10 >= 5) {
			remainder = 5;
		}
		// For 98 the last digit is 8, so remainder is 5 and the result is 90 + 5 = 95; 92 gives
		// 90.
		year = (year / 10) * 10 + remainder;
		
		decadeName = context.getString(R.string.years, year);
		return decadeName; 
	}

    /**
     * get drawables of constellation pictures
     */
	public static int getConstellationIcon(Context context, long millis) {
		if (constellationIcons == null) {
            constellationIcons = new int[12];
            constellationIcons[0] = R.drawable.aquarius;
            constellationIcons[1] = R.drawable.pisces;
            constellationIcons[2] = R.drawable.aries;
            constellationIcons[3] = R.drawable.taurus;
            constellationIcons[4] = R.drawable.gemini;
            constellationIcons[5] = R.drawable.cancer;
            constellationIcons[6] = R.drawable.leo;
            constellationIcons[7] = R.drawable.virgo;
            constellationIcons[8] = R.drawable.libra;
            constellationIcons[9] = R.drawable.scorpio;
            constellationIcons[10] = R.drawable.sagittarius;
            constellationIcons[11] = R.drawable.capricorn;
		}
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        int month = cal.get(Calendar.MONTH);
        int constellationIcon;
        // Applies the same month shift as getConstellation but returns a drawable id. For example,
        // December 25 is not before 22, so month 11 gives the capricorn icon.
        if (cal.get(Calendar.DAY_OF_MONTH) < constellationStartDays[month]) {
            month = month - 1;
        }
        if (month >= 0) {
            constellationIcon = constellationIcons[month];
        } else {
        	constellationIcon = constellationIcons[11];
        }
		return constellationIcon;
	}
}
