/*
 * Shows a month grid of selectable days for a chat conversation and sends the user's choices back
 * to the chat service. A message arrives through the launching Intent, either directly or fetched
 * by conversation id, and processResponseMessage renders it. Rendering fills the message rows,
 * builds the month around today with initCalendar, marks valid, selected and range days, wires up
 * to two reply buttons, then steps forward with nextCalendar until the target month is visible.
 * The prior, visible and next month fields form a sliding window that previousCalendar and
 * nextCalendar shift by one month, refilling the calendarItems list that was handed to the grid
 * adapter. Day taps and button taps each start a SendMessageTask whose reply comes back into
 * processResponseMessage, which redraws the calendar, offers a phone call, or hands the
 * conversation to SelfServiceActivity and closes.
 */
package com.normebex.mytime.sdk.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normebex.mytime.mobile.model.Button;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.mobile.model.ConversationData;
import com.normebex.mytime.mobile.model.LiveChatMessage;
import com.normebex.mytime.mobile.model.LiveChatMessageFromUser;
import com.normebex.mytime.mobile.model.Message;
import com.normebex.mytime.mobile.model.MessageData;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.adapter.CalendarAdapter;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.common.CalendarUtils;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.model.CalendarItem;
import com.normebex.mytime.sdk.model.ChatMessage;
import com.normebex.mytime.sdk.task.RetrieveConversationTask;
import com.normebex.mytime.sdk.task.SendMessageTask;
import com.normebex.mytime.sdk.view.DialogYesNo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * Registers itself with its adapter as the selection handler, so a tapped day arrives in
 * selected().
 */
public class CalendarActivity extends MyTimeActivity implements CalendarAdapter.CalendarSelectionHandler
{
    protected static final String TAG = CalendarActivity.class.getSimpleName();
    private final String MESSAGE_TEXT_CALENDAR = "Calendar";
    /**
     * Fixed id sent with the second button's reply, used instead of the id of the message being
     * answered.
     */
    private final String MESSAGE_DATA_ID_CONFIRM_RANGE = "Confirm Dates";
    private final String MESSAGE_DATA_INPUT_SUBMIT = "submit";
    private final String MESSAGE_DATA_INPUT_CANCEL = "cancel";
    /**
     * Action set on every reply built here: day picks and both buttons.
     */
    private final String MESSAGE_DATA_ACTION_RESPONSE = "response";
    /**
     * Request code for the call Intent; onActivityResult matches on it to know the call screen has
     * returned.
     */
    private final int TELEPHONE_RESULT_CODE = 1919;
    private GridView calendarGridView;
    private CalendarAdapter calendarAdapter;
    /**
     * Cell list passed to the adapter in onCreate; each builder appends to it in display order:
     * leading days of the prior month, every day of the visible month, then trailing days of the
     * next month.
     */
    private List<CalendarItem> calendarItems = new ArrayList<CalendarItem>();
    /**
     * Last day of the month before the visible one once a build has run; previousCalendar clones
     * it to become the new visible month.
     */
    private GregorianCalendar priorCalendar;
    /**
     * Month being shown; after initCalendar it holds today, after a forward step day 1, after a
     * backward step the month's last day.
     */
    private GregorianCalendar visibleCalendar;
    /**
     * First day of the month after the visible one once a build has run; nextCalendar clones it to
     * become the new visible month.
     */
    private GregorianCalendar nextCalendar;
    /**
     * Captured once when the activity is constructed; initCalendar starts every render from it,
     * and every cell keeps its time of day since only the day fields are changed.
     */
    private GregorianCalendar currentCalendar = (GregorianCalendar)GregorianCalendar.getInstance();
    /**
     * Today's date in sdfGUI format, computed once; a cell whose formatted date equals it is
     * flagged current.
     */
    private final String today = AppConstants.sdfGUI.format(currentCalendar.getTime());
    /**
     * Subject and user state of the last rendered message, copied into the ConversationData of
     * each outgoing reply.
     */
    private String lastSubject;
    private String lastUserState;
    private CalendarItem lastSelectedCalendarItem;
    /**
     * Data of the last message; month paging redraws with its date lists and id so the highlights
     * follow into other months.
     */
    private MessageData lastReceivedMessageData;
    private ChatMessage chatMessageConfirmDates;
    private SendMessageTask sendMessageTask;
    /**
     * Pending fetch for the conversation-id launch path; onBackPressed cancels it.
     */
    private RetrieveConversationTask retrieveConversationTask;

    @Override
    public void onBackPressed()
    {
        // Stops a fetch still in flight before closing; cancel(true) also asks to interrupt the
        // worker thread.
        if(retrieveConversationTask != null && !retrieveConversationTask.isCancelled())
        {
            retrieveConversationTask.cancel(true);
            retrieveConversationTask = null;
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        setHeaderTitle(getResources().getString(R.string.cs_sdk_landing_page_label_customer_service));
        // Grid and adapter are wired before any launch data is handled, because
        // processResponseMessage fills calendarItems and notifies the adapter straight away.
        this.calendarGridView = (GridView)findViewById(R.id.calendar_grid);
        this.calendarAdapter = new CalendarAdapter(this, R.id.calendar_grid, calendarItems);
        this.calendarAdapter.setCalendarSelectionHandler(this);
        this.calendarGridView.setAdapter(calendarAdapter);

        // Launch extras are checked in priority order: a live chat message, then a whole
        // conversation, then only a conversation id; only the first one present is used.
        if(getIntent().hasExtra("CALENDAR_INTENT_LIVE_CHAT_MSG_TO_USER"))
        {
            LiveChatMessage liveChatMessage = (LiveChatMessage)getIntent().getSerializableExtra("CALENDAR_INTENT_LIVE_CHAT_MSG_TO_USER");
            processResponseMessage(liveChatMessage);
            // Set here as well, so it holds the first message's data even when
            // processResponseMessage took the phone or self-service branch and did not render.
            lastReceivedMessageData = liveChatMessage.getMessagesToUser()[0].createMessageDataObj();
        }
        else if(getIntent().hasExtra("CALENDAR_INTENT_CONVERSATION"))
        {
            // Rendered from the conversation's last message, or handed off if that message is not
            // a calendar one.
            Conversation conversation = (Conversation)getIntent().getSerializableExtra("CALENDAR_INTENT_CONVERSATION");
            processResponseMessage(conversation);
        }
        else if(getIntent().hasExtra("CALENDAR_INTENT_CONV_ID"))
        {
            String conversationGuid = getIntent().getStringExtra("CALENDAR_INTENT_CONV_ID");
            // The id is stored in MyTimeRuntimeData before the fetch, since every outgoing reply
            // reads the conversation id from there.
            MyTimeRuntimeData.getInstance().setConversationGuid(conversationGuid);
            retrieveConversationTask = new RetrieveConversationTask(this);
            retrieveConversationTask.setRetrieveConversationTaskEventListener(new RetrieveConversationTask.RetrieveConversationTaskEventListener()
            {
                @Override
                public void handleEvent(Conversation conversation)
                {
                    // A null result is ignored, leaving the grid empty.
                    if(conversation != null)
                    {
                        processResponseMessage(conversation);
                    }
                }
            }).execute(conversationGuid);
        }
        else
        {
            Log.e(TAG, "No intent data for CALENDAR_INTENT_MSG_TO_USER: ");
        }

        ImageButton previousMonth = (ImageButton)findViewById(R.id.previous_month);
        previousMonth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Paging needs the last message's valid, selected and range dates and its id,
                // which exist only once a message has been stored.
                if(lastReceivedMessageData == null)
                {
                    return; // nothing shown yet
                }
                // Old cells are dropped first because the builders only append.
                calendarAdapter.clear();
                // Shifts the window back one month and rebuilds, re-applying the same date lists
                // so highlights show in whichever month they fall.
                previousCalendar(lastReceivedMessageData.getValidDate(), lastReceivedMessageData.getSelectedDate(), lastReceivedMessageData.getRangeDate(), lastReceivedMessageData.getId());
                calendarAdapter.notifyDataSetChanged();
            }
        });

        ImageButton nextMonth = (ImageButton)findViewById(R.id.next_month);
        nextMonth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(lastReceivedMessageData == null)
                {
                    return; // nothing shown yet
                }
                calendarAdapter.clear();
                // Same as the previous-month handler, shifting the window forward one month.
                nextCalendar(lastReceivedMessageData.getValidDate(), lastReceivedMessageData.getSelectedDate(), lastReceivedMessageData.getRangeDate(), lastReceivedMessageData.getId());
                calendarAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shifts the three-month window back by one month and appends the cells for the new view; the
     * caller clears the list first and notifies the adapter afterwards. It relies on priorCalendar
     * holding the last day of the month before the visible one, which each builder leaves it at.
     */
    protected void previousCalendar(String[] validDate, String[] selectedDate, String[] rangeDates, String id)
    {
        // The old visible month becomes the next month; it is moved to day 1 below before the
        // trailing cells are counted.
        nextCalendar = (GregorianCalendar)visibleCalendar.clone();
        visibleCalendar = (GregorianCalendar)priorCalendar.clone();
        // roll on MONTH wraps January to December without touching the year, so the year is
        // stepped back by hand first: January 2024 becomes January 2023, then December 2023.
        if (priorCalendar.get(Calendar.MONTH) == Calendar.JANUARY)
        {
            priorCalendar.roll(Calendar.YEAR, false);
        }

        priorCalendar.roll(Calendar.MONTH, false);
        int priorMonthLastDay = priorCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        priorCalendar.set(Calendar.DAY_OF_MONTH, priorMonthLastDay);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7 and rows start on Sunday, so the weekday
        // number of the prior month's last day equals the count of prior-month cells before day 1.
        // Example: a 30-day month ending on Wednesday (4) gives cells 27 to 30, Sunday through
        // Wednesday.
        int numberOfDaysToFillWithPriorMonth = priorCalendar.get(Calendar.DAY_OF_WEEK);
        GregorianCalendar tempPriorMonth = (GregorianCalendar)priorCalendar.clone();
        // A prior month ending on Saturday means the visible month starts a fresh row, so no
        // leading cells are added.
        if (numberOfDaysToFillWithPriorMonth != Calendar.SATURDAY)
        {
            for (int p = (priorMonthLastDay - numberOfDaysToFillWithPriorMonth) + 1; p <= priorMonthLastDay; p++)
            {
                tempPriorMonth.set(Calendar.DAY_OF_MONTH, p);

                CalendarItem item = new CalendarItem();
                item.setId(id);
                item.setDay(p);
                item.setDate(tempPriorMonth.getTime());
                if (this.today.equals(AppConstants.sdfGUI.format(tempPriorMonth
                        .getTime())))
                {
                    item.setCurrent(true);
                }
                this.calendarItems.add(item);
            }
        }

        TextView monthHeader = (TextView)findViewById(R.id.month_header);
        // Header is the visible month's name from CalendarUtils, a comma and the year.
        monthHeader.setText(CalendarUtils.getMonthName(visibleCalendar.get(Calendar.MONTH)) + ", " + visibleCalendar.get(Calendar.YEAR));
        GregorianCalendar tempCurrentMonth = (GregorianCalendar)visibleCalendar.clone();
        int currentMonthLastDay = visibleCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= currentMonthLastDay; i++)
        {
            tempCurrentMonth.set(Calendar.DAY_OF_MONTH, i);

            CalendarItem item = new CalendarItem();
            item.setId(id);
            item.setDay(i);
            item.setDate(tempCurrentMonth.getTime());
            // Only cells of the visible month are flagged as in the viewable month.
            item.setDayInViewableMonth(true);
            if (this.today.equals(AppConstants.sdfGUI.format(tempCurrentMonth.getTime())))
            {
                item.setCurrent(true);
            }
            this.calendarItems.add(item);
        }

        // Trailing cells start from day 1 of the month after the visible one.
        nextCalendar.set(Calendar.DAY_OF_MONTH, 1);
        if (nextCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
        {
            // 7 minus the weekday plus 1 fills the row through Saturday: a next month starting on
            // Thursday (5) adds days 1 to 3, and a Sunday start adds none, so the last row ends on
            // a Saturday.
            int numberOfDaysToFillWithNextMonth = (7 - nextCalendar.get(Calendar.DAY_OF_WEEK)) + 1;
            GregorianCalendar tempNextMonth = (GregorianCalendar)nextCalendar.clone();
            for (int i = 1; i <= numberOfDaysToFillWithNextMonth; i++)
            {
                tempNextMonth.set(Calendar.DAY_OF_MONTH, i);

                CalendarItem item = new CalendarItem();
                item.setId(id);
                item.setDay(i);
                item.setDate(tempNextMonth.getTime());
                this.calendarItems.add(item);
            }
        }
        // Ranges are applied before single days; both only set flags to true, so the order does
        // not change the outcome.
        processRangeDates(rangeDates);
        processIndividualDays(validDate, selectedDate);
    }

    /**
     * Shifts the window forward one month and appends the cells for the new view; as with
     * previousCalendar, the caller clears the list first and notifies the adapter after. The new
     * visible month comes from nextCalendar, which holds day 1 of its month.
     */
    protected void nextCalendar(String[] validDate, String[] selectedDate, String[] rangeDates, String id)
    {
        // The old visible month becomes the prior one and is moved to its last day below for the
        // leading-cell count.
        priorCalendar = (GregorianCalendar)visibleCalendar.clone();
        visibleCalendar = (GregorianCalendar)nextCalendar.clone();

        int priorMonthLastDay = priorCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        priorCalendar.set(Calendar.DAY_OF_MONTH, priorMonthLastDay);
        int numberOfDaysToFillWithPriorMonth = priorCalendar.get(Calendar.DAY_OF_WEEK);
        GregorianCalendar tempPriorMonth = (GregorianCalendar)priorCalendar.clone();
        // Same leading-cell rule as in previousCalendar: a Saturday end adds none, otherwise the
        // weekday number sets the count.
        if (numberOfDaysToFillWithPriorMonth != Calendar.SATURDAY)
        {
            for (int p = (priorMonthLastDay - numberOfDaysToFillWithPriorMonth) + 1; p <= priorMonthLastDay; p++)
            {
                tempPriorMonth.set(Calendar.DAY_OF_MONTH, p);

                CalendarItem item = new CalendarItem();
                item.setId(id);
                item.setDay(p);
                item.setDate(tempPriorMonth.getTime());
                if (this.today.equals(AppConstants.sdfGUI.format(tempPriorMonth
                        .getTime())))
                {
                    item.setCurrent(true);
                }
                this.calendarItems.add(item);
            }
        }

        TextView monthHeader = (TextView)findViewById(R.id.month_header);
        monthHeader.setText(CalendarUtils.getMonthName(visibleCalendar.get(Calendar.MONTH))
                                    + ", "
                                    + visibleCalendar.get(Calendar.YEAR));

        GregorianCalendar tempCurrentMonth = (GregorianCalendar)visibleCalendar.clone();
        int currentMonthLastDay = visibleCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 1; i <= currentMonthLastDay; i++)
        {
            tempCurrentMonth.set(Calendar.DAY_OF_MONTH, i);

            CalendarItem item = new CalendarItem();
            item.setId(id);
            item.setDay(i);
            item.setDate(tempCurrentMonth.getTime());
            item.setDayInViewableMonth(true);
            if (this.today.equals(AppConstants.sdfGUI.format(tempCurrentMonth.getTime())))
            {
                item.setCurrent(true);
            }

            this.calendarItems.add(item);
        }

        // The next month is recomputed from the new visible one; December steps the year by hand,
        // since roll on MONTH alone would wrap to January of the same year.
        nextCalendar = (GregorianCalendar)visibleCalendar.clone();
        if (nextCalendar.get(Calendar.MONTH) == Calendar.DECEMBER)
        {
            nextCalendar.roll(Calendar.YEAR, true);
        }

        nextCalendar.roll(Calendar.MONTH, true);
        // Day 1 of the new next month gives the trailing-cell count and is the value the next
        // forward step will clone.
        nextCalendar.set(Calendar.DAY_OF_MONTH, 1);
        if (nextCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
        {
            int numberOfDaysToFillWithNextMonth = (7 - nextCalendar.get(Calendar.DAY_OF_WEEK)) + 1;
            GregorianCalendar tempNextMonth = (GregorianCalendar)nextCalendar.clone();

            for (int i = 1; i <= numberOfDaysToFillWithNextMonth; i++)
            {
                tempNextMonth.set(Calendar.DAY_OF_MONTH, i);

                CalendarItem item = new CalendarItem();
                item.setId(id);
                item.setDay(i);
                item.setDate(tempNextMonth.getTime());

                this.calendarItems.add(item);
            }
        }

        processRangeDates(rangeDates);
        processIndividualDays(validDate, selectedDate);
    }

    /**
     * Builds the first view around currentCalendar and sets all three window fields from it; the
     * list must be empty beforehand, which processResponseMessage ensures by clearing it.
     */
    protected void initCalendar(String[] validDate, String[] selectedDate, String[] rangeDates, String id)
    {
        // Visible month keeps today's day and time; each cell below copies that time and changes
        // only the day of month.
        visibleCalendar = (GregorianCalendar)currentCalendar.clone();
        priorCalendar = (GregorianCalendar)currentCalendar.clone();
        // Same January guard as in previousCalendar, so December of the prior year is reached.
        if (priorCalendar.get(Calendar.MONTH) == Calendar.JANUARY)
        {
            priorCalendar.roll(Calendar.YEAR, false);
        }
        priorCalendar.roll(Calendar.MONTH, false);

        int priorMonthLastDay = priorCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        priorCalendar.set(Calendar.DAY_OF_MONTH, priorMonthLastDay);
        int numberOfDaysToFillWithPriorMonth = priorCalendar.get(Calendar.DAY_OF_WEEK);
        GregorianCalendar tempPriorMonth = (GregorianCalendar)priorCalendar.clone();
        if (numberOfDaysToFillWithPriorMonth != Calendar.SATURDAY)
        {
            for (int p = (priorMonthLastDay - numberOfDaysToFillWithPriorMonth) + 1; p <= priorMonthLastDay; p++)
            {
                tempPriorMonth.set(Calendar.DAY_OF_MONTH, p);

                CalendarItem item = new CalendarItem();
                item.setId(id);
                item.setDay(p);
                item.setDate(tempPriorMonth.getTime());
                this.calendarItems.add(item);
            }
        }

        TextView monthHeader = (TextView)findViewById(R.id.month_header);
        // currentCalendar and visibleCalendar hold the same month here, so the header matches the
        // cells built below.
        monthHeader.setText(CalendarUtils.getMonthName(this.currentCalendar.get(Calendar.MONTH))
                                    + ", "
                                    + this.currentCalendar.get(Calendar.YEAR));

        GregorianCalendar tempCurrentMonth = (GregorianCalendar)currentCalendar.clone();
        int currentMonthLastDay = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for(int i = 1; i <= currentMonthLastDay; i++)
        {
            tempCurrentMonth.set(Calendar.DAY_OF_MONTH, i);

            CalendarItem item = new CalendarItem();
            item.setId(id);
            item.setDay(i);
            item.setDate(tempCurrentMonth.getTime());
            item.setDayInViewableMonth(true);
            if(today.equals(AppConstants.sdfGUI.format(tempCurrentMonth.getTime())))
            {
                item.setCurrent(true);
            }

            this.calendarItems.add(item);
        }

        // Next month from today's month; afterwards nextCalendar holds day 1 of it, ready for a
        // forward step.
        nextCalendar = (GregorianCalendar)currentCalendar.clone();
        if(nextCalendar.get(Calendar.MONTH) == Calendar.DECEMBER)
        {
            nextCalendar.roll(Calendar.YEAR, true);
        }

        nextCalendar.roll(Calendar.MONTH, true);
        nextCalendar.set(Calendar.DAY_OF_MONTH, 1);
        GregorianCalendar tempNextMonth = (GregorianCalendar)nextCalendar.clone();
        if(nextCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
        {
            int numberOfDaysToFillWithNextMonth = (7 - nextCalendar.get(Calendar.DAY_OF_WEEK)) + 1;

            for(int i = 1; i <= numberOfDaysToFillWithNextMonth; i++)
            {
                tempNextMonth.set(Calendar.DAY_OF_MONTH, i);

                CalendarItem item = new CalendarItem();
                item.setId(id);
                item.setDay(i);
                item.setDate(tempNextMonth.getTime());

                this.calendarItems.add(item);
            }
        }

        processRangeDates(rangeDates);
        processIndividualDays(validDate, selectedDate);
    }

    /**
     * Flags cells whose sdfGUI-formatted date equals a string in validDate as valid, and in
     * selectedDate as selected; each matching cell is flagged and strings matching no cell are
     * ignored. Both arrays are iterated directly, so they must be non-null. Each string scans the
     * whole list, which holds at most 43 cells (6 leading, 31 days, 6 trailing).
     */
    private void processIndividualDays(String[] validDate, String[] selectedDate)
    {
        for(String date : validDate)
        {
            for(CalendarItem calendarItem : calendarItems)
            {
                String tmpDateStr = AppConstants.sdfGUI.format(calendarItem.getDate());
                if(tmpDateStr.equals(date))
                {
                    calendarItem.setValid(true);
                }
            }
        }

        for(String date : selectedDate)
        {
            for(CalendarItem calendarItem : calendarItems)
            {
                String tmpDateStr = AppConstants.sdfGUI.format(calendarItem.getDate());
                if(tmpDateStr.equals(date))
                {
                    calendarItem.setSelected(true);
                }
            }
        }
    }

    // rangeDates holds begin/end pairs
    private void processRangeDates(String[] rangeDates)
    {
        // Null or odd-length input is skipped as a whole, so a lone begin with no end marks
        // nothing.
        if(rangeDates != null && (rangeDates.length % 2) == 0)
        {
            // For example four strings give two pairs, read from indexes 0 and 1, then 2 and 3.
            int iterations = rangeDates.length / 2;
            int count = 0;
            int index = 0;
            try
            {
                for(CalendarItem calendarItem : calendarItems)
                {
                    // Every cell is tested against every pair; count and index are reset after
                    // each cell so the next cell starts again from the first pair.
                    while(count < iterations)
                    {
                        Date rangeBegin = AppConstants.sdfGUI.parse(rangeDates[index++]);
                        Date rangeEnd = AppConstants.sdfGUI.parse(rangeDates[index++]);
                        // before and after compare full instants, not just dates, so the end day
                        // gets its own day-level check below.
                        if(calendarItem.getDate().before(rangeEnd) && calendarItem.getDate().after(rangeBegin))
                        {
                            calendarItem.setValid(true);
                        }
                        // Includes the end day whatever its time, through a same-calendar-day
                        // check.
                        if(DateUtils.isSameDay(calendarItem.getDate(), rangeEnd))
                        {
                            calendarItem.setValid(true);
                        }
                        // Covers a one-day range, where begin, end and the cell all format to the
                        // same string.
                        if(AppConstants.sdfGUI.format(calendarItem.getDate()).equals(AppConstants.sdfGUI.format(rangeBegin)) &&
                                AppConstants.sdfGUI.format(calendarItem.getDate()).equals(AppConstants.sdfGUI.format(rangeEnd)))
                        {
                            calendarItem.setValid(true);
                        }
                        count++;
                    }
                    count = 0;
                    index = 0;
                }
            }
            catch(Throwable e)
            {
                // Any failure, such as an unparsable string, stops the marking; cells flagged
                // before it keep their flags.
                Log.e(TAG, "Error: " + e);
            }
        }
    }

    /** Months since year 0, so that months of different years compare in order. */
    private static int monthCount(Calendar calendar)
    {
        // Example: December 2023 gives 2023*12+11 = 24287 and January 2024 gives 24288, since
        // Calendar.MONTH is zero-based.
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    /**
     * Tells whether the visible month has reached the month the user should see first; false means
     * it is still earlier and the caller should step forward. The target is the first range begin
     * when ranges exist and no date is selected, otherwise the first selected date if there is
     * one. Any other input, and any unparsable date, yields true so the caller's loop stops.
     */
    private boolean syncRangeBeginMonthInViewableMonth(String[] rangeDates, String[] selectedDates)
    {
        boolean result = true;
        if(rangeDates != null && rangeDates.length > 0 && selectedDates.length < 1)
        {
            try
            {
                Date rangeBegin = AppConstants.sdfGUI.parse(rangeDates[0]);
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTime(rangeBegin);
                // Only an earlier visible month returns false; the same or a later month counts as
                // reached, so catching up never pages backward.
                if(monthCount(visibleCalendar) < monthCount(cal))
                {
                    result = false; // move on to a later month
                }
            }
            catch(ParseException e)
            {
                Log.e(TAG, "Bad date range begin: " + rangeDates[0] + " \n" + e);
                result = true; // no month to move on to
            }
        }
        else if(selectedDates != null && selectedDates.length > 0)
        {
            try
            {
                Date selectedFirstDate = AppConstants.sdfGUI.parse(selectedDates[0]);
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTime(selectedFirstDate);
                if(monthCount(visibleCalendar) < monthCount(cal))
                {
                    result = false; // move on to a later month
                }
            }
            catch(ParseException e)
            {
                Log.e(TAG, "Bad first date selected begin: " + selectedDates[0] + " \n" + e);
                result = true; // no month to move on to
            }
        }
        else
        {
            Log.e(TAG, "Bad case. Design flaw.");
        }

        return result;
    }

    /**
     * Renders one calendar message from scratch and records its subject, user state and data for
     * replies and paging. Order matters: the list is cleared before initCalendar appends, and the
     * catch-up loop at the end runs only after that first build has set the month window.
     */
    public void processResponseMessage(String subject, String userState, String messageText, String toolTip, MessageData messageData)
    {
        this.lastSubject = subject;
        this.lastUserState = userState;
        this.lastReceivedMessageData = messageData;
        // Cleared before rebuilding, since initCalendar only appends.
        calendarItems.clear();

        // The whole message row is hidden only when both the text and the tooltip are blank;
        // otherwise each view is shown or hidden on its own.
        if(StringUtils.isBlank(messageText) && StringUtils.isBlank(messageData.getTooltip()))
        {
            findViewById(R.id.linear_row2).setVisibility(View.GONE);
        }
        else
        {
            TextView calendarMessage = (TextView)findViewById(R.id.calendarMessage);
            if(!StringUtils.isBlank(messageText))
            {
                calendarMessage.setVisibility(View.VISIBLE);
                calendarMessage.setText(messageText);
            }
            else
            {
                calendarMessage.setText("");
                calendarMessage.setVisibility(View.GONE);
            }

            TextView calendarToolTip = (TextView)findViewById(R.id.calendarToolTip);
            if(!StringUtils.isBlank(messageData.getTooltip()))
            {
                calendarToolTip.setVisibility(View.VISIBLE);
                calendarToolTip.setText(messageData.getTooltip());
            }
            else
            {
                calendarToolTip.setText("");
                calendarToolTip.setVisibility(View.GONE);
            }
        }

        // Builds today's month and sets the three window fields.
        initCalendar(messageData.getValidDate(), messageData.getSelectedDate(), messageData.getRangeDate(), messageData.getId());

        // Reply buttons are shown only when exactly two are supplied; none or any other count
        // hides the row.
        if(messageData.getButton() == null || messageData.getButton().length != 2)
        {
            LinearLayout row4 = (LinearLayout)findViewById(R.id.linear_row4);
            row4.setVisibility(View.GONE);
        }
        else
        {
            LinearLayout row4 = (LinearLayout)findViewById(R.id.linear_row4);
            row4.setVisibility(View.VISIBLE);
            TextView buttonTextView1 = (TextView)findViewById(R.id.calendar_btn1);
            final Button button1 = messageData.getButton()[0];
            buttonTextView1.setText(button1.getName());
            // A button marked selected is drawn with the continue background and white text.
            if(button1.isSelected())
            {
                buttonTextView1.setBackgroundColor(getResources().getColor(R.color.cs_sdk_calendar_btn_bg_continue));
                buttonTextView1.setTextColor(getResources().getColor(R.color.white));
            }
            buttonTextView1.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // A new task for each tap; its reply comes back through
                    // processResponseMessage(LiveChatMessage), which redraws or leaves this
                    // screen.
                    sendMessageTask = new SendMessageTask(CalendarActivity.this, false);
                    sendMessageTask.setListener(new SendMessageTask.SendMessageTaskListener()
                    {
                        @Override
                        public void handleMessageEvent(LiveChatMessage messageResponse)
                        {
                            processResponseMessage(messageResponse);
                        }
                    });

                    // The reply carries the stored subject and user state, the calendar mime type,
                    // the runtime locale and location, an sdfZuluMilli timestamp, and the button's
                    // name as its visible text.
                    LiveChatMessage liveChatMessage = new LiveChatMessage();
                    ConversationData convData = new ConversationData();
                    convData.setSubject(lastSubject);
                    convData.setUserState(lastUserState);
                    liveChatMessage.setConversationData(convData);
                    LiveChatMessageFromUser liveChatMessageFromUser = new LiveChatMessageFromUser();
                    liveChatMessageFromUser.setMessageType("Mobile");
                    liveChatMessageFromUser.setMimeType("application/vnd.cs.mobile.calendar");
                    liveChatMessageFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
                    liveChatMessageFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());
                    liveChatMessageFromUser.setEncrypted("0");
                    liveChatMessageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
                    MessageData msgData = new MessageData();
                    msgData.setAction(MESSAGE_DATA_ACTION_RESPONSE);
                    // The first button answers under the id of the message being shown.
                    msgData.setId(messageData.getId());
                    liveChatMessageFromUser.setMessageText(button1.getName());
                    // The button's value, not its name, is sent as the input.
                    msgData.setInput(button1.getValue());
                    liveChatMessageFromUser.createMessageDataToString(msgData);
                    liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[]
                    { liveChatMessageFromUser });
                    // Sent with the session and conversation ids held in MyTimeRuntimeData.
                    sendMessageTask.execute(liveChatMessage, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());
                }
            });

            TextView buttonTextView2 = (TextView)findViewById(R.id.calendar_btn2);
            final Button button2 = messageData.getButton()[1];
            if(button2.isSelected())
            {
                buttonTextView2.setBackgroundColor(getResources().getColor(R.color.cs_sdk_calendar_btn_bg_continue));
                buttonTextView2.setTextColor(getResources().getColor(R.color.white));
            }
            buttonTextView2.setText(button2.getName());
            buttonTextView2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendMessageTask = new SendMessageTask(CalendarActivity.this, false);
                    sendMessageTask.setListener(new SendMessageTask.SendMessageTaskListener()
                    {
                        @Override
                        public void handleMessageEvent(LiveChatMessage messageResponse)
                        {
                            processResponseMessage(messageResponse);
                        }
                    });

                    LiveChatMessage liveChatMessage = new LiveChatMessage();
                    ConversationData convData = new ConversationData();
                    convData.setSubject(lastSubject);
                    convData.setUserState(lastUserState);
                    liveChatMessage.setConversationData(convData);
                    LiveChatMessageFromUser liveChatMessageFromUser = new LiveChatMessageFromUser();
                    liveChatMessageFromUser.setMessageType("Mobile");
                    liveChatMessageFromUser.setMimeType("application/vnd.cs.mobile.calendar");
                    liveChatMessageFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
                    liveChatMessageFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());
                    liveChatMessageFromUser.setEncrypted("0");
                    liveChatMessageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
                    MessageData msgData = new MessageData();
                    // The second button answers under the fixed confirm id rather than the
                    // message's own id.
                    msgData.setId(MESSAGE_DATA_ID_CONFIRM_RANGE);
                    msgData.setAction(MESSAGE_DATA_ACTION_RESPONSE);
                    liveChatMessageFromUser.setMessageText(button2.getName());
                    msgData.setInput(button2.getValue());
                    liveChatMessageFromUser.createMessageDataToString(msgData);
                    liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[]
                    { liveChatMessageFromUser });
                    sendMessageTask.execute(liveChatMessage, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());
                }
            });
        }

        // Marks are applied again over the cells initCalendar already marked; since flags only
        // ever become true, the result is unchanged.
        processIndividualDays(messageData.getValidDate(), messageData.getSelectedDate());
        processRangeDates(messageData.getRangeDate());
        calendarAdapter.notifyDataSetChanged();
        // Steps forward a month at a time until the target month is visible. Example: opened in
        // March with a first range begin in June, nextCalendar runs three times and June is shown.
        // Each step raises the visible month's monthCount by one, so the loop ends once the target
        // is reached.
        while(syncRangeBeginMonthInViewableMonth(messageData.getRangeDate(), messageData.getSelectedDate()) == false)
        {
            calendarAdapter.clear();
            nextCalendar(messageData.getValidDate(), messageData.getSelectedDate(), messageData.getRangeDate(), messageData.getId());
            calendarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes a whole conversation by its last message: a calendar message is rendered here,
     * anything else is passed whole to SelfServiceActivity and this screen closes. The messages
     * array must hold at least one message.
     */
    public void processResponseMessage(Conversation conversation)
    {
        Message lastMessage = conversation.getMessages()[conversation.getMessages().length-1];
        if(!lastMessage.getMimeType().equals("application/vnd.cs.mobile.calendar"))
        {
            Intent launchSelfService = new Intent(this, SelfServiceActivity.class);
            launchSelfService.putExtra("SELF_SERVICE_INTENT_CONVERSATION_PAYLOAD", conversation);
            startActivity(launchSelfService);
            finish();
        }
        else
        {
            // The last message's own data supplies the tooltip, date lists, id and buttons.
            processResponseMessage(conversation.getSubject(), conversation.getUserState(), lastMessage.getMessageText(), lastMessage.getMessageDataObj().getTooltip(), lastMessage.getMessageDataObj());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any return from the call request, whatever its result code, hands the conversation to
        // SelfServiceActivity by id and closes this screen.
        if(requestCode == TELEPHONE_RESULT_CODE)
        {
            Intent launchSelfService = new Intent(this, SelfServiceActivity.class);
            launchSelfService.putExtra("SELF_SERVICE_INTENT_CONVERSATION_ID", MyTimeRuntimeData.getInstance().getConversationGuid());
            startActivity(launchSelfService);
            finish();
        }
    }

    /**
     * Asks before placing the call: Yes starts the call Intent for a result so its return reaches
     * onActivityResult, No skips the call and goes straight to SelfServiceActivity by conversation
     * id.
     */
    public void showPhoneCallPrompt(final Intent intent)
    {
        final DialogYesNo dialog = new DialogYesNo(this);
        dialog.setTitleText(getResources().getString(R.string.mytime_call_dialog_title));
        dialog.setMessageText(getResources().getString(R.string.mytime_call_dialog_message));
        dialog.setYesOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(intent, TELEPHONE_RESULT_CODE);
                dialog.dismiss();
            }
        });

        dialog.setNoOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                Intent launchSelfService = new Intent(CalendarActivity.this, SelfServiceActivity.class);
                launchSelfService.putExtra("SELF_SERVICE_INTENT_CONVERSATION_ID", MyTimeRuntimeData.getInstance().getConversationGuid());
                startActivity(launchSelfService);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Routes a chat reply by the mime type of its first message to the user, with three outcomes:
     * a telephone message prompts for a call, a calendar message is rendered here, anything else
     * opens SelfServiceActivity by conversation id and closes this screen.
     */
    public void processResponseMessage(LiveChatMessage liveChatMessage)
    {
        if(liveChatMessage.getMessagesToUser()[0].getMimeType().equals("application/vnd.cs.mobile.telephone"))
        {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // replaceAll takes a regex in which + is a quantifier, so Pattern.quote makes it match
            // a literal plus; every plus is removed, e.g. a+b+c becomes abc.
            String tel = liveChatMessage.getMessagesToUser()[0].createMessageDataObj().getUrl().replaceAll(Pattern.quote("+"), "");
            intent.setData(Uri.parse(tel));
            showPhoneCallPrompt(intent);
        }
        else if(!liveChatMessage.getMessagesToUser()[0].getMimeType().equals("application/vnd.cs.mobile.calendar"))
        {
            Intent launchSelfService = new Intent(this, SelfServiceActivity.class);
            launchSelfService.putExtra("SELF_SERVICE_INTENT_CONVERSATION_ID", MyTimeRuntimeData.getInstance().getConversationGuid());
            startActivity(launchSelfService);
            finish();
        }
        else
        {
            // Subject and user state come from the reply's ConversationData and are stored for the
            // next outgoing message.
            processResponseMessage(liveChatMessage.getConversationData().getSubject(), liveChatMessage.getConversationData().getUserState(),
                    liveChatMessage.getMessagesToUser()[0].getMessageText(), liveChatMessage.getMessagesToUser()[0].createMessageDataObj().getTooltip(), liveChatMessage.getMessagesToUser()[0].createMessageDataObj());

        }
    }

    /**
     * Adapter callback for a tapped day: sends that date as the user's answer, and the service's
     * reply is handled like any other chat reply.
     */
    @Override
    public void selected(CalendarItem calendarItem)
    {
        this.lastSelectedCalendarItem = calendarItem;
        sendMessageTask = new SendMessageTask(CalendarActivity.this, false);
        sendMessageTask.setListener(new SendMessageTask.SendMessageTaskListener()
        {
            @Override
            public void handleMessageEvent(LiveChatMessage messageResponse)
            {
                processResponseMessage(messageResponse);
            }
        });

        LiveChatMessage liveChatMessage = new LiveChatMessage();
        ConversationData convData = new ConversationData();
        convData.setSubject(lastSubject);
        convData.setUserState(lastUserState);
        liveChatMessage.setConversationData(convData);
        LiveChatMessageFromUser liveChatMessageFromUser = new LiveChatMessageFromUser();
        liveChatMessageFromUser.setMessageType("Mobile");
        liveChatMessageFromUser.setMimeType("application/vnd.cs.mobile.calendar");
        liveChatMessageFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
        liveChatMessageFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());
        liveChatMessageFromUser.setEncrypted("0");
        liveChatMessageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));

        liveChatMessageFromUser.setMessageText(MESSAGE_TEXT_CALENDAR);
        // The date in sdfGUI format becomes the visible text, replacing the text set just above,
        // and is also sent as the input.
        String userSelectedDate = AppConstants.sdfGUI.format(calendarItem.getDate());
        liveChatMessageFromUser.setMessageText(userSelectedDate);
        MessageData msgData = new MessageData();
        // The cell's id was copied from the message being shown when the grid was built.
        msgData.setId(calendarItem.getId());
        msgData.setAction(MESSAGE_DATA_ACTION_RESPONSE);
        msgData.setInput(userSelectedDate);
        liveChatMessageFromUser.createMessageDataToString(msgData);
        liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[]
        { liveChatMessageFromUser });
        sendMessageTask.execute(liveChatMessage, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());
    }
}
