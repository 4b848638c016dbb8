// Stand-in for Firebase (a sign-in and storage service that is not rebuilt here; no registry serves it):
// file storage; every download URL lookup fails.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
