// Stand-in for Firebase (a sign-in and storage service that is not rebuilt here; no registry serves it):
// a path in storage; its download URL lookup fails, since nothing is stored.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    public Task<Uri> getDownloadUrl() {
        // Always a failed task; Firebase asks the storage server for the URL.
        return Tasks.forException(new FirebaseException("Firebase storage is not available in this build: " + path));
    }
}
