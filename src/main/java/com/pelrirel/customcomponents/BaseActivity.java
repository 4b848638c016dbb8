/*
 * Base screen that finishes itself whenever a MessageEvent is posted on the default EventBus,
 * which ApiClient's interceptor does on a 401 or 403 reply. It also offers two dialog helpers.
 * Subclasses must call super.onCreate and super.onDestroy so that registration and unregistration
 * pair up. showAlertDialog builds a confirmation with one or two buttons that hand the dialog to a
 * listener, and showOtpDialog passes a typed code to a listener. Both dialogs use a transparent
 * window background so the layout's own shape shows.
 */
package com.pelrirel.customcomponents;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import com.an.customfontview.CustomEditText;
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.network.models.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * MAIN thread mode delivers the event on the UI thread even though the interceptor posts from
     * whatever thread runs the network call, so finish() always runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        finish();
    }

    /**
     * This empty default lets a subclass pass the activity as a click listener and override only
     * when it needs to.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Registered from creation to destruction, so screens stopped in the back stack also close on
     * a session's end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the default bus would keep a
        // reference to the destroyed activity and keep calling finish on it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * When noButton is true the negative button is hidden and only the positive one remains. With
     * a null listener either button just cancels the dialog. Otherwise the listener receives the
     * dialog and must dismiss it itself, since nothing here closes it. Any exception while
     * building the dialog is printed, and no dialog appears.
     */
    public void showAlertDialog(String message, boolean noButton, final CustomAlertDialogButtonsCallbackListener customAlertDialogButtonsCallbackListener) {
        try {
            final AppCompatDialog appCompatDialog = new AppCompatDialog(this);
            appCompatDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            appCompatDialog.setContentView(R.layout.layout_custom_alert_dialog);
            CustomTextView text_msg = appCompatDialog.findViewById(R.id.text_msg);
            text_msg.setText(message);
            CustomTextView text_no = appCompatDialog.findViewById(R.id.text_no);
            CustomTextView text_yes = appCompatDialog.findViewById(R.id.text_yes);
            // In the two-button case both buttons are made visible explicitly. In the one-button
            // case only the negative button is hidden, so the positive one keeps whatever
            // visibility the layout gives it.
            if (!noButton) {
                text_no.setVisibility(View.VISIBLE);
                text_yes.setVisibility(View.VISIBLE);
                text_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customAlertDialogButtonsCallbackListener != null)
                            customAlertDialogButtonsCallbackListener.onNegativeButtonClick(appCompatDialog);
                        else
                            appCompatDialog.cancel();
                    }
                });
            } else
                text_no.setVisibility(View.GONE);
            text_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customAlertDialogButtonsCallbackListener != null)
                        customAlertDialogButtonsCallbackListener.onPositiveButtonClick(appCompatDialog);
                    else
                        appCompatDialog.cancel();
                }
            });

            appCompatDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showAlertDialog, this has no try/catch, so a missing window or view throws to the
     * caller. Confirm cancels the dialog only when a listener exists; with a null listener the tap
     * does nothing and the dialog stays open. The code is passed exactly as typed and may be
     * empty.
     */
    public void showOtpDialog(final OTPEnterListner listner) {
        final AppCompatDialog appCompatDialog = new AppCompatDialog(this);
        appCompatDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        appCompatDialog.setContentView(R.layout.layout_enter_otp_dialog);
        final CustomEditText otp = appCompatDialog.findViewById(R.id.otp);
        CustomTextView text_no = appCompatDialog.findViewById(R.id.text_no);
        CustomTextView text_yes = appCompatDialog.findViewById(R.id.text_yes);

        text_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appCompatDialog.cancel();
            }
        });
        text_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null) {
                    listner.OtpEnter(otp.getText().toString());
                    appCompatDialog.cancel();
                }
            }
        });
        appCompatDialog.show();
    }

    /**
     * Both methods receive the dialog so the caller decides when to dismiss it.
     */
    public interface CustomAlertDialogButtonsCallbackListener {
        void onPositiveButtonClick(AppCompatDialog appCompatDialog);

        void onNegativeButtonClick(AppCompatDialog appCompatDialog);
    }

    public interface OTPEnterListner {
        void OtpEnter(String otp);
    }
}
