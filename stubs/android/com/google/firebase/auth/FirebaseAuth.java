// Stand-in for Firebase (a sign-in and storage service that is not rebuilt here; no registry serves it):
// every sign-in fails with "not available", and no user is ever signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    static final String NOT_AVAILABLE = "Firebase sign-in is not available in this build";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    /**
     * This always fails here; Firebase's own method can succeed with a signed-in user.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return Tasks.forException(new FirebaseException(NOT_AVAILABLE));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return Tasks.forException(new FirebaseException(NOT_AVAILABLE));
    }
}
