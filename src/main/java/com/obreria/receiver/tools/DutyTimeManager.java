/*
 * Stores duty-time records as a string set in shared preferences and turns the enabled ones into
 * weekly minute intervals during which the device stays on. Parsing merges overlapping or nearly
 * touching intervals and then sorts them by start. updateClockSetting finds the minute of the
 * week, uses calc to choose the next off and on minutes, anchors them to this week's Sunday
 * midnight, and hands the two Calendars to ScreenThread. Times between off and on are when the
 * device is powered down.
 */
package com.obreria.receiver.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.service.ScreenThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class DutyTimeManager {
    private static final String PREFERENCE_NAME = "duty";
    private static final String DATA_NAME = "time";

    /**
     * Returns the stored set as a list, empty when nothing is saved; its order has no meaning
     * because parse sorts the result.
     */
    private static ArrayList<String> load(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        Set<String> data = sp.getStringSet(DATA_NAME, null);
        ArrayList<String> list = new ArrayList<>();
        if(data != null) {
            list.addAll(data);
        }
        return list;
    }

    /**
     * Duplicate strings collapse into one set entry, and commit writes the change synchronously.
     */
    public static void save(Context context, ArrayList<String> list) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> data = new HashSet<>();
        data.addAll(list);
        editor.putStringSet(DATA_NAME, data);
        editor.commit();
    }

    public static void updateClockSetting(Context context) {

        // on = bootUp
        // off = shutDown

        ScreenThread.instance().setPowerTime(null, null);

        ArrayList<String> data = load(context);
        if (data.size() == 0) return;

        ArrayList<DutyTime> duties = DutyTimeManager.parse(data);
        if (duties.size() == 0) return;

        for (DutyTime dt : duties) {
            log(dt.toString());
        }

        Calendar now = Calendar.getInstance();

        // DAY_OF_WEEK is 1 for Sunday, so this gives 0 for Sunday, matching DutyTime's day table.
        final int weekDay = now.get(Calendar.DAY_OF_WEEK) - 1;
        final int hour = now.get(Calendar.HOUR_OF_DAY);
        final int minute = now.get(Calendar.MINUTE);
        log("week=" + weekDay + ",hour=" + hour + ",minute=" + minute);
        // For example, Monday 08:30 gives 1*1440 + 510 = 1950.
        int nowMinute = weekDay * DutyTime.DAY + hour * DutyTime.HOUR + minute;

        DutyTime ret = calc(duties, nowMinute);

        // These are equal only when now lies outside every duty, where calc sets off to now; now
        // 1950 gives off 1952.
        if (ret.off == nowMinute) {
            ret.off += 2; //延时2分钟
        }

        // For example, off 1952 with on 1950 becomes on 1955.
        if (ret.on <= ret.off) { //休眠时间大于开机时间，开机时间推迟。
            ret.on = ret.off + 3;
        }

        // Values beyond WEEK fall in next week; the modulo maps them back for printing.
        log("off " + (ret.off > DutyTime.WEEK ? "next " : "this ") + DutyTime.toString(ret.off % DutyTime.WEEK));
        log("on " + (ret.on > DutyTime.WEEK ? "next " : "this ") + DutyTime.toString(ret.on % DutyTime.WEEK));

        Calendar sunday = Calendar.getInstance();
        // Hours, minutes and seconds are zeroed (milliseconds are left as set), and subtracting
        // weekDay days then lands on this week's Sunday midnight.
        sunday.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        sunday.add(Calendar.DAY_OF_MONTH, -weekDay);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        log("sunday " + sdf.format(sunday.getTime()));

        Calendar sleepTime = (Calendar) sunday.clone();
        Calendar wakeupTime = (Calendar) sunday.clone();
        // Adding the minute offsets to Sunday gives absolute times, and offsets past WEEK roll
        // into next week.
        sleepTime.add(Calendar.MINUTE, ret.off);
        wakeupTime.add(Calendar.MINUTE, ret.on);
        String message = " sleep at " + sdf.format(sleepTime.getTime());
        message += " wakeup at " + sdf.format(wakeupTime.getTime());
        log(message);
        ScreenThread.instance().setPowerTime(sleepTime, wakeupTime);
        broadcastToast(context, message);
    }

    private static void broadcastToast(Context context, String message) {
        Intent i = new Intent("qihang.intent.action.TOAST");
        i.putExtra("message", message);
        context.sendBroadcast(i);
    }

    /**
     * Needs a non-empty list sorted by on with no overlaps. With duties 1920-2520 and 3360-3960
     * and now 2040, the first duty matches, giving off 2520 and on 3360; outside every duty, off
     * is now and on is the next duty's start.
     */
    private static DutyTime calc(ArrayList<DutyTime> list, int now) {
        log("now:" + DutyTime.toString(now));
        DutyTime match = null;
        DutyTime next = null;
        for (int i = 0; i < list.size(); i++) {
            DutyTime item = list.get(i);
            if (now < item.off && now >= item.on) {
                match = item;
                break;
            }
            if (now < item.on) {
                next = item;
                break;
            }

            // Past the last duty, so the next start wraps to the first one; its on is then smaller
            // than off and gets a week added below.
            if (i == list.size() - 1 && now >= item.off) {
                next = list.get(0);
            }
        }

        int off;
        int on;
        if (match != null) {
            int matchIndex = list.indexOf(match);
            matchIndex++;
            // The index wraps the last duty to the first; with a single duty it wraps to itself,
            // so on moves to next week.
            matchIndex %= list.size();
            DutyTime enableItem = list.get(matchIndex);
            log("off=" + DutyTime.toString(match.off) + "\non=" + DutyTime.toString(enableItem.on));
            off = match.off;
            on = enableItem.on;
        } else {
            log("off=" + DutyTime.toString(now) + "\non=" + DutyTime.toString(next.on));
            on = next.on;
            off = now;
        }

        // For example, off 9000 (Saturday) with on 1920 gives on 1920 + 10080 = 12000.
        if (on < off) {
            on += DutyTime.WEEK;
        }

        DutyTime ret = new DutyTime();
        ret.on = on;
        ret.off = off;
        return ret;
    }

    private static void log(String message) {
        System.out.print(message + "\n");
        Log.d("DutyTimeManager", message);
    }

    /**
     * Records look like "08:00-18:00|1,2|true", which yields 1920-2520 and 3360-3960. Disabled
     * records, records whose start is not before their end, and malformed records, whose exception
     * is printed, are skipped.
     */
    private static ArrayList<DutyTime> parse(ArrayList<String> list) {
        ArrayList<DutyTime> duties = new ArrayList<>();
        for (String string : list) {


            try {
                String[] array = string.split("\\|");

                boolean isEnable = Boolean.parseBoolean(array[2]);
                if (!isEnable) continue;

                String[] timearray = array[0].split("-");
                String[] timeon = timearray[0].split(":");
                int onHour = Integer.parseInt(timeon[0]);
                int onMin = Integer.parseInt(timeon[1]);
                String[] timeoff = timearray[1].split(":");
                int offHour = Integer.parseInt(timeoff[0]);
                int offMin = Integer.parseInt(timeoff[1]);
                int on = onHour * DutyTime.HOUR + onMin;
                int off = offHour * DutyTime.HOUR + offMin;
                if (on >= off) continue;

                String[] rulearray = array[1].split(",");
                for (int i = 0; i < rulearray.length; i++) {
                    DutyTime duty = new DutyTime();
                    int weeknum = Integer.parseInt(rulearray[i]); //周几, 1=MON, 7=SUN
                    // 7 maps to Sunday (0), and 0 is accepted as Sunday too; other numbers outside
                    // 0-6 are dropped.
                    if (weeknum == 7) weeknum = 0;
                    if (weeknum >= 0 && weeknum <= 6) {
                        int dayOnOffset = weeknum * DutyTime.DAY;
                        duty.on = on + dayOnOffset;
                        duty.off = off + dayOnOffset;
                        duties.add(duty);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // calc depends on the list being merged first and then sorted.
        combine(duties);
        sort(duties);

        return duties;
    }

    /**
     * Merges the first crossing pair into the earlier item and removes the later one, then
     * restarts from index 0, because the widened item may now cross items already passed; the loop
     * ends when no pair crosses.
     */
    private static void combine(ArrayList<DutyTime> list) {

        int i = 0;
        while (i < list.size()) {
            boolean isBreak = false;
            DutyTime ite = list.get(i);
            for (int j = i + 1; j < list.size(); j++) {
                DutyTime dt = list.get(j);
                if (isCross(ite, dt)) {
                    ite.on = Math.min(ite.on, dt.on);
                    ite.off = Math.max(ite.off, dt.off);
                    list.remove(j);
                    isBreak = true;
                    break;
                }
            }
            if (isBreak) {
                i = 0;
            } else {
                i++;
            }
        }
    }

    /**
     * True for overlap, containment, or ends within 2 minutes of each other; for example, 60-120
     * and 122-200 merge into 60-200.
     */
    private static boolean isCross(DutyTime lhs, DutyTime rhs) {
        int delta = 2;
        return ((lhs.on >= rhs.on && lhs.on <= rhs.off)
                || (lhs.off >= rhs.on && lhs.off <= rhs.off)
                || (lhs.on <= rhs.on && lhs.off >= rhs.off)
                || (Math.abs(lhs.on - rhs.off) <= delta)
                || (Math.abs(lhs.off - rhs.on) <= delta));
    }

    private static void sort(ArrayList<DutyTime> list) {
        Collections.sort(list, new Comparator<DutyTime>() {
            @Override
            public int compare(DutyTime lhs, DutyTime rhs) {
                // Subtraction cannot overflow because all values are small minute counts.
                return lhs.on - rhs.on;
            }
        });
    }
}
