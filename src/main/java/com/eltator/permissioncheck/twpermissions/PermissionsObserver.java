package com.eltator.permissioncheck.twpermissions;

/**
 * 权限申请结果回调：每个权限 onNext，全部允许 onGranted，有拒绝 onDenied，最后 onComplete
 */
public interface PermissionsObserver {
    /**
     * @param s 本次申请的权限，逗号分隔
     */
    void onComplete(String s);

    void onNext(Permission permission);

    void onGranted();

    void onDenied();
}
