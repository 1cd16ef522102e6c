// Stand-in for Google's auth API (needs Play services): the credentials API, whose client reports that Play services are missing and whose hint picker gives no credential.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class Auth {

    /**
     * For GoogleApiClient.Builder.addApi. Asked to connect, its client reports
     * {@link ConnectionResult#SERVICE_MISSING}, as with no Play services on the device. The hint
     * picker does not need the connection.
     */
    public static final Api<Api.ApiOptions.NoOptions> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API",
            new Api.AbstractClientBuilder<MissingServiceClient, Api.ApiOptions.NoOptions>() {
                @Override
                public MissingServiceClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                        Api.ApiOptions.NoOptions options, ConnectionCallbacks callbacks,
                                                        OnConnectionFailedListener listener) {
                    return new MissingServiceClient(looper);
                }
            },
            new Api.ClientKey<>());

    public static final CredentialsApi CredentialsApi = new CredentialsApi();

    private Auth() {
    }

    /** A client of a service that the device does not have: each connection attempt reports failure. */
    private static final class MissingServiceClient implements Api.Client {

        private final Handler handler;

        MissingServiceClient(Looper looper) {
            handler = new Handler(looper);
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            handler.post(() -> callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SERVICE_MISSING)));
        }

        @Override
        public void disconnect(String reason) {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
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
            return "";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }
    }
}
