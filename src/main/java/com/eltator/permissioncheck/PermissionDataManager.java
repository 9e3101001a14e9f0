/*
 * Runs the first-start flow: an agreement dialog, then runtime permission requests built from a
 * server DataDTO and flags stored through SPUtils. The constructor builds a list of PermissionTips
 * (storage, then device), leaving out any group whose saved state is no longer -100, and it resets
 * saved refusals once the stored refusal time is older than PERMISSION_INTERVAL_TIME.
 * initShowAgreementDialog is the entry point: it shows the agreement until it has been accepted
 * once, then checkPermission finds the first group that still needs a request and shows its tip
 * and the system request. Each grant, refusal or return from settings calls checkPermission again,
 * until no group is left and the listener receives onPermissionSucc. The listener must be set by
 * then, or the result is not delivered.
 */
package com.eltator.permissioncheck;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.model.InitBeforeBean.DataDTO;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.permissioncheck.twpermissions.Permission;
import com.eltator.permissioncheck.twpermissions.Permissions;
import com.eltator.permissioncheck.twpermissions.PermissionsObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 权限申请
 **/
public class PermissionDataManager {
    /**
     * Used as both the preference key and its stored value; any non-empty value under this key
     * counts as accepted.
     */
    public static final String AGREEMENT = "agreement";  //同意协议key
    public static final String LOG = "log";
    public static final String FIRST = "first";
    /**
     * Codes passed to onPermissionSucc; prepareStartActivity chooses between them.
     */
    public static final int SUCCESS_PERMISSION = 200;  //全部权限处理完成
    public static final int SUCCESS_AGREEMENT = 201;  //  协议
    /**
     * Compared in milliseconds with the time that onRefusedPermission saves.
     */
    public final int PERMISSION_INTERVAL_TIME = 604800000;  //如果用户拒绝某个权限时间间隔超过7天，再次要请求该权限
    private PermissionListern permissionListern;
    /**
     * Pending permission groups in request order; checkPermission removes refused entries, so an
     * index into the list holds only until the next removal.
     */
    private List<PermissionTips> mPermissionTips;
    private DataDTO dataDTO;
    /**
     * Milliseconds since the last saved refusal; with no saved time the default 0 makes this the
     * current epoch time, which exceeds the interval and resets both states.
     */
    private long mTimeBetween;

     /**
     * @describe 初始化权限数据
     * @param dataDTO
     */
    public PermissionDataManager(DataDTO dataDTO){
        this.dataDTO = dataDTO;
        initPermissionData();
    }

    /**
     * @describe
     *同意协议
     */
    private void agreementResult() {
        // The flag is stored before permissions are requested, so the agreement is not shown on
        // the next start even if the permission flow is left unfinished.
        SPUtils.put(TWSDK.getInstance().getContext(), AGREEMENT, AGREEMENT);
        preparePermissionDialog();
    }
    /**
     * @describe
     *权限检测
     */
    private void checkPermission() {
        // 过滤出当前需要申请的权限
        PermissionTips permissionTips = null;
        // Index of the chosen entry, passed on so the dialog callbacks can update that same entry
        // in mPermissionTips.
        int index = 0;
        for (int i = 0; i < mPermissionTips.size(); i++) {
            Log.i("PermissionDataManager" , "查看权限  =  " + mPermissionTips.get(i).title);
            // Below Android M no entry is picked, so permissionTips stays null and the flow goes
            // straight to prepareStartActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the first permission of a group decides whether the whole group is
                // requested.
                int result = ActivityCompat.checkSelfPermission(TWSDK.getInstance().getContext(), mPermissionTips.get(i).permissions[0]);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // -100 means not decided yet or reset by initPermissionData; an entry holding
                    // another result is picked again only when isMust or isRepeat is set.
                    if (mPermissionTips.get(i).result == -100) {
                        // 可以申请/第一次申请
                    } else {
                        if (mPermissionTips.get(i).isMust || mPermissionTips.get(i).isRepeat) {
                            // 当前权限必须申请或者重复申请
                        } else {
                            continue;
                        }
                    }
                    permissionTips = mPermissionTips.get(i);
                    index = i;
                    break;
                }
            }
        }
        if (permissionTips != null) {
            Log.i("PermissionDataManager" , "当前申请的权限是 = " + permissionTips.title + "   result = " + permissionTips.result);
            // A group that can still be asked shows its tip if it was never requested or if the
            // system says a rationale should be shown; otherwise it goes through the refusal path.
            if (permissionTips.result == -100) {
                // 可以申请
                if (permissionTips.isFirstRequest || ActivityCompat.shouldShowRequestPermissionRationale(TWSDK.getInstance().getContext(), permissionTips.permissions[0])) {
                    // 未被授权状态，可以弹出申请权限对话框
                    showPermissionTipsDialog(permissionTips, index);
                } else {
                    // 重复请求，进入拒绝后续操作
                    onRefusedPermission(index);
                }
            } else {
                // 被拒绝状态：跳过该权限，继续检测其余权限
                mPermissionTips.remove(index);
                // The entry is removed before recursing, so the list shrinks on every such pass
                // and the recursion ends; e.g. a mandatory group refused once is selected by the
                // loop, lands here and is dropped.
                checkPermission();
            }
        } else {
            // No entry is left to ask, so the flow finishes.
            prepareStartActivity();
        }
    }

    /**
     * @describe
     *初始化权限申请数据
     */
    private void initPermissionData() {
        // The saved refusal time is read with a long default, so the cast to long below holds when
        // no time was stored.
        Object mTimeBetweenObject = SPUtils.get(TWSDK.getInstance().getContext(), SPUtils.PERMISSION_INTERVAL_TIME, 0L);
        if (mTimeBetweenObject != null) {
            long currentTime = System.currentTimeMillis();
            mTimeBetween = currentTime - (long) mTimeBetweenObject;
            // E.g. a refusal saved eight days ago gives a difference above 604800000 ms, so both
            // saved states return to -100 and both groups are rebuilt below.
            if (mTimeBetween > PERMISSION_INTERVAL_TIME) {
                // 超过指定时间间隔，重置拒绝选择结果
                SPUtils.put(TWSDK.getInstance().getContext(), SPUtils.PERMISSION_STORAGE_STATE, -100);
                SPUtils.put(TWSDK.getInstance().getContext(), SPUtils.PERMISSION_DEVICE_STATE, -100);
            }
        }
        mPermissionTips = new ArrayList<>();
        List<String[]> permissions = new ArrayList<>();
        permissions.add(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});  //存储
        permissions.add(new String[]{"android.permission.READ_PHONE_STATE"});  //设备
        try {
            DataDTO.SaveDetailDTO saveDetailDTO = dataDTO.getSaveDetail();
            DataDTO.DeviceDetailDTO deviceDetailDTO = dataDTO.getDeviceDetail();
            // If either detail is missing the list stays empty, so checkPermission finds nothing
            // and the flow ends at once.
            if (saveDetailDTO == null || deviceDetailDTO == null) return;
            // Only the storage group can be mandatory, when the server sends isMust as 1; the
            // device group is never mandatory.
            boolean[] defMust = {saveDetailDTO.getIsMust() == 1, false};
            String[] defTitle = {saveDetailDTO.getGameTitle(), deviceDetailDTO.getGameTitle()};
            String[] defContent = {saveDetailDTO.getGameText(), deviceDetailDTO.getGameText()};
            String[] defContent2 = {saveDetailDTO.getDsResultDetail(), deviceDetailDTO.getDsResultDetail()};
            int[] showDialog = {saveDetailDTO.getWinSwitch(), deviceDetailDTO.getWinSwitch()};

            Object storageState = SPUtils.get(TWSDK.getInstance().getContext(), SPUtils.PERMISSION_STORAGE_STATE,  -100);
            // A group is listed only while its saved state is -100; once onRefusedPermission
            // stores PERMISSION_DENIED, it stays out until the interval reset.
            if (storageState != null && (int)storageState == -100) {
                PermissionTips storageTips = new PermissionTips();
                storageTips.spKey = SPUtils.PERMISSION_STORAGE_STATE;
                storageTips.title = defTitle[0];
                storageTips.content = defContent[0];
                storageTips.content2 = defContent2[0];
                storageTips.isMust = defMust[0];
                storageTips.isRepeat = false;
                storageTips.permissions = permissions.get(0);
                storageTips.isShowDialog = showDialog[0];
                storageTips.result = (int) storageState;
                // A non-empty value stored under the permission name means showPermissionDialog
                // has requested it before, so from then on the rationale check decides whether to
                // ask again.
                String letter = (String) SPUtils.get(TWSDK.getInstance().getContext(), storageTips.permissions[0], "");
                if (!TextUtils.isEmpty(letter)) {
                    storageTips.isFirstRequest = false;
                }
                mPermissionTips.add(storageTips);
            }

            // Built the same way as the storage entry, using the device details at index 1.
            Object deviceState = SPUtils.get(TWSDK.getInstance().getContext(), SPUtils.PERMISSION_DEVICE_STATE, -100);
            if (deviceState != null && (int)deviceState == -100) {
                PermissionTips storageTips = new PermissionTips();
                storageTips.spKey = SPUtils.PERMISSION_DEVICE_STATE;
                storageTips.title = defTitle[1];
                storageTips.content = defContent[1];
                storageTips.content2 = defContent2[1];
                storageTips.isMust = defMust[1];
                storageTips.isRepeat = false;
                storageTips.permissions = permissions.get(1);
                storageTips.isShowDialog = showDialog[1];
                storageTips.result = (int) deviceState;
                String letter = (String) SPUtils.get(TWSDK.getInstance().getContext(), storageTips.permissions[0], "");
                if (!TextUtils.isEmpty(letter)) {
                    storageTips.isFirstRequest = false;
                }
                mPermissionTips.add(storageTips);
            }
        } catch (Exception e) {
            // An exception while reading the server data keeps any entries already added and is
            // not rethrown.
            Log.e("PermissionDataManager", "init_before权限信息错误 -> " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * @describe
     *拒绝权限监听
     */
    private void onRefusedPermission(int index) {
        mPermissionTips.get(index).result = PackageManager.PERMISSION_DENIED;
        // Saving the denial and the current time lets initPermissionData leave this group out on
        // later starts until the interval has passed.
        SPUtils.put(TWSDK.getInstance().getContext(), mPermissionTips.get(index).spKey, PackageManager.PERMISSION_DENIED);
        SPUtils.put(TWSDK.getInstance().getContext(), SPUtils.PERMISSION_INTERVAL_TIME, System.currentTimeMillis());
        Log.w("PermissionDataManager", mPermissionTips.get(index).title + "  权限已拒绝");
        // Moves on to the next group; this entry no longer holds -100, so it is skipped unless
        // isMust or isRepeat is set, and then it is removed.
        checkPermission();
    }

    /**
     * @describe
     *是否弹出权限申请
     */
    private void preparePermissionDialog() {
        // Runtime permissions exist only from Android M on; older versions report success at once
        // without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            if (permissionListern != null) {
                permissionListern.onPermissionSucc(SUCCESS_PERMISSION,"权限获取成功");
            }
        }
    }
    /**
     * @describe
     *权限获取回调
     */
    private void prepareStartActivity() {
        if (permissionListern != null) {
            // SUCCESS_AGREEMENT is reported when the server sent no storage details.
            if (dataDTO.getSaveDetail() != null) {
                permissionListern.onPermissionSucc(SUCCESS_PERMISSION,"权限获取成功");
            } else {
                permissionListern.onPermissionSucc(SUCCESS_AGREEMENT,"协议通过");
            }
        }
    }
    /**
     * @describe
     *展示协议弹窗
     */
    private void showAgreementDialog() {
        // A winSwitch of 1 shows the dialog and 0 counts as accepted without showing it; any other
        // value does neither, so the flow goes no further.
        if (dataDTO.getUserOnceDetail().getWinSwitch() == 1) {
            TwTemporaryAgreementDialog agreementDialog = new TwTemporaryAgreementDialog();
            agreementDialog.setData(dataDTO);
            agreementDialog.setOnButtonClickListener(new TwTemporaryAgreementDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    // Refusing the agreement ends the process.
                    System.exit(0);
                }

                @Override
                public void onRightButtonClick() {
                    agreementResult();
                }
            });
            // Not cancelable, so the dialog closes only through one of its two buttons.
            agreementDialog.setCancelable(false);
            agreementDialog.show(TWSDK.getInstance().getContext().getFragmentManager(), "TwTemporaryAgreementDialog");
        }else if(dataDTO.getUserOnceDetail().getWinSwitch() == 0){
            agreementResult();
        }
    }
    /**
     * @describe
     *展示权限弹窗
     */
    private void showPermissionDialog(PermissionTips permissionTips, final int index) {
        // Marked before the request, so a later pass shows the tip again only when the rationale
        // check allows it.
        mPermissionTips.get(index).isFirstRequest = false;
        // Persisting the permission name lets initPermissionData set isFirstRequest to false on
        // later starts.
        SPUtils.put(TWSDK.getInstance().getContext(), permissionTips.permissions[0], "request");
        new Permissions(TWSDK.getInstance().getContext()).ensureEach(new PermissionsObserver() {
            @Override
            public void onComplete(String s) {

            }

            @Override
            public void onNext(Permission permission) {

            }

            @Override
            public void onGranted() {
                // 1 differs from -100, so even if this group is later reported as not granted, it
                // is asked again only when isMust or isRepeat is set.
                mPermissionTips.get(index).result = 1;
                Log.w("PermissionDataManager", mPermissionTips.get(index).title + "  权限允许");
                checkPermission();
            }

            @Override
            public void onDenied() {
                onRefusedPermission(index);
            }
        }, permissionTips.permissions);
    }

    /**
     * @describe
     *展示权限提示
     */
    private void showPermissionTipsDialog(PermissionTips permissionTips, final int index) {
        // isShowDialog 1 shows the tip first and 0 goes straight to the system request; other
        // values do neither.
        if (permissionTips.isShowDialog == 1) {
            TwCommomDialog commonDialog = new TwCommomDialog();
            commonDialog.setTitle(permissionTips.title)
                    .setContent(permissionTips.content)
                    .setDiaCancelable(false)
                    .setRightBtnText("同意")
                    .setLeftBtnText("拒绝")
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog.dismiss();
                            showPermissionDialog(permissionTips, index);
                        }
                    })
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog.dismiss(false);
                            onRefusedPermission(index);
                        }
                    });

            // The first permission name serves as the fragment tag.
            commonDialog.show(TWSDK.getInstance().getContext().getFragmentManager(), mPermissionTips.get(index).permissions[0]);
        }else if(permissionTips.isShowDialog == 0){
            showPermissionDialog(permissionTips, index);
        }
    }

    /**
     * @describe
     *未同意协议时展示协议弹窗，否则进入权限检测
     */
    public void initShowAgreementDialog() {
        String letter = (String) SPUtils.get(TWSDK.getInstance().getContext(), AGREEMENT, "");
        if (TextUtils.isEmpty(letter)) {
            showAgreementDialog();
        } else {
            preparePermissionDialog();
        }
    }

    /**
     * @describe
     *从权限设置界面返回后重新检测权限
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either request code reruns the checks, so a permission granted on the settings screen is
        // picked up.
        if (requestCode == 200 || requestCode == 20500) {
            checkPermission();
        }
    }

    /**
     * @describe
     *回调接口
     * @param permissionListern
     */
    public void setPermissionListern(PermissionListern permissionListern) {
        this.permissionListern = permissionListern;
    }

    /**
     * @describe
     *权限请求参数
     */
    class PermissionTips {
        public String title;             //弹窗标题
        public String content;           //弹窗内容1
        public String content2;          //弹窗内容2
        public String[] permissions;     //  具体权限集
        public boolean isFirstRequest = true;   //是否第一次请求
        public int result = -100;          // 默认初始化，不是大于被禁止值（-1）则可以申请权限
        public boolean isMust;           //是否强制调用
        public boolean isRepeat;         //重复调用
        public int isShowDialog = 1;     //是否显示权限弹框
        public String spKey;             //sp对应key值
    }

    /**
     * 权限获取状态监听
     */
    public interface PermissionListern {
        /**
         * @param code
         * @param msg  权限申请通过
         */
        void onPermissionSucc(final int code, final String msg);

        /**
         * @param code
         * @param msg  权限申请拒绝
         */
        void onPermissionReject(int code, final String msg);


    }

}
