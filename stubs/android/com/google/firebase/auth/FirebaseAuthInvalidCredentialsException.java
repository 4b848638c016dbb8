// Stand-in for Firebase (a sign-in and storage service that is not rebuilt here; no registry serves it):
// the wrong-credentials error.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Lacks Firebase's FirebaseAuthException parent and getErrorCode.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
