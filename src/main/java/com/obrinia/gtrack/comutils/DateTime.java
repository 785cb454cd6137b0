/*
 * Holds static helpers that format the current moment or an epoch-millisecond string, and that
 * split, parse or zero-pad "hour:minute" strings. Each method reads Calendar.getInstance() on its
 * own, so two calls can see different moments. TimeCallService chains getCurrentTimeString into
 * showtime2digit, and getCurrentDate feeds getDate. Patterns built without a locale use the
 * device's default locale and time zone.
 */
package com.obrinia.gtrack.comutils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTime {

    /**
     * Indexed by formatSelector: 0 gives a plain date and 7 gives "HH:mm". An index outside 0–8
     * throws ArrayIndexOutOfBoundsException.
     */
    static String formats[] = {"yyyy-MM-dd",
            "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd HH:mm",
            "yyyy-MM-dd HH:mmZ",
            "yyyy-MM-dd HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd-HH.mm.ss",
            "HH:mm","yyyy/MMMM/dddd"
    };

          /**
           * Read once, when the class loads, so a later change of the device language is not seen.
           */
          static String language = Locale.getDefault().getDisplayLanguage()+"";
    /**
     * This function returns the date time in the formatSelector's date time format,
     * given its time as the time elapsed from the epoch (millis) used by
     * {@link java.text.SimpleDateFormat}.
     *
     * @param milis          The time elapsed from the epoch (millis) used by
     *                          {@link java.text.SimpleDateFormat}.
     * @param formatSelector The index of the format in {@link #formats}
     *                          array to be used as the date time format.
     * @return              Returns the formatted date time in an {@link String} according
     * to the argument values.
     */
    public static String TimestampToDate(String milis, int formatSelector) {
        // A non-numeric string throws NumberFormatException. For example, "0" with selector 0
        // gives "1970-01-01" when the default zone is UTC.
        long millis = Long.parseLong(milis);
        Date curenttime = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(formats[formatSelector]);
        return sdf.format(curenttime);
    }

    public static String CurrenttimeToDate(int formatSelector) {
        Date curenttime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(formats[formatSelector]);
        return sdf.format(curenttime);
    }

    public static String getCurrentDate() {
        Calendar currenttime = Calendar.getInstance();
        int year = currenttime.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 gives 1–12, which the "MM/dd/yyyy" parse in
        // getDate needs.
        int month = currenttime.get(Calendar.MONTH) + 1;
        int day = currenttime.get(Calendar.DAY_OF_MONTH);
        String mDate = (month + "/" + day + "/" + year);

        String dt = DateTime.getDate(mDate);
        // getDate returns a weekday abbreviation and a month abbreviation joined by "/", so index
        // 0 is the weekday and index 1 is the month.
        String[] sdt = dt.split("/");
        String day_currenttime = sdt[0];
        String month_currenttime = sdt[1];

        if(language.equalsIgnoreCase("ไทย")) {

        }
        SimpleDateFormat sdf = new SimpleDateFormat("MMMMMMMMM");
        String dateString = sdf.format(currenttime.getTime());

        return null;
    }

    /**
     * Gives a 24-hour "H:m" string without padding, so 9:05 comes out as "9:5"; showtime2digit
     * pads it.
     */
    public static String getCurrentTimeString() {

        Calendar currenttime = Calendar.getInstance();
        int hour = currenttime.get(Calendar.HOUR_OF_DAY);
        int minute = currenttime.get(Calendar.MINUTE);
        int second = currenttime.get(Calendar.SECOND);
        String mTime = String.format(hour + ":" + minute);
        return mTime;
    }

    /**
     * Reads an "M/d/yyyy" string and writes it back as a short weekday and month, such as
     * "Mon/Jan" in an English locale. On a parse failure it prints the stack trace and returns
     * null.
     */
    public static String getDate(String d) {
        String date = null;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat outputFormat = new SimpleDateFormat("E/MMM");
            date = outputFormat.format(inputFormat.parse(d));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * An input without ":" throws ArrayIndexOutOfBoundsException at dateSets[1]. "09:30" gives 9.
     * A non-numeric hour prints a message and gives 0.
     */
    public static int convertHourToInt(String Date) {
        String[] dateSets = Date.split(":");

        String hr = dateSets[0];
        String min = dateSets[1];
        String new_hr = hr;
        String new_min = min;
        if (hr.length() == 2) {
            String A = "" + hr.charAt(0);
            String B = "" + hr.charAt(1);
            if (A.equalsIgnoreCase("0") == true) {
                new_hr = "" + B;
            }else{
                new_hr = hr;
            }
        }
        if (min.length() == 2) {
            String A = "" + min.charAt(0);
            String B = "" + min.charAt(1);
            if (A.equalsIgnoreCase("0") == true) {
                new_min = "" + B;
            }else{
                new_min = min;
            }
        }


        int myNum = 0;

        try {
            myNum = Integer.parseInt(new_hr);
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }
        return myNum;
    }
    /**
     * Same split and checks as convertHourToInt but returns the minute part, so "09:05" gives 5
     * and a bad minute gives 0.
     */
    public static int convertMinuteToInt(String Date) {
        String[] dateSets = Date.split(":");

        String hr = dateSets[0];
        String min = dateSets[1];
        String new_hr = hr;
        String new_min = min;
        if (hr.length() == 2) {
            String A = "" + hr.charAt(0);
            String B = "" + hr.charAt(1);
            if (A.equalsIgnoreCase("0") == true) {
                new_hr = "" + B;
            }else{
                new_hr = hr;
            }
        }
        if (min.length() == 2) {
            String A = "" + min.charAt(0);
            String B = "" + min.charAt(1);
            if (A.equalsIgnoreCase("0") == true) {
                new_min = "" + B;
            }else{
                new_min = min;
            }
        }


        int myNum = 0;

        try {
            myNum = Integer.parseInt(new_min);
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }
        return myNum;
    }
    /**
     * Pads each one-digit part with a leading zero, so "9:5" becomes "09:05". Longer parts are
     * kept as they are.
     */
    public static String showtime2digit(String Date) {
        String[] dateSets = Date.split(":");

        String hr = dateSets[0];
        String min = dateSets[1];
        String new_hr = "";
        String new_min = "";
        if (hr.length() == 1) {
            new_hr = "0" + hr ;
        }else{
            new_hr = hr;
        }
        if (min.length() == 1) {
            new_min = "0" + min ;
        }else{
            new_min = min ;
        }

        String newdate = "";
        newdate = new_hr + ":" + new_min;
        return newdate;
    }
    /**
     * Joins an unpadded "d/M/yyyy" date with a padded "HH:mm" time, separated by a space.
     */
    public static String TimeCallService(){
        Calendar currenttime = Calendar.getInstance();
        int year = currenttime.get(Calendar.YEAR);
        int month = currenttime.get(Calendar.MONTH) + 1;
        int day = currenttime.get(Calendar.DAY_OF_MONTH);
        String mDate =day + "/" + month + "/" + year;
        String nowTime = DateTime.showtime2digit(DateTime.getCurrentTimeString());
        String DateTime = mDate + " " + nowTime;
        return DateTime;
    }
    /**
     * Each number is zero-padded to a fixed width, "yyyyMMdd_HHmmss", so two different seconds
     * never give the same stamp.
     */
    public static String TimeSaveImage(){
        Calendar currenttime = Calendar.getInstance();
        int year = currenttime.get(Calendar.YEAR);
        int month = currenttime.get(Calendar.MONTH) + 1;
        int day = currenttime.get(Calendar.DAY_OF_MONTH);
        int hour = currenttime.get(Calendar.HOUR_OF_DAY);
        int minute = currenttime.get(Calendar.MINUTE);
        int second = currenttime.get(Calendar.SECOND);
        // Locale.US keeps the digits ASCII whatever the default locale is, so the stamp stays
        // usable in file names.
        String mDate = String.format(Locale.US, "%04d%02d%02d", year, month, day);
        String nowTime = String.format(Locale.US, "%02d%02d%02d", hour, minute, second);
        String fullTime = mDate + "_" + nowTime;
        return fullTime;
    }
}
