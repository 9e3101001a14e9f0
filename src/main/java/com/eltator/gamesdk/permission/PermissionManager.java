/*
 * Requests a fixed set of storage and phone-state permissions one at a time, keeping the ones not
 * yet granted in a queue whose head is the one being asked for. init fills the queue and logs
 * current grant states, and isNeedrequestPermissons requests the head with request code 1. The
 * host activity must forward its permission results to onRequestPermissionsResult, which drops
 * each granted head and requests the next one, or shows a dialog on denial. After a trip to the
 * app's system settings page, onActivityForResult rebuilds the queue and continues. The queue, the
 * reject counter and the stored listener live on a lazily created shared instance that onDestroy
 * discards.
 */
package com.eltator.gamesdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.eltator.gamesdk.dialog.TwCommomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理类
 */
@Deprecated
public class PermissionManager {

    /**
     * Shared instance made by getDefault; after onDestroy sets it to null, the next getDefault
     * starts over with an empty queue, a zero counter and no listener.
     */
    private static PermissionManager instance;
    /**
     * Counts confirm presses on the denial dialog. Presses one to three see 0, 1 and 2 and
     * re-request the permission; the fourth sees 3 and opens the settings page instead.
     */
    private int mRejectTime = 0;

    /**
     * Array order sets request order, because initUnGrantedList keeps it when building the queue.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Request code for the settings page; onActivityForResult ignores results with any other code.
     */
    public static final int PERMISSIONREQUEST = 10086;
    /**
     * Permissions still to be granted; requests always take index 0, and a grant removes index 0.
     */
    private List<String> unGrantedPermissionList = new ArrayList<>();
    /**
     * Kept between callbacks so the dialog and settings paths can still notify it; clear() resets
     * it after notification.
     */
    PermissionListener mPermissionLinstener;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static PermissionManager getDefault() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                instance = new PermissionManager();
            }
        }
        return instance;
    }

    /**
     * Clears first so repeated init calls rebuild the queue from live grant state instead of
     * appending duplicates.
     */
    private void initUnGrantedList(Context context) {
        unGrantedPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                unGrantedPermissionList.add(permissions[i]);
            }

        }
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public void init(Context context) {
        initUnGrantedList(context);
        checkAllpermission((Activity) context);
    }

    /**
     * Only writes log lines for five permissions; it changes no state and does not affect which
     * permissions are requested.
     */
    private void checkAllpermission(Activity context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.i("eltator", "READ_EXTERNAL_STORAGE is GRANTED");
        } else {
            Log.i("eltator", "READ_EXTERNAL_STORAGE is denied");
        }

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.i("eltator", "WRITE_EXTERNAL_STORAGE is GRANTED");
        } else {
            Log.i("eltator", "WRITE_EXTERNAL_STORAGE is denied");
        }

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.i("eltator", "READ_PHONE_STATE is GRANTED");
        } else {
            Log.i("eltator", "READ_PHONE_STATE is denied");
        }

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            Log.i("eltator", "READ_SMS is GRANTED");
        } else {
            Log.i("eltator", "READ_SMS is denied");
        }

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            Log.i("eltator", "SEND_SMS is GRANTED");
        } else {
            Log.i("eltator", "SEND_SMS is denied");
        }

    }

    /**
     * 判断是否需要提示用户进行权限授权
     *
     * @return false 表示不需要用户授权，直接进行接下来的逻辑
     * true 表示需要用户授权
     */
    public boolean isNeedrequestPermissons(Activity activity) {
        // Before API 23 permissions are granted at install time, so nothing is requested and false
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("eltator", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
            // Only the head is requested; each later one is requested from
            // onRequestPermissionsResult after the previous one is granted.
            if (unGrantedPermissionList.size() != 0) {
                String permission = unGrantedPermissionList.get(0);
                Log.i("eltator", "requestPermissions is " + permission);
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void logPermissionList() {
        for (int i = 0; i < unGrantedPermissionList.size(); i++) {
            Log.i("eltator", "剩下的申请的权限是： " + unGrantedPermissionList.get(i));
        }
    }

    /**
     * 是否权限均已授权
     *
     * @param activity
     * @return true 权限均已授权
     * @return false 有权限未授权
     */
    public boolean isPermissionResultByGranted(Activity activity) {

        // Reads live grant state rather than the queue; it is true only when all three permissions
        // are granted.
        return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Acts only on request code 1, the code used by every request here. The listener passed in is
     * used directly, and it is also stored when none is held yet.
     */
    public void onRequestPermissionsResult(final Activity context, int requestCode, String[] permissionNames, final int[] grantResults, PermissionListener mPermissionLinstener) {
        /**
         *  逻辑： 请求完一个权限后，从集合中移除该权限，集合是空的时候，说明所有权限都申请成功了。
         *        如果某项权限被拒绝了，弹一个框，让用户自己选择。选择完一次权限，成功就下一个。
         *        如果用户多次拒绝，点击确定后就要去系统设置的权限页面重新申请一次该权限，
         *        之后接着往下走,直到集合中的权限全部授权。
         */
        if (requestCode == 1) {
            // With a null listener the result is dropped and the queue is left as it was.
            if (mPermissionLinstener == null) {
                return;
            } else {
                //如果集合为空，说明不需要申请权限，统一回调，申请完权限后，也会走到这个回调。
                if (unGrantedPermissionList.size() == 0) {
                    mPermissionLinstener.onAllPermissionGranted();
                    clear();
                } else {
                    //权限请求被中断时，回调里的数组可能为空。
                    if (permissionNames.length == 0) {
                        return;
                    }
                    if (grantResults.length == 0) {
                        return;
                    }
                    // Stored so the dialog buttons and onActivityForResult can still notify it
                    // later.
                    if (this.mPermissionLinstener == null) {
                        this.mPermissionLinstener = mPermissionLinstener;
                    }
                    // Only index 0 is read, because each request here carries a single permission.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // 点击了拒绝权限，或者点击了不再提示
                        Log.i("eltator", "denied permission ");
                        logPermissionList();
                        Log.i("eltator", "requestPermissions is " + permissionNames[0]);
                        // Both branches show the same dialog; the rationale check only tells a
                        // plain denial apart from "don't ask again".
                        if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                                permissionNames[0])) {
                            //请求该权限被拒绝，这里调用dialog，询问用户是否确定被拒绝的权限
                            showRequestDialog(context, permissionNames[0]);
                        } else { //请求该权限被拒绝，并且选择了不再提示
                            // 同样弹框询问用户
                            showRequestDialog(context, permissionNames[0]);

                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //点击了确定，移除该权限的申请
                        unGrantedPermissionList.remove(0);
                        Log.i("eltator", "granted permission ");
                        logPermissionList();
                        // For example, with the queue [WRITE, READ], granting WRITE leaves [READ]
                        // and READ is requested next. Granting READ empties the queue, so the
                        // listener is called and then cleared.
                        if (unGrantedPermissionList.size() == 0) {
                            mPermissionLinstener.onAllPermissionGranted();
                            clear();
                        } else {
                            String permission = unGrantedPermissionList.get(0);
                            Log.i("eltator", "requestPermissions is " + permission);
                            // This check only logs; the request below is sent either way, and an
                            // already-granted permission comes back granted and is removed.
                            if (ContextCompat.checkSelfPermission(context, permission)
                                    == PackageManager.PERMISSION_GRANTED) {
                                Log.i("eltator", permission);
                            }
                            ActivityCompat.requestPermissions(context, new String[]{permission}, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 清除保存的回调监听
     */
    private void clear() {
        // Only the listener is reset; the queue and the reject counter keep their values.
        mPermissionLinstener = null;
    }


    /**
     * The dialog can't be cancelled, so the user must choose: the left button finishes the
     * activity, and the right one re-requests or opens settings.
     */
    private void showRequestDialog(final Activity activity, String permissionName) {
        String msg = seletPermissionMsg(permissionName);
        TwCommomDialog.getDefault()
                .setContent(msg)
                .setTitle("权限设置")
                .setTextSize(16)
                .setDiaCancelable(false)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TwCommomDialog.getDefault().dismiss();
                        activity.finish();
                    }
                })
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TwCommomDialog.getDefault().dismiss();
                        if (mRejectTime >= 3) {
                            toSetPermission(activity);
                        } else {
                            // The return value is ignored; the new request's result comes back
                            // through onRequestPermissionsResult.
                            isNeedrequestPermissons(activity);
                        }
                        // Incremented after the check, so the check sees the count from before
                        // this press.
                        mRejectTime++;
                    }
                }).show(activity.getFragmentManager(), "showRequestDialog");
    }

    /**
     * A name not in the switch gets no permission phrase, only the shared prefix and suffix.
     */
    private String seletPermissionMsg(String permissionName) {
        String msg = "当前游戏缺少必要的";
        switch (permissionName) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                msg += "读取储存卡权限";
                break;

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                msg += "读取储存卡权限";
                break;

            case Manifest.permission.READ_PHONE_STATE:
                msg += "获取手机信息权限";
                break;

            case Manifest.permission.READ_SMS:
                msg += "读取手机短信权限";
                break;

            case Manifest.permission.SEND_SMS:
                msg += "发送手机短信权限";
                break;
            default:
                break;
        }
        msg += ",请您允许所需要的权限才能正常游戏，请点击【确定】按钮进行权限授权";
        return msg;
    }

    /**
     * Opens this app's details page in system settings; the result returns to onActivityForResult
     * under PERMISSIONREQUEST.
     */
    private void toSetPermission(Activity context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivityForResult(intent, PERMISSIONREQUEST);
    }


    /**
     * The host activity must forward onActivityResult here; resultCode and data are unused.
     */
    public void onActivityForResult(Activity context, int requestCode, int resultCode, Intent data) {
        Log.i("eltator", "onActivityForResult ");
        if (requestCode == PERMISSIONREQUEST) {
            // Rebuilds the queue from live state, since the user may have changed grants on the
            // settings page.
            init(context);
            // An empty queue, or API below 23, notifies the stored listener. Otherwise the head is
            // requested again and the flow continues in onRequestPermissionsResult.
            if (!isNeedrequestPermissons(context)) {
                if (mPermissionLinstener != null) {
                    mPermissionLinstener.onAllPermissionGranted();
                    clear();
                }
            }
        }
    }

    public void onDestroy() {
        instance = null;
    }
}
