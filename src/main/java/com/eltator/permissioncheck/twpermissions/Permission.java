/*
 * Immutable result for one permission: its name, whether it is granted, and whether a rationale
 * should be shown.
 */
package com.eltator.permissioncheck.twpermissions;

/**
 * 一个权限的申请结果
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
