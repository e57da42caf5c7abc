/*
 * Final step of the cooking-event form: it sends a prepared event to the server and then invites
 * its new participants. A press on the send button checks the network and the event time. It then
 * creates the event, or updates it if it already has a positive id, through ServerAPIManager. The
 * Retrofit callback sends invites on a background task and advances a progress bar for each one.
 * It ends in a success dialog that closes the form, or in a toast and a reset button. The
 * uploading flag is shared by the button and the callback, so that a second press stops the upload
 * and later replies are ignored.
 */
package com.pelrivo.library.fragment.form.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.android.library.util.Logger;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.fragment.cookingevent.CookingeventFragment;
import com.pelrivo.library.server.CookingEvent;
import com.pelrivo.library.server.EventParticipant;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.server.ServerCreateEventResponse;
import com.pelrivo.library.server.ServerResponse;
import com.pelrivo.library.util.ConnectionHelper;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CookingEventFormPage5 extends Fragment {

    public static final String TAG = CookingEventFormPage5.class.getSimpleName();

    /**
     * Label of the send button; it switches between send, update and stop texts as the upload
     * state changes.
     */
    private TextView tv_sendButtonText;
    /**
     * Holds one step for the event request plus one per invite; zero means idle.
     */
    private ProgressBar progressBar_send = null;
    /**
     * True from a press that starts an upload until it is stopped or the upload fails.
     */
    private boolean uploading;

    /**
     * Set true at the end of onViewCreated once the views are bound.
     */
    boolean initialized = false;

    /**
     * Supplied only through getInstance; every handler here dereferences it without a null check,
     * so the fragment must be built with that factory.
     */
    private CookingEvent cookingEvent = null;

    /**
     * Starts or stops the upload depending on the uploading flag, after the connection and time
     * checks pass.
     */
    private View.OnClickListener onSendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network check is skipped while uploading, so a stop press still works offline
            // and falls through to the toggle below.
            if (!ConnectionHelper.isNetworkAvailable(getContext()) && !uploading) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder
                        .setTitle(getString(R.string.alert_title_warn))
                        .setMessage(getString(R.string.alert_message_upload_no_connection))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            } else {
                // Both sides are in seconds: getTime is in milliseconds, so the value is divided
                // by 1000.
                long now = (new Date().getTime()) / 1000;
                // The event must start at least 600 seconds (ten minutes) ahead. For example, with
                // now = 1,000,000 any ts below 1,000,600 shows the warning and nothing is sent.
                if (cookingEvent.getTs() < now + 600) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder
                            .setTitle(getString(R.string.alert_title_warn))
                            .setMessage(getString(R.string.dialog_cooking_event_timestamp_too_early))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } else {
                    // One press toggles the flag. If it becomes false, this press is a stop: the
                    // label and progress are restored and the method returns without a request. A
                    // reply that is still pending is then dropped by the check in onResponse.
                    uploading = !uploading;
                    if (uploading) {
                        tv_sendButtonText.setText(getString(R.string.upload_form_stop_button));
                    } else {
                        if (cookingEvent.getEventId() > 0) {
                            tv_sendButtonText.setText(getString(R.string.fragment_cookevent_title_update));
                        } else {
                            tv_sendButtonText.setText(getString(R.string.upload_form_send_button));
                        }
                        progressBar_send.setProgress(0);
                        return;
                    }

                    // Stored in preferences under the key "authkey" and sent with the request.
                    // SendInvites reads the same key again for each invite.
                    String auth_key = PreferencesHelper.getString(getContext(), "authkey");

                    // A positive event id means the event already exists on the server, so it is
                    // updated; otherwise a new event is created. Both calls report back to the
                    // same callback.
                    if (cookingEvent.getEventId() > 0) {
                        ServerAPIManager
                                .getInstance(getContext())
                                .updateCookingEvent(
                                        cookingEvent.getEventId(),
                                        cookingEvent.getRecipeId(),
                                        cookingEvent.getTs(),
                                        auth_key,
                                        cookingEvent.getDescr(),
                                        cookingEvent.getTitle(),
                                        cookingEvent.getLocation(),
                                        cookingEvent.getUserCnt().toString(),
                                        createOrUpdateEventResponse);
                    } else {
                        ServerAPIManager.getInstance(getContext()).createCookingEvent(
                                cookingEvent.getRecipeId(),
                                cookingEvent.getTs(),
                                auth_key,
                                cookingEvent.getDescr(),
                                cookingEvent.getTitle(),
                                cookingEvent.getLocation(),
                                cookingEvent.getUserCnt().toString(),
                                createOrUpdateEventResponse
                        );
                    }

                }
            }
        }
    };

    /**
     * Factory that binds the event to a new instance. The event is held only in a field, not in
     * the arguments bundle.
     */
    public static CookingEventFormPage5 getInstance(CookingEvent cookingEvent) {
        CookingEventFormPage5 form5 = new CookingEventFormPage5();
        form5.cookingEvent = cookingEvent;

        return form5;
    }

    /**
     * Handles the reply to both create and update. On success it either starts the invites or
     * shows success directly.
     */
    Callback<ServerCreateEventResponse> createOrUpdateEventResponse = new Callback<ServerCreateEventResponse>() {
        @Override
        public void onResponse(Call<ServerCreateEventResponse> call, Response<ServerCreateEventResponse> response) {
            Logger.d(TAG, "onResponse " + response.code() + " " + response.message());

            // The user pressed stop meanwhile, so the reply is ignored and the already reset UI is
            // left alone.
            if (!uploading) {
                return;
            }
            // Retrofit gives a null body for non-2xx responses or an empty payload; this is
            // treated as a failed upload.
            if (response.body() == null) {
                Toast.makeText(getContext(), getString(R.string.upload_error_occured), Toast.LENGTH_SHORT).show();
                resetSendButton();
                return;
            }

            if (response.body().error == 0) {
                // Only participants whose state is null count as new contacts to invite.
                int cntContacts = 0;                        //calc count of contacts
                for (EventParticipant participant : cookingEvent.getParticipants()) {
                    if (participant.getState() == null) {
                        cntContacts++;
                    }
                }
                // One step for the saved event plus one per invite. For example, 3 new contacts
                // give max 4 and progress 1, and three successful invites bring it to 4.
                progressBar_send.setMax(cntContacts + 1);
                progressBar_send.setProgress(1);

                if (cntContacts > 0) {

                    Logger.d(TAG, "New Contact size: " + cntContacts);
                    // Shared parameters for every invite: the auth key plus either the event id
                    // or, if none came back, the event code.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("authkey", PreferencesHelper.getString(getContext(), "authkey"));
                    if (response.body().idEvent != null) {
                        map.put("idEvent", response.body().idEvent);
                    } else if (response.body().code != null) {
                        map.put("code", response.body().code);
                    }

                    new SendInvites().execute(map);
                } else {
                    showSuccessDialog();
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.upload_error_occured) + " " + response.body().error + " - " + response.body().errDescr, Toast.LENGTH_SHORT).show();
                resetSendButton();
            }
        }

        @Override
        public void onFailure(Call<ServerCreateEventResponse> call, Throwable t) {
            // Informs the user and resets the upload flag and label.
            Logger.d(TAG, "onFailure " + call.toString());
            Toast.makeText(getContext(), getString(R.string.upload_error_occured), Toast.LENGTH_SHORT).show();
            resetSendButton();
        }
    };

    /**
     * Sends the invites one at a time off the main thread and returns an error message, or null
     * when all succeed.
     */
    private class SendInvites extends AsyncTask<HashMap<String, String>, Void, String> {
        @Override
        protected String doInBackground(HashMap<String, String>... hashMaps) {
            // This single map is reused: name and email are overwritten for each participant,
            // while authkey and idEvent or code stay the same.
            HashMap<String, String> paramMap = hashMaps[0];

            for (EventParticipant participant : cookingEvent.getParticipants()) {
                // Participants with a null or empty state are invited; those with a state are
                // skipped.
                if (!StringUtils.isNotEmpty(participant.getState())) {
                    paramMap.put("name", participant.getName());
                    paramMap.put("email", participant.getEmail());

                    try {
                        // Synchronous call inside the background thread. The first failure returns
                        // at once, so the remaining participants are not tried.
                        Response<ServerResponse> resp = ServerAPIManager.getInstance(getContext()).sendEventInvite(paramMap);
                        if (resp.body() == null) {
                            return getString(R.string.upload_error_occured);
                        }
                        if (resp.body().error != 0) {
                            return getString(R.string.upload_error_occured) + " " + resp.body().error + " - " + resp.body().errDescr;
                        } else {
                            // The view may only be changed on the main thread, so the increment is
                            // posted to the progress bar's queue.
                            progressBar_send.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar_send.incrementProgressBy(1);
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return getString(R.string.upload_error_occured);
                    }
                }
            }

            // Null tells onPostExecute that every invite succeeded.
            return null;
        }

        /**
         * Runs on the main thread. An empty or null message means success; anything else is shown
         * and the button is reset.
         */
        protected void onPostExecute(String errMsg) {
            if (StringUtils.isEmpty(errMsg)) {
                showSuccessDialog();
            } else {
                Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                resetSendButton();
            }
        }
    }

    /**
     * Sends invites on a plain Thread, building a new parameter map for each participant from the
     * create or update reply.
     */
    private void sendInvitationToContacts(final Response<ServerCreateEventResponse> response) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Response<ServerResponse> resp;
                    String auth_key = PreferencesHelper.getString(getContext(), "authkey");

                    for (EventParticipant participant : cookingEvent.getParticipants()) {
                        if (!StringUtils.isNotEmpty(participant.getState())) {
                            HashMap<String, String> paramMap = new HashMap<>();
                            paramMap.put("name", participant.getName());
                            paramMap.put("email", participant.getEmail());
                            paramMap.put("authkey", auth_key);
                            if (response.body().idEvent != null) {
                                paramMap.put("idEvent", response.body().idEvent);
                            } else if (response.body().code != null) {
                                paramMap.put("code", response.body().code);
                            }

                            try {
                                resp = ServerAPIManager.getInstance(getContext()).sendEventInvite(paramMap);
                                // A nonzero error code stops the loop after the toast. Invites
                                // sent before it are not rolled back.
                                if (resp.body().error != 0) {
                                    Toast.makeText(getContext(), getString(R.string.upload_error_occured) + " " + resp.body().error + " - " + resp.body().errDescr, Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // The progress is read before the increment so the success
                                    // check sees the new value, without waiting for the view to
                                    // update.
                                    int progress = progressBar_send.getProgress();
                                    progress++;

                                    progressBar_send.incrementProgressBy(1);
                                    // Success is shown once the local count reaches 95.
                                    if (progress >= 95) {
                                        showSuccessDialog();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), getString(R.string.upload_error_occured), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any other exception in the loop is only printed; the thread then ends with
                    // no UI change.
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /*******************
     ****LIFE CYCLE****
     *******************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. The views are bound in onViewCreated.
        final View view = inflater.inflate(R.layout.upload_form_send, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.d(TAG, "onViewCreated");
        ((TextView) view.findViewById(R.id.upload_form_send_title)).setText(getString(R.string.fragment_cooking_event_send_page_title));
        ((TextView) view.findViewById(R.id.upload_form_send_message)).setText(getString(R.string.fragment_cooking_event_send_page_message));

        progressBar_send = (ProgressBar) view.findViewById(R.id.upload_form_send_progress);
        // The cast targets the library's own TextView widget, which the field holds as an android
        // TextView.
        tv_sendButtonText = (com.pelrivo.android.library.widget.TextView) view.findViewById(R.id.upload_form_send_button_text);
        // The listener is attached here, so no press can arrive before the progress bar and label
        // fields are set.
        view.findViewById(R.id.upload_form_send_button).setOnClickListener(onSendButtonClickListener);
        // Existing events start with the update label; new events keep the layout's default text.
        if (cookingEvent.getEventId() > 0) {
            tv_sendButtonText.setText(getString(R.string.fragment_cookevent_title_update));
        }

        initialized = true;

    }

    /**
     * Returns the UI to idle: empty progress, flag cleared, and the label chosen the same way as
     * in onViewCreated.
     */
    private void resetSendButton() {
        progressBar_send.setProgress(0);
        uploading = false;
        if (cookingEvent.getEventId() > 0) {
            tv_sendButtonText.setText(getString(R.string.fragment_cookevent_title_update));
        } else {
            tv_sendButtonText.setText(getString(R.string.upload_form_send_button));
        }
    }

    public void showSuccessDialog() {
        // The verb in the message depends on whether the event id is nonzero, so an update and a
        // creation get different wording.
        AlertDialogHelper.showDialog(getContext(),
                "Upload erfolgreich",
                String.format(getString(R.string.upload_cooking_event_success_message), (cookingEvent.getEventId() != 0 ? "aktualisiert" : "erstellt")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requires the host activity to be a MainActivityBase; after closing the
                        // form, the activity's current fragment is refreshed when it is the event
                        // list.
                        dialog.cancel();
                        ((MainActivityBase) getActivity()).closeFullscreenFormFragment();

                        // refresh the cooking event list if it is the current fragment
                        Fragment fragment = ((MainActivityBase) getActivity()).getCurrentFragment();
                        if (fragment instanceof CookingeventFragment) {
                            ((CookingeventFragment) fragment).updateCookingEvents();
                        }

                    }
                });
    }

}
