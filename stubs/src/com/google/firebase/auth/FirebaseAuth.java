// Stand-in for Firebase Auth (not served here): signInWithCredential succeeds only with the code
// that verifyPhoneNumber sent; the signed-in user stays until signOut().
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String sent = PhoneAuthProvider.sentCodes.get(credential.verificationId);
        if (sent == null || !sent.equals(credential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        }
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
