/*
 * Shows the user's notifications, fetched again each time the screen resumes: a
 * RetrieveNotificationMessageListTask fills the shared notificationMessages list, which the
 * adapter built in onCreate draws. Archived notifications are dropped. For a Blast-scoped
 * notification, the state stored through BlastNotificationDAO replaces the server's state; a blast
 * not yet stored is saved with the server's state. A long press opens a CustomArchiveDialog whose
 * button sends the archive request and, once the response arrives, syncs again. The DAO is opened
 * in onCreate and closed in onDestroy.
 */
package com.normebex.mytime.sdk.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.normebex.mytime.mobile.model.Response;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.adapter.NotificationMessageAdapter;
import com.normebex.mytime.sdk.db.dao.BlastNotificationDAO;
import com.normebex.mytime.sdk.db.sqlite.model.BlastNotificationMessage;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.normebex.mytime.sdk.task.ArchiveNotificationOrConversationRequestAsyncTask;
import com.normebex.mytime.sdk.task.RetrieveNotificationMessageListTask;
import com.normebex.mytime.sdk.view.CustomArchiveDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notifications; a tap opens one (NotificationMessageAdapter), a long press archives it.
 * Blast notifications show the read state kept on the device.
 */
public class NotificationsActivity extends MyTimeActivity implements NotificationMessageAdapter.NotificationMessageAdapterListener {

	/**
	 * The adapter holds this same list object. It is cleared and refilled in place, never
	 * replaced, so notifyDataSetChanged is enough to redraw it.
	 */
	private List<NotificationMessage> notificationMessages = new ArrayList<NotificationMessage>();
	private NotificationMessageAdapter adapter;
	private BlastNotificationDAO blastNotificationDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mytime_list);
		setHeaderTitle(getString(R.string.mytime_notifications_label));
		setLeftButtonVisibility(View.INVISIBLE);
		setRightButtonVisibility(View.INVISIBLE);

		blastNotificationDAO = new BlastNotificationDAO(this);
		adapter = new NotificationMessageAdapter(this, notificationMessages);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the DAO created in onCreate; it is closed before the superclass tears the
		// activity down.
		blastNotificationDAO.close();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so coming back from an
		// opened notification fetches the list again.
		syncNotifications();
	}

	private void syncNotifications() {
		new RetrieveNotificationMessageListTask(this).setAllNotificationMessageListTaskListener(new RetrieveNotificationMessageListTask.RetrieveNotificationMessageListTaskListener() {
			@Override
			public void handleEvent(NotificationMessage[] result) {
				// Cleared first so a refresh replaces the rows instead of appending; a null result
				// leaves the list empty because the loop below then never runs.
				notificationMessages.clear();
				for (int i = 0; result != null && i < result.length; i++) {
					NotificationMessage n = result[i];
					// The comparison ignores case, so "ARCHIVED" is skipped too; skipped entries
					// never reach the DAO or the list.
					if ("archived".equalsIgnoreCase(n.getNotificationState())) {
						continue;
					}
					if ("Blast".equalsIgnoreCase(n.getNotificationScope())) {
						// Looks up the stored row by guid; if several match, only the first is
						// used below.
						List<BlastNotificationMessage> blastNotifs = blastNotificationDAO.readAllWhere("notificationGuid", n.getNotificationGuid());
						// First time this blast is seen: store the server's state so later syncs
						// read it from the device.
						if (blastNotifs.isEmpty()) {
							BlastNotificationMessage blastNotif = new BlastNotificationMessage();
							blastNotif.setNotificationGuid(n.getNotificationGuid());
							blastNotif.setNotificationState(n.getNotificationState());
							blastNotificationDAO.create(blastNotif);
						} else {
							// For a blast stored before, the device's state wins: whatever the
							// server sends now is overwritten by the stored value before the row
							// is shown.
							n.setNotificationState(blastNotifs.get(0).getNotificationState());
						}
					}
					notificationMessages.add(n);
				}
				adapter.notifyDataSetChanged();
			}
		}).execute();
	}

	@Override
	public void onItemLongPressClickAction(final NotificationMessage message) {
		CustomArchiveDialog dialog = new CustomArchiveDialog(this, message.getSubject());
		dialog.setButtonOnClickListener(new CustomArchiveDialog.ArchiveButtonOnClickListener() {
			@Override
			public void onButtonClick(View v) {
				// A conversation is archived by its conversation guid and anything else by its
				// notification guid; the type string is always the task's first parameter.
				boolean conversation = "conversation".equalsIgnoreCase(message.getType());
				new ArchiveNotificationOrConversationRequestAsyncTask(NotificationsActivity.this).setArchiveNotificationOrConversationRequestAsyncTaskListener(
						new ArchiveNotificationOrConversationRequestAsyncTask.ArchiveNotificationOrConversationRequestAsyncTaskListener() {
							@Override
							public void handleEvent(Response response) {
								// The list is fetched again instead of dropping the row locally,
								// so after archiving it shows what the server now returns.
								syncNotifications();
							}
						}).execute(message.getType(), conversation ? message.getConversationGuid() : message.getNotificationGuid());
			}
		});
		dialog.show();
	}

}
