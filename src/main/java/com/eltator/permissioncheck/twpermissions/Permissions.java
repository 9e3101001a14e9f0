/*
 * Requests runtime permissions and reports the outcome to a PermissionsObserver. ensureEach checks
 * every permission first. If all are granted, it reports them at once on the calling thread;
 * otherwise it adds a headless RequestFragment that asks only for the missing ones. In both paths
 * the observer gets onNext for each permission in the given order, then onGranted or onDenied,
 * then onComplete with the names joined by commas.
 */
package com.eltator.permissioncheck.twpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：未授权的权限通过一个无界面的 Fragment 申请，结果交给 PermissionsObserver
 */
public class Permissions {
    private static final String TAG = "TwPermissionsFragment";
    /**
     * Sent with the request and checked in the result callback so other results are ignored.
     */
    private static final int REQUEST_CODE = 42;
    private final Activity mActivity;

    public Permissions(Activity activity) {
        mActivity = activity;
    }

    public void ensureEach(PermissionsObserver observer, String... permissions) {
        List<String> unGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                unGranted.add(permission);
            }
        }
        if (unGranted.isEmpty()) {
            for (String permission : permissions) {
                observer.onNext(new Permission(permission, true, false));
            }
            observer.onGranted();
            observer.onComplete(TextUtils.join(",", permissions));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.unGranted = unGranted.toArray(new String[0]);
        fragment.observer = observer;
        // A tag made unique per fragment lets overlapping requests each add their own;
        // commitAllowingStateLoss avoids an exception when the activity state was already saved.
        mActivity.getFragmentManager().beginTransaction()
                .add(fragment, TAG + System.identityHashCode(fragment)).commitAllowingStateLoss();
    }

    /**
     * 无界面 Fragment：添加后申请权限，收到结果后移除自己并回调
     */
    public static class RequestFragment extends Fragment {
        /**
         * Set directly before the fragment is added, not kept in arguments, so they are lost if
         * the system recreates it.
         */
        String[] permissions;
        String[] unGranted;
        PermissionsObserver observer;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (observer == null) { // 系统重建时已没有回调
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Only the missing permissions are asked for; those already granted are still reported
            // in the result.
            requestPermissions(unGranted, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode != REQUEST_CODE || observer == null) {
                return;
            }
            Activity activity = getActivity();
            // Removed before reporting, so the fragment lives for only one request.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            boolean allGranted = true;
            for (String permission : permissions) {
                // Starts from the current grant state and takes the dialog result instead when the
                // permission was in this request; earlier grants stay true.
                boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                // Bounds both arrays because an interrupted request can deliver empty ones.
                for (int i = 0; i < names.length && i < grantResults.length; i++) {
                    if (names[i].equals(permission)) {
                        granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                // One denial turns the summary into onDenied: storage granted and READ_SMS denied
                // gives two onNext calls, then onDenied.
                allGranted &= granted;
                // Rationale is queried only for denied permissions and is always false for granted
                // ones.
                observer.onNext(new Permission(permission, granted,
                        !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)));
            }
            if (allGranted) {
                observer.onGranted();
            } else {
                observer.onDenied();
            }
            observer.onComplete(TextUtils.join(",", permissions));
        }
    }
}
