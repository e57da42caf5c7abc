// Stand-in for Play services location's com.google.android.gms.location.LocationServices (Play location needs Google Play services on a device).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * The location API for GoogleApiClient. Its client needs no Play services: it connects at once
 * and reads the platform LocationManager's last known fixes.
 */
public final class LocationServices {

    private static final Api.ClientKey<LocalLocationClient> CLIENT_KEY = new Api.ClientKey<>();

    /** The API to add to a GoogleApiClient.Builder. */
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<LocalLocationClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalLocationClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                       Api.ApiOptions.NoOptions options,
                                                       GoogleApiClient.ConnectionCallbacks callbacks,
                                                       GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocalLocationClient(context, looper, callbacks);
                }
            }, CLIENT_KEY);

    /** Last-location access through a connected client. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            Context context = client.getContext();
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission.");
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            // Walks every enabled platform provider and keeps the fix with the largest getTime, so
            // it returns null when no provider is enabled or none has a fix; in this stub the
            // answer comes from LocationManager, unlike Play services, where the fused provider of
            // Google Play services supplies the last location.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
            return newest;
        }
    };

    private LocationServices() {
    }

    /**
     * The client behind API: connecting from connect() until the success report and the
     * connected call run on the client's looper, then connected until disconnect().
     */
    static final class LocalLocationClient implements Api.Client {
        private final Context context;
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private boolean connecting;
        private boolean connected;

        LocalLocationClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connecting = true;
            // In this stub, connecting binds to no service and cannot fail: success and
            // onConnected arrive on the next turn of the client's looper unless disconnect() has
            // already cleared connecting, whereas the Play services client binds to Google Play
            // services and may report a failure.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connecting) {
                        connecting = false;
                        connected = true;
                        callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                        connectionCallbacks.onConnected(null);
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            connecting = false;
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            // Nothing remote: the location comes from the platform.
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.println(prefix + "LocalLocationClient connected=" + connected + " context=" + context.getPackageName());
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return context.getPackageName();
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
