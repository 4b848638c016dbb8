// Stand-in for Firebase (a sign-in and storage service that is not rebuilt here; no registry serves it):
// a verification id with the code the user typed.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId;
    final String code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }

    @Override
    public String toString() {
        return "PhoneAuthCredential(" + verificationId + ")";
    }
}
