// Stand-in for Firebase (a sign-in and storage service that is not rebuilt here; no registry serves it):
// the result type of a sign-in task.
package com.google.firebase.auth;

/**
 * Empty here; Firebase's AuthResult declares getUser.
 */
public interface AuthResult {
}
