// Stand-in for Firebase (a sign-in and storage service that is not rebuilt here; no registry serves it):
// a signed-in user, which this stand-in never produces.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();
}
