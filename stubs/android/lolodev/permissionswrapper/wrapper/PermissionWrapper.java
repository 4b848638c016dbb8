// Stand-in for lolodev.permissionswrapper (a runtime-permission library, not served by any registry
// here): checks the permissions, asks for the missing ones through a headless support fragment and
// reports the answer to the callback.
package lolodev.permissionswrapper.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;

public class PermissionWrapper {
    private static final int REQUEST_CODE = 4711;

    private final Context context;
    private String[] permissions = new String[0];
    private String rationale;
    private boolean goSettings;
    private OnRequestPermissionsCallBack callBack;

    private PermissionWrapper(Context context) {
        this.context = context;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callBack.onGrant();
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            callBack.onDenied(missing.get(0));
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        if (rationale != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, missing.get(0))) {
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        }
        RequestFragment fragment = new RequestFragment();
        fragment.wrapper = this;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission_request").commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private void onResult(String[] asked, int[] results) {
        for (int i = 0; i < asked.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                if (goSettings && !ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity) context, asked[i])) {
                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null)));
                }
                callBack.onDenied(asked[i]);
                return;
            }
        }
        callBack.onGrant();
    }

    public static class RequestFragment extends Fragment {
        PermissionWrapper wrapper;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            getFragmentManager().beginTransaction().remove(this).commit();
            if (requestCode == REQUEST_CODE && wrapper != null) {
                wrapper.onResult(asked, results);
            }
        }
    }

    public static class Builder {
        private final PermissionWrapper wrapper;

        public Builder(Context context) {
            wrapper = new PermissionWrapper(context);
        }

        public Builder addPermissions(String[] permissions) {
            wrapper.permissions = permissions;
            return this;
        }

        public Builder addPermissionRationale(String rationale) {
            wrapper.rationale = rationale;
            return this;
        }

        public Builder addPermissionsGoSettings(boolean goSettings) {
            wrapper.goSettings = goSettings;
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callBack) {
            wrapper.callBack = callBack;
            return this;
        }

        public PermissionWrapper build() {
            return wrapper;
        }
    }
}
