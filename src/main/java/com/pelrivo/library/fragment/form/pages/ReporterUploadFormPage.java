/*
 * Drives one page of a multi-page upload form, chosen by the layout resource it was created with:
 * a media page (photo or video plus subject and location), a contact page, a message page, a flag
 * checklist or the final send page. The parent ReporterUploadFormFragment is reached through
 * getParentFragment throughout, and its setNextEnabled is refreshed whenever this page's inputs
 * change. Media comes from the multipicker camera, video and gallery pickers, behind a storage
 * permission check and a landscape check, and is then previewed. The send page asks the parent for
 * the fields of all pages and posts them with ReporterRequest, which reports back through progress
 * and done. Validation counts only after onViewCreated has set the initialized flag.
 */
package com.pelrivo.library.fragment.form.pages;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.FullscreenImagePreviewActivity;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.Config;
import com.pelrivo.library.data.v2.Text;
import com.pelrivo.library.data.v2.location.Flag;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.PrivacyFragment;
import com.pelrivo.library.fragment.form.ReporterPickLocationFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.fragment.reporter.helper.ReporterRequest;
import com.pelrivo.library.listitem.UploadFilterCheckboxListitem;
import com.pelrivo.library.util.ConnectionHelper;

import io.realm.RealmQuery;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.callbacks.MediaPickerCallback;
import com.kbeanie.multipicker.api.CacheLocation;
import org.apache.commons.lang3.StringUtils;
import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

public class ReporterUploadFormPage extends Fragment implements View.OnClickListener, ReporterRequest.UploadListener
{
    private static final String TAG = ReporterUploadFormPage.class.getSimpleName();
    /**
     * Layout resource this page inflates; every branch in onViewCreated, areInputFieldsValidated,
     * getInputFields and getMissingInputText is chosen by comparing it with a layout ID, and 0
     * means no view at all.
     */
    private int pageResourceID;
    /**
     * String resource ID that picks the message page's rules: it decides whether the message is
     * required and which key ("msg_why", "msg_direction" or "msg") the text is sent under.
     */
    private int subtitleID;
    private String message;
    private TextView sendButtonText;
    private Button btn_send = null;
    private ProgressBar progressBar = null;
    /**
     * Becomes true at the end of onViewCreated; until then areInputFieldsValidated returns false,
     * because the EditText fields are still unbound.
     */
    private boolean initialized = false;
    private TextView mediaInfoText;
    private ImageView mediaPreview;
    private ImageView playOverlay;
    /**
     * None until a photo or video is picked; on the send page it is instead copied from the parent
     * so the titles can say photo or video.
     */
    private SelectedFileType selectedFileType = SelectedFileType.None;
    private EditText et_email;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_message;
    private EditText et_location;
    private EditText et_subject;
    /**
     * Whether a request is running; the send button starts a request when false and cancels when
     * true, and the terms box cannot be toggled while it is true.
     */
    private boolean uploading;
    /**
     * Local path of the picked photo or video, taken from the picker's original path; it is sent
     * as "file" and counts as missing while empty.
     */
    private String selectedFilePath;
    private ListView listViewFilter;
    /**
     * Checkbox rows for every Flag, built once and kept on the instance so selections survive a
     * recreated view on the list page.
     */
    private List<ListItem> filterCheckboxListitemList = null;
    /**
     * Coordinates returned from the location picker; sent as "lat"/"lon" only when the location
     * text is also non-empty.
     */
    private LatLng selectedLocation = null;
    /**
     * When set, its ID rather than the subject text is sent as "subject" outside the
     * isHierIstEsSchoen case.
     */
    private Recipe selectedRecipe;
    /**
     * Set by text edits, media picks and location selection, and never reset in this class;
     * hasUnsavedData() exposes it.
     */
    private boolean hasUnsavedData = false;
    /**
     * Request codes for requestPermissions; each is matched in onRequestPermissionsResult to
     * resume the same picker, so the three must stay distinct.
     */
    private static final int STORAGE_PERMISSION_REQUEST_GALLERY = 997;
    private static final int STORAGE_PERMISSION_REQUEST_PHOTO = 998;
    private static final int STORAGE_PERMISSION_REQUEST_VIDEO = 999;
    /**
     * Follows the "do not remind me" checkbox of the landscape notice; it is written to
     * preferences only when the notice's confirm button is pressed.
     */
    boolean uploadDialogPermanentlyRemoveVideoNotice = false;
    /**
     * Click handler shared by the send page's save-data box, terms box, terms link and send
     * button, dispatched on the clicked view's ID.
     */
    private View.OnClickListener sendPageOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            if ( v.getId() == R.id.upload_form_send_save_data_box )
            {
                // The check mark is a child of the box, so the box looks it up and flips its
                // selected state; the new state is then saved as the "save_user_data" preference.
                v.findViewById( R.id.upload_form_send_save_data_check ).setSelected( !v.findViewById( R.id.upload_form_send_save_data_check ).isSelected() );
                PreferencesHelper.set( getContext(), "save_user_data", v.findViewById( R.id.upload_form_send_save_data_check ).isSelected() );
            }
            else if ( v.getId() == R.id.upload_form_send_accept_terms_box )
            {
                // The terms box is locked during an upload, so the send button (whose enabled
                // state follows the box) cannot be disabled mid-request and the stop action stays
                // reachable.
                if ( !uploading )
                {
                    v.setSelected( !v.isSelected() );
                    btn_send.setEnabled( v.isSelected() );
                }
            }
            else if ( v.getId() == R.id.upload_form_send_button )
            {
                // The offline dialog appears only when no upload is running; while uploading, the
                // else branch still runs, so a request can be cancelled even without a network.
                if ( !ConnectionHelper.isNetworkAvailable( getContext() ) && !uploading )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
                    builder.setTitle( getString( R.string.alert_title_warn ) )
                            .setMessage( getString( R.string.alert_message_upload_no_connection ) )
                            .setCancelable( false )
                            .setPositiveButton( getString( R.string.button_ok ), new DialogInterface.OnClickListener()
                            {
                                public void onClick( DialogInterface dialog, int id )
                                {
                                    dialog.cancel();
                                }
                            } );

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else
                {
                    // Merges the inputs of every page through the parent; the "file" entry, when
                    // present, is the local media path and is passed separately as the file to
                    // upload.
                    HashMap<String, String> inputFields = ( (ReporterUploadFormFragment) getParentFragment() ).getInputFieldsFromAllPages();

                    String file = null;
                    if ( inputFields.containsKey( "file" ) )
                    {
                        file = inputFields.get( "file" );
                    }

                    // The upload endpoint is read from the Realm Config row named "uploadUrl";
                    // findFirst() returns null when that row is absent, and getUrl() is then
                    // called on it.
                    RealmQuery<Config> query = KonsoleDataManager.getInstance().getRealm().where( Config.class );
                    query.equalTo( "name", "uploadUrl" );
                    String url = query.findFirst().getUrl();

                    // Start and stop share one button: when idle it sends with this page as the
                    // UploadListener and relabels the button to stop; when busy it cancels,
                    // restores the label and zeroes the bar.
                    if ( !uploading )
                    {
                        reporterRequest.sendRequest( getContext(), url, inputFields, file, ReporterUploadFormPage.this );

                        sendButtonText.setText( getString( R.string.upload_form_stop_button ) );
                    }
                    else
                    {
                        reporterRequest.cancelUpload();
                        sendButtonText.setText( getString( R.string.upload_form_send_button ) );
                        progressBar.setProgress( 0 );
                    }

                    // Flipped after the branch, so it reflects the new state; back navigation in
                    // the parent is disabled for as long as a request is running.
                    uploading = !uploading;

                    ( (ReporterUploadFormFragment) getParentFragment() ).setBackEnabled( !uploading );

                    // Contact data is stored only when the user has opted in; it is written each
                    // time send is pressed, whether the press starts or cancels a request.
                    if ( PreferencesHelper.getBoolean( getContext(), "save_user_data" ) )
                    {
                        // "name" is written without a containsKey check, unlike email and phone,
                        // so whatever the map holds for it, including null, is stored.
                        PreferencesHelper.set( getContext(), "user_name", inputFields.get( "name" ) );
                        if ( inputFields.containsKey( "email" ) )
                        {
                            PreferencesHelper.set( getContext(), "user_email", inputFields.get( "email" ) );
                        }
                        if ( inputFields.containsKey( "phone" ) )
                        {
                            PreferencesHelper.set( getContext(), "user_phone", inputFields.get( "phone" ) );
                        }
                    }
                }
            }
            else if ( v.getId() == R.id.upload_form_send_accept_terms_read )
            {
                // The privacy overlay opens only when Realm holds a Text of type
                // "upload-disclaimer"; without one, the click does nothing.
                RealmQuery<Text> query = KonsoleDataManager.getInstance().getRealm().where( Text.class );
                query.equalTo( "type", "upload-disclaimer" );
                if ( query.findFirst() != null )
                {
                    ( (ReporterUploadFormFragment) getParentFragment() ).showFullscreenOverlayFragment( PrivacyFragment.getInstance( R.drawable.ic_upload, getString( R.string.upload_form_title ), getString( R.string.upload_form_privacy_subtitle ) ), "privacy" );
                }
            }
        }
    };
    /**
     * Attached to the editable fields on input pages; any edit marks the form as changed and asks
     * the parent to re-enable or disable Next from the current validation.
     */
    private TextWatcher textWatchter = new TextWatcher()
    {

        @Override
        public void beforeTextChanged( CharSequence s, int start, int count, int after )
        {
        }

        @Override
        public void onTextChanged( CharSequence s, int start, int before, int count )
        {

        }

        @Override
        public void afterTextChanged( Editable s )
        {
            hasUnsavedData = true;
            ( (ReporterUploadFormFragment) getParentFragment() ).setNextEnabled( areInputFieldsValidated() );
        }
    };
    /**
     * Pickers are kept in fields because onActivityResult must hand the returned Intent to the
     * same picker type; they are created lazily per choice.
     */
    private CameraImagePicker cameraImagePicker;
    private com.kbeanie.multipicker.api.CameraVideoPicker cameraVideoPicker;
    private com.kbeanie.multipicker.api.MediaPicker mediaPicker;
    /**
     * One request object per page instance, so cancelUpload on a second press reaches the request
     * started by the first.
     */
    private ReporterRequest reporterRequest = new ReporterRequest();
    /**
     * Gallery callback; images are checked before videos, and only the first item of the chosen
     * list is used.
     */
    private MediaPickerCallback mediaPickerCallback = new MediaPickerCallback()
    {
        @Override
        public void onMediaChosen( List<ChosenImage> images, List<ChosenVideo> videos )
        {
            if ( images != null )
            {
                ChosenImage image = images.get( 0 );
                // A landscape photo or video marks unsaved data and is previewed; a portrait one
                // is rejected with a dialog and leaves the previous selection unchanged.
                if ( isInLandscape( image ) )
                {
                    hasUnsavedData = true;
                    previewPhoto( image );
                }
                else
                {
                    AlertDialogHelper.showMessageDialog( getActivity(), getString( R.string.error_upload_pick_image_title ), getString( R.string.upload_error_video_not_landscape_text ) );
                }
            }
            else if ( videos != null )
            {
                ChosenVideo video = videos.get( 0 );
                if ( isInLandscape( video ) )
                {
                    hasUnsavedData = true;
                    previewVideo( video );
                }
                else
                {
                    AlertDialogHelper.showMessageDialog( getActivity(), getString( R.string.error_upload_pick_video_title ), getString( R.string.upload_error_video_not_landscape_text ) );
                }
            }
        }

        @Override
        public void onError( String s )
        {
            // Picker errors are only logged; the user sees no message and the selection stays as
            // it was.
            Log.v( TAG, "mediaPickerCallback - onError:" + s );
        }
    };
    /**
     * Camera photo callback; unlike the gallery path it does not set hasUnsavedData, and only the
     * first image is used.
     */
    private ImagePickerCallback imagePickerCallback = new ImagePickerCallback()
    {
        @Override
        public void onError( String error )
        {
            Log.i( TAG, "imagePickerCallback - onError: " + error );
        }

        @Override
        public void onImagesChosen( List<ChosenImage> images )
        {
            Log.i( TAG, "onImagesChosen" );
            if ( images != null )
            {
                ChosenImage image = images.get( 0 );
                if ( isInLandscape( image ) )
                {
                    previewPhoto( image );
                }
                else
                {
                    AlertDialogHelper.showMessageDialog( getActivity(), getString( R.string.upload_error_title_take_image ), getString( R.string.upload_error_video_not_landscape_text ) );
                }
            }
        }
    };
    /**
     * Camera video callback; errors are ignored and only the first video is checked and previewed.
     */
    private com.kbeanie.multipicker.api.callbacks.VideoPickerCallback videoPickerCallback = new com.kbeanie.multipicker.api.callbacks.VideoPickerCallback()
    {
        @Override
        public void onError( String s )
        {
        }

        @Override
        public void onVideosChosen( List<ChosenVideo> videos )
        {
            if ( videos != null )
            {
                ChosenVideo video = videos.get( 0 );
                if ( isInLandscape( video ) )
                {
                    previewVideo( video );
                }
                else
                {
                    AlertDialogHelper.showMessageDialog( getActivity(), getString( R.string.upload_error_title_take_video ), getString( R.string.upload_error_video_not_landscape_text ) );
                }
            }
        }
    };

    /**
     * Converts the file size from bytes to megabytes with at most two decimals and no trailing
     * zeros; the decimal separator follows the default locale.
     */
    private String getFileSizeString( String path )
    {

        // Example: 1,572,864 bytes / 1024 / 1024 = 1.5, formatted "1.5 MB"; 5,242,880 bytes gives
        // "5 MB"; a missing file gives 0 and so "0 MB".
        float m = getSize( path ) / 1024f / 1024f;

        // The "#.##" pattern rounds to two decimals, so 1,234,567 bytes (about 1.1774 MB) becomes
        // "1.18 MB".
        return new DecimalFormat( "#.##" ).format( m ) + " MB";
    }

    /**
     * Factory that sets the layout and subtitle directly on the new instance; the page inflates
     * nothing if pageResourceID is 0.
     */
    public static ReporterUploadFormPage getInstance( int pageResourceID, int subtitleID )
    {
        Log.i( TAG, "getInstance - pageResourceID: " + pageResourceID );
        ReporterUploadFormPage result = new ReporterUploadFormPage();
        result.pageResourceID = pageResourceID;
        result.subtitleID = subtitleID;
        Log.i( TAG, "getInstance - this: " + result );
        return result;
    }

    /**
     * Same as the two-argument factory, additionally setting the message field.
     */
    public static ReporterUploadFormPage getInstance( int pageResourceID, int subtitleID, String message )
    {
        Log.i( TAG, "getInstance - pageResourceID: " + pageResourceID );
        ReporterUploadFormPage result = new ReporterUploadFormPage();
        result.pageResourceID = pageResourceID;
        result.message = message;
        result.subtitleID = subtitleID;
        Log.i( TAG, "getInstance - this: " + result );
        return result;
    }

    /**
     * Returns the file length in bytes, or 0 with a warning log when the path does not exist, so
     * size strings never fail on a vanished file.
     */
    private long getSize( String path )
    {
        File file = new File( path );
        boolean exists = file.exists();

        if ( exists )
        {
            return file.length();
        }
        else
        {
            Log.w( TAG, "file does not exist: " + path );
            return 0;
        }
    }

    /**
     * Because && binds tighter than ||, "NORMAL" and "ROTATE_180" pass whatever the dimensions,
     * and the width > height test applies only to "UNDEFINED"; for example, an UNDEFINED 1200x800
     * image passes but an UNDEFINED 800x1200 one does not.
     */
    private boolean isInLandscape( ChosenImage image )
    {
        return image.getOrientationName().equals( "NORMAL" ) || image.getOrientationName().equals( "ROTATE_180" ) || image.getOrientationName().equals( "UNDEFINED" ) && image.getWidth() > image.getHeight();
    }

    /**
     * Accepts only the orientation names "0 Deg" and "180 Deg"; the video's width and height are
     * not consulted.
     */
    private boolean isInLandscape( ChosenVideo video )
    {
        Log.i( TAG, "isInLandscape: " + video.getOrientationName() );

        return video.getOrientationName().equals( "0 Deg" ) || video.getOrientationName().equals( "180 Deg" );
    }

    /**
     * Records a picked photo as the current media, refreshes the preview and re-evaluates the Next
     * button; a null image shows a toast and changes nothing.
     */
    private void previewPhoto( ChosenImage image )
    {
        Log.i( TAG, "previewPhoto" );
        if ( image != null )
        {
            // The original path, not a thumbnail, is what getInputFields later sends as "file".
            selectedFilePath = image.getOriginalPath();
            selectedFileType = SelectedFileType.Photo;

            updatePreview();

            ( (ReporterUploadFormFragment) getParentFragment() ).setNextEnabled( areInputFieldsValidated() );
        }
        else
        {
            Toast.makeText( getContext(), "Da ist etwas schief gelaufen!", Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Video counterpart of previewPhoto: it stores the path, marks the type as Video, refreshes
     * the preview and Next state, or shows a toast for null.
     */
    private void previewVideo( ChosenVideo video )
    {
        if ( video != null )
        {
            selectedFilePath = video.getOriginalPath();

            selectedFileType = SelectedFileType.Video;

            updatePreview();

            ( (ReporterUploadFormFragment) getParentFragment() ).setNextEnabled( areInputFieldsValidated() );
        }
        else
        {
            Toast.makeText( getContext(), "Da ist etwas schief gelaufen!", Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Offers three sources by list index: 0 camera photo, 1 camera video, 2 gallery. Each checks
     * READ_EXTERNAL_STORAGE first and either launches its picker or requests the permission with
     * its own code so onRequestPermissionsResult can resume the same choice.
     */
    private void showUploadMediaDialog()
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( getActivity() );
        builder.setTitle( R.string.alert_title_select_media_option );
        builder.setItems( R.array.alert_media_options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                if ( which == 0 )
                {
                    // Without the storage permission no picker is created; the picker starts only
                    // after the grant arrives in onRequestPermissionsResult.
                    int result = androidx.core.content.ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE );
                    if ( result == PackageManager.PERMISSION_GRANTED )
                    {
                        Log.d( TAG, "take photo" );
                        cameraImagePicker = new CameraImagePicker( getActivity() );
                        // Every picker caches into the internal app directory, the same setting
                        // used when pickers are rebuilt in onActivityResult and
                        // onRequestPermissionsResult.
                        cameraImagePicker.setCacheLocation( CacheLocation.INTERNAL_APP_DIR );
                        cameraImagePicker.setImagePickerCallback( imagePickerCallback );
                        cameraImagePicker.pickImage();
                    }
                    else
                    {
                        requestPermissions( new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, STORAGE_PERMISSION_REQUEST_PHOTO );
                    }
                }
                else if ( which == 1 )
                {
                    // Video branch, same permission flow as the photo branch but with the video
                    // picker and STORAGE_PERMISSION_REQUEST_VIDEO.
                    int result = androidx.core.content.ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE );
                    if ( result == PackageManager.PERMISSION_GRANTED )
                    {
                        Log.d( TAG, "record video" );

                        cameraVideoPicker = new com.kbeanie.multipicker.api.CameraVideoPicker( getActivity() );
                        cameraVideoPicker.setCacheLocation( CacheLocation.INTERNAL_APP_DIR );
                        cameraVideoPicker.setVideoPickerCallback( videoPickerCallback );
                        cameraVideoPicker.pickVideo();
                    }
                    else
                    {
                        requestPermissions( new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, STORAGE_PERMISSION_REQUEST_VIDEO );
                    }
                }
                else if ( which == 2 )
                {
                    // Gallery branch; the MediaPicker can return either images or videos, and
                    // mediaPickerCallback handles both.
                    int result = androidx.core.content.ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE );

                    if ( result == PackageManager.PERMISSION_GRANTED )
                    {
                        mediaPicker = new com.kbeanie.multipicker.api.MediaPicker( getActivity() );
                        mediaPicker.setCacheLocation( CacheLocation.INTERNAL_APP_DIR );
                        mediaPicker.setMediaPickerCallback( mediaPickerCallback );
                        mediaPicker.pickMedia();
                    }
                    else
                    {
                        requestPermissions( new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, STORAGE_PERMISSION_REQUEST_GALLERY );
                    }
                }
            }
        } );

        // The appcompat dialog is created and shown at once, and a tap on an item dismisses it
        // before the branch runs.
        androidx.appcompat.app.AlertDialog gpsDialog = builder.create();
        gpsDialog.show();
    }

    /**
     * Shows the selected media: photos load through the app's Glide helper with a placeholder,
     * videos get a full-screen-kind thumbnail and a visible play icon; with type None nothing
     * changes.
     */
    private void updatePreview()
    {
        if ( selectedFileType == SelectedFileType.Photo )
        {
            Application.getInstance().glideInImage( getContext(), selectedFilePath, R.drawable.upload_media_placeholder, mediaPreview );
            // The info line reads like "1 Foto / 1.5 MB", with the size from getFileSizeString.
            mediaInfoText.setText( "1 Foto / " + getFileSizeString( selectedFilePath ) );
            playOverlay.setVisibility( View.GONE );
        }
        else if ( selectedFileType == SelectedFileType.Video )
        {
            // createVideoThumbnail returns null when no frame can be decoded, which leaves the
            // preview without an image.
            mediaPreview.setImageBitmap( ThumbnailUtils.createVideoThumbnail( selectedFilePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND ) );
            mediaInfoText.setText( "1 Video / " + getFileSizeString( selectedFilePath ) );
            playOverlay.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Per-page rule for whether Next may be enabled; always false before initialized is set, and
     * true for layouts with no rule, such as the send and list pages.
     */
    public boolean areInputFieldsValidated()
    {
        boolean isValidated = false;

        if ( initialized )
        {
            if ( pageResourceID == R.layout.upload_form_photo_video || pageResourceID == R.layout.upload_form_photo_video_tablet )
            {
                isValidated = true;

                // Media page: invalid when the subject or the file is empty, and, when the
                // parent's isHierIstEsSchoen() is true, also when the location text is empty;
                // selectedLocation itself is not checked here.
                if ( ( ( (ReporterUploadFormFragment) getParentFragment() ).isHierIstEsSchoen() && StringUtils.isEmpty( et_location.getText().toString() ) ) || StringUtils.isEmpty( et_subject.getText().toString() ) || StringUtils.isEmpty( selectedFilePath ) )
                {
                    isValidated = false;
                }
            }
            else if ( pageResourceID == R.layout.upload_form_contact_data )
            {
                isValidated = true;

                // Contact page: name and e-mail are required and the e-mail must match
                // Patterns.EMAIL_ADDRESS; a phone may be empty, but if given it must match
                // Patterns.PHONE, so "abc" fails while an empty field passes.
                if ( ( StringUtils.isEmpty( et_name.getText().toString() ) ) || ( StringUtils.isEmpty( et_email.getText().toString() ) ) || ( !Patterns.EMAIL_ADDRESS.matcher( et_email.getText().toString() ).matches() ) || ( StringUtils.isNotEmpty( et_phone.getText().toString() ) && !Patterns.PHONE.matcher( et_phone.getText().toString() ).matches() ) )
                {
                    isValidated = false;
                }
            }
            else if ( pageResourceID == R.layout.upload_form_message )
            {
                isValidated = true;

                // Message page: the text is required only for the subtitle
                // upload_form_subtitle_hier_ist_es_schoen_weil; other message pages validate even
                // when empty.
                if ( subtitleID == R.string.upload_form_subtitle_hier_ist_es_schoen_weil )
                {
                    if ( StringUtils.isEmpty( et_message.getText().toString() ) )
                    {
                        isValidated = false;
                    }
                }
            }
            else
            {
                isValidated = true;
            }
        }

        return isValidated;
    }

    /**
     * Upload listener callback: clears progress and the uploading flag, restores the send label,
     * and shows a non-cancelable dialog with a success or retry message.
     */
    @Override
    public void done( boolean success )
    {
        // Resetting uploading here means the next button press starts a new request instead of
        // cancelling.
        progressBar.setProgress( 0 );
        uploading = false;
        sendButtonText.setText( getString( R.string.upload_form_send_button ) );
        String title;
        String message;

        if ( success )
        {
            title = getString( R.string.upload_successfully_title );
            message = getString( R.string.upload_successfully_message );
        }
        else
        {
            title = getString( R.string.upload_failed_title );
            message = getString( R.string.upload_retry_message );
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getActivity() );
        alertDialogBuilder.setTitle( title );
        alertDialogBuilder.setMessage( message );
        // Back is re-enabled only when the dialog is confirmed, and on success the whole
        // fullscreen form is closed through the hosting activity; on failure the user stays on the
        // send page to retry.
        alertDialogBuilder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int id )
            {
                ( (ReporterUploadFormFragment) getParentFragment() ).setBackEnabled( true );
                dialog.cancel();
                if ( success )
                {
                    ( (MainActivityBase) getActivity() ).closeFullscreenFormFragment();
                }
            }
        } );
        // Not cancelable, so the dialog can only be left through OK, which is the only path that
        // re-enables back.
        alertDialogBuilder.setCancelable( false );
        alertDialogBuilder.show();
    }

    /**
     * Builds this page's share of the upload parameters; only non-empty values are added, and a
     * "type" entry of "location", "recipe" or "action" is added on every page.
     */
    public HashMap<String, String> getInputFields()
    {
        HashMap<String, String> result = new HashMap<>();

        if ( pageResourceID == R.layout.upload_form_photo_video || pageResourceID == R.layout.upload_form_photo_video_tablet )
        {
            // Under isHierIstEsSchoen() the location is sent as coordinates and needs both text
            // and a picked LatLng; otherwise the typed text is sent as "city".
            if ( ( (ReporterUploadFormFragment) getParentFragment() ).isHierIstEsSchoen() )
            {
                if ( StringUtils.isNotEmpty( et_location.getText().toString() ) && selectedLocation != null )
                {
                    result.put( "lat", "" + selectedLocation.latitude );
                    result.put( "lon", "" + selectedLocation.longitude );
                }
            }
            else
            {
                if ( StringUtils.isNotEmpty( et_location.getText().toString() ) )
                {
                    result.put( "city", et_location.getText().toString() );
                }
            }

            if ( StringUtils.isNotEmpty( et_subject.getText().toString() ) )
            {
                // The subject goes out as text under isHierIstEsSchoen(); otherwise a selected
                // recipe replaces it with the recipe ID, for example "42" instead of the recipe
                // title shown in the field.
                if ( ( (ReporterUploadFormFragment) getParentFragment() ).isHierIstEsSchoen() )
                {
                    result.put( "subject", et_subject.getText().toString() );
                }
                else
                {
                    if ( selectedRecipe != null )
                    {
                        result.put( "subject", "" + selectedRecipe.getId() );
                    }
                    else
                    {
                        result.put( "subject", et_subject.getText().toString() );
                    }
                }
            }

            // The local path is passed as "file"; the send page pulls it back out of the merged
            // map to hand to sendRequest.
            if ( StringUtils.isNotEmpty( selectedFilePath ) )
            {
                result.put( "file", selectedFilePath );
            }

        }
        else if ( pageResourceID == R.layout.upload_form_contact_data )
        {
            if ( StringUtils.isNotEmpty( et_name.getText().toString() ) )
            {
                result.put( "name", et_name.getText().toString() );
            }
            if ( StringUtils.isNotEmpty( et_email.getText().toString() ) )
            {
                result.put( "email", et_email.getText().toString() );
            }
            if ( StringUtils.isNotEmpty( et_phone.getText().toString() ) )
            {
                result.put( "phone", et_phone.getText().toString() );
            }
        }
        else if ( pageResourceID == R.layout.upload_form_message )
        {
            if ( StringUtils.isNotEmpty( et_message.getText().toString() ) )
            {
                if ( subtitleID == R.string.upload_form_subtitle_hier_ist_es_schoen_weil )
                {
                    result.put( "msg_why", et_message.getText().toString() );
                }
                else if ( subtitleID == R.string.upload_form_subtitle_hier_ist_es_schoen_wegbeschreibung )
                {
                    result.put( "msg_direction", et_message.getText().toString() );
                }
                else
                {
                    result.put( "msg", et_message.getText().toString() );
                }
            }
        }
        else if ( pageResourceID == R.layout.upload_form_list )
        {
            // Joins the IDs of checked flags with commas in list order; for example, checked flags
            // with IDs 3 and 7 give "3,7", and no checked flag leaves out the "flags" key.
            String flags = "";
            for ( ListItem listitem : filterCheckboxListitemList )
            {
                UploadFilterCheckboxListitem checkboxListitem = (UploadFilterCheckboxListitem) listitem;
                if ( checkboxListitem.isSelected() )
                {
                    if ( StringUtils.isNotEmpty( flags ) )
                    {
                        flags += ",";
                    }

                    // The first ID is added without a comma because flags is still empty at that
                    // point.
                    flags += checkboxListitem.getFlag().getId();
                }
            }

            if ( StringUtils.isNotEmpty( flags ) )
            {
                result.put( "flags", flags );
            }

            Log.i( TAG, "flags: " + flags );
        }

        // "type" depends only on the parent's state: "location" under isHierIstEsSchoen(), else
        // "recipe" when the parent holds a recipe, else "action".
        if ( ( (ReporterUploadFormFragment) getParentFragment() ).isHierIstEsSchoen() )
        {
            result.put( "type", "location" );
        }
        else
        {
            if ( ( (ReporterUploadFormFragment) getParentFragment() ).getRecipe() != null )
            {
                result.put( "type", "recipe" );
            }
            else
            {
                result.put( "type", "action" );
            }
        }

        return result;
    }

    /**
     * Returns newline-separated messages for each missing or malformed input on this page, or an
     * empty string when nothing is reported; its checks differ slightly from
     * areInputFieldsValidated.
     */
    public String getMissingInputText()
    {
        String missingInputText = "";

        if ( pageResourceID == R.layout.upload_form_photo_video || pageResourceID == R.layout.upload_form_photo_video_tablet )
        {
            if ( StringUtils.isEmpty( selectedFilePath ) )
            {
                missingInputText += getString( R.string.alert_message_reporter_missing_input_media );

            }

            if ( StringUtils.isEmpty( et_subject.getText().toString() ) )
            {
                // A newline is inserted only between messages, so a page missing both media and
                // subject yields the two messages separated by a single newline.
                if ( StringUtils.isNotEmpty( missingInputText ) )
                {
                    missingInputText += "\n";
                }

                missingInputText += getString( R.string.alert_message_reporter_missing_input_subject );
            }

            if ( ( (ReporterUploadFormFragment) getParentFragment() ).isHierIstEsSchoen() )
            {
                // Here the location counts as missing when either the text is empty or no
                // coordinates were picked, which is stricter than the validation check.
                if ( StringUtils.isEmpty( et_location.getText().toString() ) || selectedLocation == null )
                {
                    if ( StringUtils.isNotEmpty( missingInputText ) )
                    {
                        missingInputText += "\n";
                    }

                    missingInputText += getString( R.string.alert_message_reporter_missing_input_location );
                }

            }
        }
        else if ( pageResourceID == R.layout.upload_form_contact_data )
        {
            // An empty name is reported alone; e-mail and phone are only checked once a name is
            // present.
            if ( StringUtils.isEmpty( et_name.getText().toString() ) )
            {
                missingInputText += "" + getString( R.string.alert_message_reporter_missing_input_name );
            }
            else
            {
                if ( StringUtils.isEmpty( et_email.getText().toString() ) || ( !Patterns.EMAIL_ADDRESS.matcher( et_email.getText().toString() ).matches() ) )
                {
                    if ( StringUtils.isNotEmpty( missingInputText ) )
                    {
                        missingInputText += "\n";
                    }

                    missingInputText += getString( R.string.alert_message_reporter_missing_input_incorrect_email );
                }

                if ( StringUtils.isNotEmpty( et_phone.getText().toString() ) && !Patterns.PHONE.matcher( et_phone.getText().toString() ).matches() )
                {
                    if ( StringUtils.isNotEmpty( missingInputText ) )
                    {
                        missingInputText += "\n";
                    }

                    missingInputText += getString( R.string.alert_message_reporter_missing_input_incorrect_phone );
                }
            }
        }
        else if ( pageResourceID == R.layout.upload_form_message )
        {
            // Any empty message is reported, whatever the subtitle, even where
            // areInputFieldsValidated accepts the empty text.
            if ( StringUtils.isEmpty( et_message.getText().toString() ) )
            {
                missingInputText += "" + getString( R.string.alert_message_reporter_missing_input_message );
            }
        }

        return missingInputText;
    }

    public SelectedFileType getSelectedFileType()
    {
        return selectedFileType;
    }

    public int getSubtitleID()
    {
        return subtitleID;
    }

    public boolean hasUnsavedData()
    {
        return hasUnsavedData;
    }

    /**
     * Routes picker results back to the matching multipicker by request code.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        Log.i( TAG, "onActivityResult " + requestCode );

        // Cancelled or failed results are ignored, so the previous media selection stays in place.
        if ( resultCode == Activity.RESULT_OK )
        {
            // request codes of the camera image, camera video and gallery pickers
            if ( requestCode == 4222 )
            {
                // If the picker field is null, as on a fresh instance, an equivalent picker with
                // the same cache location and callback is built first so submit still reaches the
                // callback.
                if ( cameraImagePicker == null )
                {
                    cameraImagePicker = new CameraImagePicker( getActivity() );
                    cameraImagePicker.setCacheLocation( CacheLocation.INTERNAL_APP_DIR );
                    cameraImagePicker.setImagePickerCallback( imagePickerCallback );
                }
                cameraImagePicker.submit( data );
            }
            else if ( requestCode == 6444 )
            {
                // Camera video result, rebuilt the same way as the photo picker when missing.
                if ( cameraVideoPicker == null )
                {
                    cameraVideoPicker = new com.kbeanie.multipicker.api.CameraVideoPicker( getActivity() );
                    cameraVideoPicker.setCacheLocation( CacheLocation.INTERNAL_APP_DIR );
                    cameraVideoPicker.setVideoPickerCallback( videoPickerCallback );
                }
                cameraVideoPicker.submit( data );
            }
            else if ( requestCode == 10888 )
            {
                // Gallery result, handled by a MediaPicker wired to mediaPickerCallback.
                if ( mediaPicker == null )
                {
                    mediaPicker = new com.kbeanie.multipicker.api.MediaPicker( getActivity() );
                    mediaPicker.setCacheLocation( CacheLocation.INTERNAL_APP_DIR );
                    mediaPicker.setMediaPickerCallback( mediaPickerCallback );
                }
                mediaPicker.submit( data );
            }
        }
    }

    /**
     * Handles the media page: the select button opens the landscape notice or the source dialog,
     * and tapping the preview opens the chosen media.
     */
    @Override
    public void onClick( View v )
    {
        Log.i( TAG, "onClick " + ( v.getId() == R.id.upload_form_select_media ) );
        if ( v.getId() == R.id.upload_form_select_media )
        {
            // The notice is skipped only when the "video_landscape_notice_perm_removed" preference
            // exists and is true.
            if ( PreferencesHelper.contains( getActivity(), "video_landscape_notice_perm_removed" ) && PreferencesHelper.getBoolean( getActivity(), "video_landscape_notice_perm_removed" ) )
            {
                showUploadMediaDialog();
            }
            else
            {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( getActivity() );
                builder.setPositiveButton( "Verstanden", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // Confirming marks the notice as seen, saves the permanent opt-out only if
                        // its checkbox is ticked, then opens the source dialog.
                        PreferencesHelper.set( getActivity(), "video_landscape_notice_shown", true );

                        if ( uploadDialogPermanentlyRemoveVideoNotice )
                        {
                            PreferencesHelper.set( getActivity(), "video_landscape_notice_perm_removed", true );
                        }

                        showUploadMediaDialog();
                    }
                } );

                // The first time, the notice is a plain warning message; once it has been seen, it
                // shows the notice as the title with a "do not remind me" checkbox.
                if ( PreferencesHelper.contains( getActivity(), "video_landscape_notice_shown" ) && PreferencesHelper.getBoolean( getActivity(), "video_landscape_notice_shown" ) )
                {
                    builder.setTitle( getString( R.string.upload_form_notice_videos_landscape ) );
                    builder.setMultiChoiceItems( new String[]{ "Erinnere mich nicht wieder daran" }, null, new DialogInterface.OnMultiChoiceClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which, boolean isChecked )
                        {
                            // The flag follows the checkbox here. It is persisted only when the
                            // confirm button is then pressed.
                            uploadDialogPermanentlyRemoveVideoNotice = isChecked;
                        }
                    } );
                }
                else
                {
                    // A dialog using setMessage cannot also show multi-choice items, so the
                    // first-time notice has no checkbox.
                    builder.setTitle( getString( R.string.alert_title_warn ) );
                    builder.setMessage( getString( R.string.upload_form_notice_videos_landscape ) );
                }

                androidx.appcompat.app.AlertDialog gpsDialog = builder.create();
                gpsDialog.show();
            }
        }
        else if ( v.getId() == R.id.upload_form_media_preview )
        {
            // Nothing happens when no media is selected yet.
            if ( StringUtils.isNotEmpty( selectedFilePath ) )
            {
                if ( selectedFileType == SelectedFileType.Photo )
                {
                    // Photos open in the in-app fullscreen viewer, which receives the path under
                    // "IMAGE_PATH_KEY".
                    Intent intent = new Intent( getActivity().getBaseContext(), FullscreenImagePreviewActivity.class );
                    intent.putExtra( "IMAGE_PATH_KEY", selectedFilePath );
                    startActivity( intent );
                }
                else if ( selectedFileType == SelectedFileType.Video )
                {
                    Intent intent = new Intent( Intent.ACTION_VIEW );

                    // The FileProvider authority is the application ID plus ".provider", which
                    // must match the provider declared for the app.
                    String providerAuthority = Application.getInstance().getApplicationID() + ".provider";

                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // paths configured for that provider.
                    Uri uri = FileProvider.getUriForFile( getContext(), providerAuthority, new File( selectedFilePath ) );

                    intent.setDataAndType( uri, "video/*" );
                    // The read grant lets the external video player open the content URI without
                    // storage permission of its own.
                    intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

                    startActivity( intent );
                }


            }
        }
    }

    /**
     * When this child page leaves with no animation of its own, it returns a 200 ms alpha
     * animation from 1 to 1, which keeps it drawn at full opacity while the parent's transition
     * runs.
     */
    @Override
    public Animation onCreateAnimation( int transit, boolean enter, int nextAnim )
    {
        // All three conditions are needed: exiting, hosted in a parent, and nextAnim 0; every
        // other case uses the default animation.
        if ( !enter && ( getParentFragment() != null ) && ( nextAnim == 0 ) )
        {
            Animation anim = new AlphaAnimation( 1, 1 );
            anim.setDuration( 200 );
            return anim;
        }
        else
        {
            return super.onCreateAnimation( transit, enter, nextAnim );
        }
    }

    /**
     * Inflates the page layout without attaching it; a zero resource ID yields no view, so
     * onViewCreated never runs and validation stays false.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        Log.i( TAG, "onCreateView - pageResourceID: " + pageResourceID + " this:" + this );
        if ( pageResourceID != 0 )
        {
            return inflater.inflate( pageResourceID, container, false );
        }
        else
        {
            return null;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.i( TAG, "onDestroyView" );
    }

    /**
     * Resumes the picker choice that asked for storage access once it is granted; a denial or an
     * empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        // grantResults can be empty when the request is interrupted, hence the length check before
        // reading index 0.
        if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
        {
            if ( requestCode == STORAGE_PERMISSION_REQUEST_PHOTO )
            {
                cameraImagePicker = new CameraImagePicker( getActivity() );
                cameraImagePicker.setCacheLocation( CacheLocation.INTERNAL_APP_DIR );
                cameraImagePicker.setImagePickerCallback( imagePickerCallback );
                cameraImagePicker.pickImage();
            }
            else if ( requestCode == STORAGE_PERMISSION_REQUEST_VIDEO )
            {
                cameraVideoPicker = new com.kbeanie.multipicker.api.CameraVideoPicker( getActivity() );
                cameraVideoPicker.setCacheLocation( CacheLocation.INTERNAL_APP_DIR );
                cameraVideoPicker.setVideoPickerCallback( videoPickerCallback );
                cameraVideoPicker.pickVideo();
            }
            else if ( requestCode == STORAGE_PERMISSION_REQUEST_GALLERY )
            {
                mediaPicker = new com.kbeanie.multipicker.api.MediaPicker( getActivity() );
                mediaPicker.setCacheLocation( CacheLocation.INTERNAL_APP_DIR );
                mediaPicker.setMediaPickerCallback( mediaPickerCallback );
                mediaPicker.pickMedia();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i( TAG, "onResume" );
    }

    /**
     * Binds the views of whichever layout this page uses and wires its listeners, then sets
     * initialized and pushes the first validation result to the parent.
     */
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        Log.i( TAG, "onViewCreated" );

        if ( pageResourceID == R.layout.upload_form_photo_video || pageResourceID == R.layout.upload_form_photo_video_tablet )
        {
            mediaInfoText = (TextView) view.findViewById( R.id.upload_form_media_info );
            mediaPreview = (ImageView) view.findViewById( R.id.upload_form_media_preview );
            playOverlay = (ImageView) view.findViewById( R.id.upload_form_media_preview_icon );
            mediaPreview.setOnClickListener( this );
            view.findViewById( R.id.upload_form_select_media ).setOnClickListener( this );

            et_location = (EditText) view.findViewById( R.id.upload_form_city );
            et_subject = (EditText) view.findViewById( R.id.upload_form_subject );

            // Under isHierIstEsSchoen() the subject is typed freely, while the location field is
            // not focusable and instead opens the location picker overlay, seeded with any earlier
            // selection.
            if ( ( (ReporterUploadFormFragment) getParentFragment() ).isHierIstEsSchoen() )
            {
                et_subject.setFocusableInTouchMode( true );
                et_subject.setFocusable( true );
                et_subject.setClickable( true );

                // Making the field non-focusable lets the click listener fire on the first tap
                // instead of raising the keyboard.
                et_location.setFocusable( false );
                et_location.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        ( (MainActivityBase) getActivity() ).hideKeyBoard();
                        ( (ReporterUploadFormFragment) getParentFragment() ).showFullscreenOverlayFragment( ReporterPickLocationFragment.getInstance( selectedLocation ), "PickLocation" );
                    }
                } );

                et_location.addTextChangedListener( textWatchter );

            }
            else
            {
                // Outside isHierIstEsSchoen(), the subject is prefilled from the parent's recipe
                // and then from its title, so a non-null title overwrites the recipe text.
                Recipe recipe = ( (ReporterUploadFormFragment) getParentFragment() ).getRecipe();
                if ( recipe != null )
                {
                    setSelectedRecipe( recipe );
                }
                String title = ( (ReporterUploadFormFragment) getParentFragment() ).getTitle();
                if ( title != null )
                {
                    et_subject.setText( title );
                }
                et_location.setFocusable( true );
            }

            // The watcher is attached after the prefill, so filling in the recipe or title does
            // not set hasUnsavedData.
            et_subject.addTextChangedListener( textWatchter );
        }
        else if ( pageResourceID == R.layout.upload_form_contact_data )
        {
            et_email = (EditText) view.findViewById( R.id.upload_form_email );
            String emailHintText = getString( R.string.upload_form_email_hint );
            SpannableString emailHint = new SpannableString( emailHintText );
            // The part of the hint from character 6 to the end is drawn at 75 percent size; the
            // hint string must have at least 6 characters or setSpan throws.
            emailHint.setSpan( new RelativeSizeSpan( 0.75f ), 6, emailHintText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            et_email.setHint( emailHint );

            et_phone = (EditText) view.findViewById( R.id.upload_form_phone );
            String phoneHintText = getString( R.string.upload_form_phone_hint );
            SpannableString phoneHint = new SpannableString( phoneHintText );
            phoneHint.setSpan( new RelativeSizeSpan( 0.75f ), 7, phoneHintText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            et_phone.setHint( phoneHint );

            et_name = (EditText) view.findViewById( R.id.upload_form_name );

            // Logged-in users get their profile values; otherwise saved values are used only when
            // the "save_user_data" opt-in is on, with empty strings as defaults.
            if ( Application.getProfileHelper().isLoggedIn() )
            {
                et_name.setText( PreferencesHelper.getString( getContext(), "firstname", "" ) );
                et_phone.setText( PreferencesHelper.getString( getContext(), "phone", "" ) );
                et_email.setText( PreferencesHelper.getString( getContext(), "email", "" ) );
            }
            else
            {
                if ( PreferencesHelper.getBoolean( getContext(), "save_user_data" ) )
                {
                    et_name.setText( PreferencesHelper.getString( getContext(), "user_name", "" ) );
                    et_phone.setText( PreferencesHelper.getString( getContext(), "user_phone", "" ) );
                    et_email.setText( PreferencesHelper.getString( getContext(), "user_email", "" ) );
                }
            }

            // Only the name field has the watcher, so edits to e-mail or phone alone do not
            // refresh the Next state.
            et_name.addTextChangedListener( textWatchter );
        }
        else if ( pageResourceID == R.layout.upload_form_message )
        {
            et_message = (EditText) view.findViewById( R.id.upload_form_message );

            if ( ( (ReporterUploadFormFragment) getParentFragment() ).isHierIstEsSchoen() )
            {
                String hintText = "";

                // The hint depends on the parent's current page index: 1, 2 and 3 each have their
                // own string, and any other index leaves the hint empty.
                switch ( ( (ReporterUploadFormFragment) getParentFragment() ).getCurrentPageIndex() )
                {
                    case 1:
                        hintText = getString( R.string.upload_form_hier_ist_es_schoen_weil );
                        break;
                    case 2:
                        hintText = getString( R.string.upload_form_hier_ist_es_schoen_wann );
                        break;
                    case 3:
                        hintText = getString( R.string.upload_form_hier_ist_es_schoen_wegbeschreibung );
                        break;
                }

                et_message.setHint( hintText );
            }

            et_message.addTextChangedListener( textWatchter );
        }
        else if ( pageResourceID == R.layout.upload_form_send )
        {
            progressBar = (ProgressBar) view.findViewById( R.id.upload_form_send_progress );

            sendButtonText = view.findViewById( R.id.upload_form_send_button_text );

            btn_send = (Button) view.findViewById( R.id.upload_form_send_button );
            RelativeLayout saveDataBox = (RelativeLayout) view.findViewById( R.id.upload_form_send_save_data_box );

            // The send page has no picker of its own, so it takes the media type from the parent
            // to word its titles.
            selectedFileType = ( (ReporterUploadFormFragment) getParentFragment() ).getSelectedFileType();

            TextView sendTitle = view.findViewById( R.id.upload_form_send_title );
            if ( ( (ReporterUploadFormFragment) getParentFragment() ).isHierIstEsSchoen() )
            {
                sendTitle.setText( getContext().getString( R.string.upload_form_send_title_hies ) );
            }
            else
            {
                // The title and message receive "Foto" or "Video" as a format argument; the
                // message uses "Ausflugtipp" instead under isHierIstEsSchoen().
                sendTitle.setText( getContext().getString( R.string.upload_form_send_title, ( selectedFileType == SelectedFileType.Photo ? "Foto" : "Video" ) ) );
            }

            TextView sendMessage = view.findViewById( R.id.upload_form_send_message );
            sendMessage.setText( getContext().getString( R.string.upload_form_send_message, ( ( (ReporterUploadFormFragment) getParentFragment() ).isHierIstEsSchoen() ? "Ausflugtipp" : ( selectedFileType == SelectedFileType.Photo ? "Foto" : "Video" ) ) ) );

            // The save-data box is hidden for logged-in users, whose contact data comes from their
            // profile.
            if ( Application.getProfileHelper().isLoggedIn() )
            {
                saveDataBox.setVisibility( View.GONE );
            }
            else
            {
                saveDataBox.setOnClickListener( sendPageOnClick );
                saveDataBox.setSelected( PreferencesHelper.getBoolean( getContext(), "save_user_data" ) );
            }

            view.findViewById( R.id.upload_form_send_accept_terms_box ).setOnClickListener( sendPageOnClick );
            view.findViewById( R.id.upload_form_send_accept_terms_read ).setOnClickListener( sendPageOnClick );
            view.findViewById( R.id.upload_form_send_button ).setOnClickListener( sendPageOnClick );

            // The initial selection of the terms box mirrors the "agb_read" preference; the send
            // button follows the box.
            view.findViewById( R.id.upload_form_send_accept_terms_box ).setSelected( PreferencesHelper.getBoolean( getContext(), "agb_read" ) );
            btn_send.setEnabled( view.findViewById( R.id.upload_form_send_accept_terms_box ).isSelected() );
        }
        else if ( pageResourceID == R.layout.upload_form_list )
        {
            listViewFilter = (ListView) view.findViewById( R.id.list );

            // Rows are built only once per instance from every Flag in Realm; later view creations
            // reuse the same rows and their checked state.
            if ( filterCheckboxListitemList == null )
            {
                filterCheckboxListitemList = new ArrayList<>();
                List<Flag> flagList = KonsoleDataManager.getInstance().getRealm().where( Flag.class ).findAll();
                LayoutInflater inflater = LayoutInflater.from( getContext() );
                for ( Flag flag : flagList )
                {
                    filterCheckboxListitemList.add( new UploadFilterCheckboxListitem( flag, inflater ) );
                }
            }

            listViewFilter.setAdapter( new ListItemAdapter( 1, filterCheckboxListitemList ) );
            listViewFilter.setOnItemClickListener( new AdapterView.OnItemClickListener()
            {
                // A tap toggles the row's own selected state, which getInputFields later reads to
                // build the "flags" value.
                @Override
                public void onItemClick( AdapterView<?> adapterView, View view, int i, long l )
                {
                    ( (UploadFilterCheckboxListitem) filterCheckboxListitemList.get( i ) ).toggle();
                    Log.d( TAG, "isselected 1 " + ( (UploadFilterCheckboxListitem) filterCheckboxListitemList.get( i ) ).isSelected() );
                }
            } );
        }

        // Set only after all views are bound, so areInputFieldsValidated never reads a field that
        // is still null.
        initialized = true;

        Log.i( TAG, "areInputFieldsValidated() " + areInputFieldsValidated() );

        ( (ReporterUploadFormFragment) getParentFragment() ).setNextEnabled( areInputFieldsValidated() );
    }

    /**
     * Upload progress callback that passes the value straight to the bar; the bar is only bound on
     * the send page.
     */
    @Override
    public void progress( int progress )
    {
        Log.i( TAG, "progres: " + progress );
        progressBar.setProgress( progress );
    }

    /**
     * Called with the result of the location picker; the coordinates are stored before setText so
     * that the watcher triggered by the new text sees them.
     */
    public void setSelectedLocationInformation( LatLng location, String locationText )
    {
        hasUnsavedData = true;
        selectedLocation = location;

        et_location.setText( locationText );
    }

    /**
     * A null recipe is ignored, keeping any earlier recipe and subject text; otherwise the subject
     * field shows the recipe's text while its ID is what gets sent.
     */
    public void setSelectedRecipe( Recipe selectedRecipe )
    {
        if ( selectedRecipe != null )
        {
            this.selectedRecipe = selectedRecipe;
            et_subject.setText( selectedRecipe.getTxt() );
        }
    }

    /**
     * The kind of media picked: None until a pick succeeds, then Photo or Video, which decide the
     * preview, viewer and send-page wording.
     */
    public enum SelectedFileType
    {
        None, Photo, Video
    }
}
