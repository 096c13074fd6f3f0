/*
 * Checks the calendar screen the self-service bot uses to pick the days of a vacation stop, both
 * through the bot and by feeding it response messages directly. The helpers read the grid's
 * adapter, which holds every cell, days of neighbouring months included. A day is tapped by
 * matching its date against the cells of the shown month.
 */
package com.normebex.mytime.sdk;

import static com.normebex.mytime.sdk.LiveChatTest.rows;
import static com.normebex.mytime.sdk.SelfServiceTest.startBot;
import static com.normebex.mytime.sdk.SelfServiceTest.tap;
import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.normebex.StandInServerTest;
import com.normebex.mytime.mobile.model.MessageData;
import com.normebex.mytime.sdk.activities.CalendarActivity;
import com.normebex.mytime.sdk.activities.SelfServiceActivity;
import com.normebex.mytime.sdk.common.CalendarUtils;
import com.normebex.mytime.sdk.model.CalendarItem;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CalendarTest extends StandInServerTest {

    private static List<CalendarItem> days(GridView grid) {
        List<CalendarItem> days = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Reads from the adapter rather than the views, so every cell counts, including those
            // outside the shown month.
            days.add((CalendarItem) grid.getAdapter().getItem(i));
        }
        return days;
    }

    private static LocalDate date(CalendarItem day) {
        // Converted in the system zone, the same zone LocalDate.now uses, so a cell compares with
        // the dates the tests compute.
        return day.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Taps the cell of the grid that shows the given day of the shown month. */
    private static void tapDay(GridView grid, LocalDate wanted) {
        List<CalendarItem> days = days(grid);
        for (int i = 0; i < days.size(); i++) {
            // Edge cells from neighbouring months are skipped, so a tap always lands in the shown
            // month.
            if (days.get(i).isDayInViewableMonth() && date(days.get(i)).equals(wanted)) {
                // getChildAt counts only the views on screen, so the adapter position is shifted
                // by the first visible one.
                grid.getChildAt(i - grid.getFirstVisiblePosition()).performClick();
                idle();
                return;
            }
        }
        fail("no cell for " + wanted);
    }

    @Test
    public void pickTheDaysOfAVacationStop() {
        SelfServiceActivity bot = startBot();
        tap(bot.getWindow().getDecorView(), "Schedule a vacation stop");
        assertTrue(bot.isFinishing());
        CalendarActivity calendar = follow(bot, CalendarActivity.class);
        GridView grid = calendar.findViewById(R.id.calendar_grid);
        assertEquals("Tap the first and last day of your vacation stop.", ((TextView) calendar.findViewById(R.id.calendarMessage)).getText().toString());
        // The stop runs from tomorrow to two days later. From day 27 on, two more days could cross
        // into the next month, so the stop shrinks to one day; day 26 plus two is 28, which every
        // month has.
        LocalDate first = LocalDate.now().plusDays(1), last = first.getDayOfMonth() > 26 ? first : first.plusDays(2); // the month shown
        tapDay(grid, first);
        assertTrue(days(grid).stream().anyMatch(d -> d.isSelected() && date(d).equals(first))); // as the server has it now
        if (!last.equals(first)) {
            tapDay(grid, last);
        }
        tap(calendar.getWindow().getDecorView(), "Confirm Dates");
        assertTrue(calendar.isFinishing());
        List<String> rows = rows(follow(calendar, SelfServiceActivity.class).getWindow().getDecorView());
        // A one-day stop reads as a single ISO date, and a longer one as "first to last".
        String stop = last.equals(first) ? first.toString() : first + " to " + last;
        // The confirmation is the second-to-last row of the bot's chat.
        assertEquals("3/1 Your vacation stop is set: " + stop + ".", rows.get(rows.size() - 2));
    }

    @Test
    public void validDaysComeFromTheRangesAndTheListedDays() {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        calendar.findViewById(R.id.next_month).performClick(); // nothing to show yet: nothing happens
        calendar.findViewById(R.id.previous_month).performClick();
        LocalDate month = LocalDate.now().plusMonths(1);
        MessageData md = new Gson().fromJson("{\"id\":\"Vacation Stop\",\"rangeDate\":[\"" + month.withDayOfMonth(10) + "\",\"" + month.withDayOfMonth(20)
                + "\"],\"validDate\":[\"" + month.withDayOfMonth(25) + "\"],\"selectedDate\":[\"" + month.withDayOfMonth(15) + "\"]}", MessageData.class);
        // This is next month's data: the range 10 to 20 and the single day 25 are valid, and 15 is
        // preselected.
        calendar.processResponseMessage("Vacation Stop", "auto", "Pick", null, md);
        // getMonthName takes a zero-based month, hence the minus one.
        assertEquals(CalendarUtils.getMonthName(month.getMonthValue() - 1) + ", " + month.getYear(),
                ((TextView) calendar.findViewById(R.id.month_header)).getText().toString()); // moved on to the month of the selection
        StringBuilder valid = new StringBuilder(), selected = new StringBuilder();
        for (CalendarItem day : days(calendar.findViewById(R.id.calendar_grid))) {
            if (day.isDayInViewableMonth()) {
                valid.append(day.isValid() ? day.getDay() + " " : "");
                selected.append(day.isSelected() ? day.getDay() + " " : "");
            }
        }
        // The range days are listed with both ends included, then the single listed day; every
        // other day of the month stays invalid.
        assertEquals("10 11 12 13 14 15 16 17 18 19 20 25 ", valid.toString());
        assertEquals("15 ", selected.toString());
        LocalDate nextYear = LocalDate.now().plusYears(1);
        // A selection a year ahead moves the header that far, even with no valid days given.
        calendar.processResponseMessage("Vacation Stop", "auto", "Pick", null, new Gson().fromJson("{\"validDate\":[],\"selectedDate\":[\"" + nextYear + "\"]}", MessageData.class));
        assertEquals(CalendarUtils.getMonthName(nextYear.getMonthValue() - 1) + ", " + nextYear.getYear(), ((TextView) calendar.findViewById(R.id.month_header)).getText().toString());
        // The leading x makes the date unreadable.
        calendar.processResponseMessage("Vacation Stop", "auto", "Pick", null, new Gson().fromJson("{\"validDate\":[],\"selectedDate\":[\"x" + nextYear + "\"]}", MessageData.class));
        LocalDate now = LocalDate.now(); // an unreadable date: the calendar stays on this month
        assertEquals(CalendarUtils.getMonthName(now.getMonthValue() - 1) + ", " + now.getYear(), ((TextView) calendar.findViewById(R.id.month_header)).getText().toString());
    }
}
