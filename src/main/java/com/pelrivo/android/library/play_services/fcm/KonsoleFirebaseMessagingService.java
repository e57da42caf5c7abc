/*
 * Base push-message service that offers each incoming message to the registered MessageHandlers
 * and, if none claims it, posts a notification built by the subclass. Subclasses supply
 * buildNotification and handleNewToken. onCreate creates the handler list that onMessageReceived
 * iterates, so it must run before any message is processed.
 */
package com.pelrivo.android.library.play_services.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class KonsoleFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = KonsoleFirebaseMessagingService.class.getSimpleName();

	private List<MessageHandler> messageHandlers = null;
	
	private NotificationManager notificationManager;


	private void showNotification(RemoteMessage message) {
		Notification notification = buildNotification(message);
		// A subclass returns null from buildNotification to suppress the notification for this
		// message.
		if (notification == null) {
			Logger.d(TAG, "do not send notification as retrieved as null from app");
		} else {
			notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			// The fixed id 101 makes each new notification replace the previous one, not add to
			// it.
			notificationManager.notify(101, notification);
		}
	}

	protected abstract Notification buildNotification(RemoteMessage message);

	public interface MessageHandler {

		boolean handleMessage(RemoteMessage message);
	}

	@Override
	public void onCreate() {
		Logger.e(TAG, "enter onCreate");
		super.onCreate();
		messageHandlers = new ArrayList<>();
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);

		// Called after the superclass has handled the token, so subclasses can act on it.
		handleNewToken(token);
	}

	protected abstract void handleNewToken(String token);

	@Override
	public void onMessageReceived(RemoteMessage message) {
		if (message != null) {
			Logger.i(TAG, "Received: " + message.toString());
			boolean messageHandled = false;
			for (MessageHandler handler : messageHandlers) {
				// The non-short-circuit or runs every handler even after one returns true; the
				// message counts as handled if any handler claims it.
				messageHandled |= handler.handleMessage(message);
			}
			// With an empty handler list messageHandled stays false, so every message ends in a
			// notification.
			if (!messageHandled) {
				showNotification(message);
			}
		}
	}
}
