/*
 * Binds conversation notifications to list rows, each row showing the subject, the time of the
 * last message and its text. A tap either goes to the NotificationClickHandler, when the
 * four-argument constructor supplied one, or opens live chat for conversations in the "app2agent"
 * or "live" state. A long press opens a one-button dialog. That button starts an
 * ArchiveConversationTask, and a successful response asks the NotificationsProcessor to sync
 * notifications. Each row view is tagged with its NotificationItemHolder, which is how the shared
 * listeners find the row's conversation. The holder's view fields are pointed at the row's views
 * on every bind.
 */
package com.normebex.mytime.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.mobile.model.Response;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.activities.LiveChatActivity;
import com.normebex.mytime.sdk.fragments.NotificationsFragment;
import com.normebex.mytime.sdk.processor.NotificationsProcessor;
import com.normebex.mytime.sdk.task.ArchiveConversationTask;
import com.normebex.mytime.sdk.view.CustomSingleButtonDialog;
import com.normebex.mytime.sdk.view.NotificationItemHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class NotificationsAdapter extends BaseAdapter {

    private static final String TAG = NotificationsAdapter.class.getSimpleName();
    /**
     * Parses timestamps that carry milliseconds and a literal Z; getView sets it to UTC before
     * every parse.
     */
    private static SimpleDateFormat sdfFullDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * No time zone is set on this formatter, so it keeps the default zone it was created with.
     */
    private static SimpleDateFormat sdfMonthDayYear = new SimpleDateFormat("MMM dd, yyyy");
    private static SimpleDateFormat sdfHourAMPM = new SimpleDateFormat("h:mm a");

    /**
     * Index of the row whose delete button is showing. OnDeleteClickListener treats -1 as no row,
     * while the field starts at 0 until it is set.
     */
    private int mDeletePosition;
    private Activity context;
    private List<NotificationItemHolder> messageList;
    private NotificationsProcessor notificationProcessor;
    /**
     * "Zulu" is a Java time zone ID for UTC.
     */
    private TimeZone utc = TimeZone.getTimeZone("Zulu");
    /**
     * Null when the three-argument constructor is used; taps then fall back to
     * onSingleClickHandler.
     */
    private NotificationsFragment.NotificationClickHandler notificationClickHandler;

    public NotificationsAdapter(Activity context, List<NotificationItemHolder> messageList, NotificationsProcessor notifProcessor) {
        this.context = context;
        this.messageList = messageList;
        this.notificationProcessor = notifProcessor;
    }

    public NotificationsAdapter(Activity context, List<NotificationItemHolder> messageList, NotificationsProcessor notifProcessor,
                                NotificationsFragment.NotificationClickHandler notificationClickHandler) {
        this.context = context;
        this.messageList = messageList;
        this.notificationProcessor = notifProcessor;
        this.notificationClickHandler = notificationClickHandler;
    }

    public void setDeletePosition(int position){
        this.mDeletePosition = position;
    }

    public int getDeletePosition(){
        return this.mDeletePosition;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder comes from the list, not from convertView. Its view fields are reassigned
        // below, so a holder always points at the last row it was bound to.
        NotificationItemHolder holder = messageList.get(position);
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.notification_row, parent, false);
        }

        // Listeners read this tag to learn which holder and conversation a clicked row stands for.
        convertView.setTag(holder);

        holder.imageView            = (ImageView) convertView.findViewById(R.id.iv_notification_icon);
        holder.subjectTextView      = (TextView) convertView.findViewById(R.id.tv_notification_subject);
        holder.dateTextView         = (TextView) convertView.findViewById(R.id.tv_notification_date);
        holder.descriptionTextView  = (TextView) convertView.findViewById(R.id.tv_notification_detail);

        holder.imageView.setVisibility(View.VISIBLE);

        holder.subjectTextView.setText(holder.conversation.getSubject());

        // The current time is read once, before parsing, and both the minute difference and the
        // same-day check use it.
        GregorianCalendar nowTime = new GregorianCalendar();
        Date date = new Date();
        long currentMilliseconds = date.getTime();
        long diffMilliseconds;
        // Stays empty if parsing fails, so the date view is cleared rather than left showing a
        // recycled row's value.
        String displayTime = "";

        try {
            sdfFullDate.setTimeZone(utc);
            date = sdfFullDate.parse(holder.conversation.getLastMsgTstamp());
            diffMilliseconds = currentMilliseconds - date.getTime();
            // A timestamp 150000 ms old gives 150000 / 60000 = 2, shown as "2m ago", and one 30000
            // ms old shows "just now". A timestamp in the future or at least an hour old goes to
            // the calendar branch.
            if(diffMilliseconds>0 && diffMilliseconds < 3600000L) {
                if (diffMilliseconds < 60000L) {
                    displayTime = "just now";
                } else {
                    displayTime = (diffMilliseconds / 60000L) + "m ago";
                }
            } else {
                GregorianCalendar lastRcvdTime = new GregorianCalendar();
                lastRcvdTime.setTime(date);
                // If the day of year and the year match the current time, only the local time is
                // shown, such as "3:05 PM". Otherwise the abbreviated month, day and year are
                // shown.
                if((nowTime.get(GregorianCalendar.DAY_OF_YEAR) == lastRcvdTime.get(GregorianCalendar.DAY_OF_YEAR)) && (nowTime.get(GregorianCalendar.YEAR) == lastRcvdTime.get(GregorianCalendar.YEAR))){
                    sdfHourAMPM.setTimeZone(TimeZone.getDefault());
                    displayTime = sdfHourAMPM.format(date);
                } else {
                    displayTime = sdfMonthDayYear.format(date);
                }
            }
        } catch(ParseException pe) {
            // displayTime is usually still empty here, because the failure happens before it is
            // assigned.
            Log.e(TAG, "Error parsing timestamp: " + " " + displayTime + ": \n" + pe);
        } catch(Throwable t) {
            Log.e(TAG, "Error parsing timestamp: " + " " + displayTime + ": \n" +  t);
        }

        holder.dateTextView.setText(displayTime);
        holder.descriptionTextView.setText(holder.conversation.getLastMsgText());

        convertView.setClickable(true);
        // One listener instance serves every row; each call finds its conversation through the
        // view's tag.
        convertView.setOnClickListener(onClickEventHandler);
        convertView.setOnLongClickListener(onLongClickEventHandler);

        return convertView;
    }

    @Override
    public NotificationItemHolder getItem(int position) {
        // Returns null for an empty list; with a non-empty list, the position must still be in
        // range.
        return (messageList != null && messageList.size() > 0 ) ?  messageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its ID.
        return position;
    }


    public void onSingleClickHandler(View v) {
        NotificationItemHolder notificationHolder = (NotificationItemHolder) v.getTag();
        Conversation conversation = notificationHolder.conversation;

        // Only these two user states open chat; any other state is just logged.
        if(conversation.getUserState().equals("app2agent") || conversation.getUserState().equals("live")){
            Intent conversationIntent = new Intent(context, LiveChatActivity.class);
            // Only the conversation GUID is passed to the chat screen, not the Conversation
            // object.
            conversationIntent.putExtra("CONVERSATION_INTENT_CONVERSATION_ID", conversation.getConversationGuid());
            context.startActivity(conversationIntent);
        } else {
            Log.d(TAG, "Not live chat - userstate != app2agent userstate != live");
        }
    }


    private View.OnClickListener onClickEventHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A supplied handler takes precedence and receives only the GUID.
            if (notificationClickHandler != null) {
                NotificationItemHolder notificationHolder = (NotificationItemHolder) v.getTag();
                Conversation conversation = notificationHolder.conversation;
                notificationClickHandler.handleClick(conversation.getConversationGuid());
            } else {
                onSingleClickHandler(v);
            }
        }
    };

    /*
        Long press on a list item pops up a dialog
        to archive the conversation.
    */
    private View.OnLongClickListener onLongClickEventHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            NotificationItemHolder notificationHolder = (NotificationItemHolder) v.getTag();
            Conversation conversation = notificationHolder.conversation;
            // Custom Dialog box with only the 'Archive' button
            CustomSingleButtonDialog dialog = new CustomSingleButtonDialog(context, conversation.getSubject(), context.getString(R.string.cs_sdk_dialog_btn_text_archive));
            // The dialog's button shares one listener, and the tag set next tells it which
            // conversation to archive.
            dialog.setButtonOnClickListener(buttonOnClickListener);
            dialog.setButtonTag(conversation);
            dialog.show();
            // Returning true consumes the long press, so the row's ordinary click does not fire as
            // well.
            return true;
        }
    };

    // Handles the button click event in the Dialog box pop up
    private CustomSingleButtonDialog.ButtonOnClickListener buttonOnClickListener = new CustomSingleButtonDialog.ButtonOnClickListener() {
        @Override
        public void onButtonClick(View view) {

            //Archive the conversation on click of a button
            Conversation conversationToArchive = (Conversation) view.getTag();
            // The archive task runs asynchronously, and its listener gets the server Response when
            // it finishes.
            ArchiveConversationTask task = new ArchiveConversationTask(context);
            task.setArchiveConversationTaskListener(new ArchiveConversationTask.ArchiveConversationTaskListener() {
                public void handleEvent(Response response) {
                    // The list is refreshed through syncNotifications only when the result is the
                    // string "true"; a null or any other response is logged instead.
                    if(response != null && response.getResult().equals("true")) {
                        notificationProcessor.syncNotifications();
                    } else {
                        Log.e(TAG, "Archive failed.");
                    }
                }
            });
            task.execute(conversationToArchive.getConversationGuid());
        }
    };


    /**
     * Long-click handler that hides the delete button on the previously recorded row, shows it on
     * the pressed row and records the pressed row's index. indexOf matches with equals and yields
     * -1 if the holder is not in the list.
     */
    class OnDeleteClickListener implements View.OnLongClickListener{

        @Override
        public boolean onLongClick(View v) {
            Log.d(TAG, "Clicked");
            int deleteButtonPosition = getDeletePosition();
            if(-1 != deleteButtonPosition){
                NotificationItemHolder deletionHolder = messageList.get(deleteButtonPosition);
                deletionHolder.deleteButton.setVisibility(View.INVISIBLE);
            }
            NotificationItemHolder holder 	= (NotificationItemHolder) v.getTag();
            holder.deleteButton.setVisibility(View.VISIBLE);
            setDeletePosition(messageList.indexOf(holder));
            return true;
        }
    }
}
