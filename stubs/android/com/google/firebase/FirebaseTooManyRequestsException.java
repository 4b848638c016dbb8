// Stand-in for Firebase (a sign-in and storage service that is not rebuilt here; no registry serves it):
// the quota error.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
