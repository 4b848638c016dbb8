// Stand-in for Firebase (a sign-in and storage service that is not rebuilt here; no registry serves it):
// the base of its exceptions.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
