// Stand-in for the device's credential service with Google Play services' account picker behind it, as a Robolectric shadow of android.credentials.CredentialManager.
package com.google.android.gms.common;

import android.content.Context;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * Answers a Google ID request with the account the player picks ({@link #pick}: account id and
 * the ID token Google issued for it; {@link #cancel}: the player closed the picker). With nothing
 * picked the device has no Google account.
 */
@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {
    private static String pickedId;
    private static String pickedIdToken;
    private static boolean cancelled;

    public static void pick(String id, String idToken) {
        pickedId = id;
        pickedIdToken = idToken;
        cancelled = false;
    }

    public static void cancel() {
        cancelled = true;
    }

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
                                 OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        boolean googleId = false;
        for (CredentialOption option : request.getCredentialOptions()) {
            googleId |= GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType());
        }
        if (cancelled) {
            executor.execute(() -> callback.onError(new GetCredentialException(GetCredentialException.TYPE_USER_CANCELED, "the account picker was closed")));
        } else if (!googleId || pickedId == null) {
            executor.execute(() -> callback.onError(new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "no Google account on this device")));
        } else {
            GoogleIdTokenCredential picked = new GoogleIdTokenCredential.Builder().setId(pickedId).setIdToken(pickedIdToken).build();
            Credential credential = new Credential(picked.getType(), picked.getData());
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
        }
    }
}
