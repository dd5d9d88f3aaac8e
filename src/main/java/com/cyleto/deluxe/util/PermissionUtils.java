package com.cyleto.deluxe.util;

import android.content.Context;

import com.yanzhenjie.permission.Permission;

import java.util.List;

/**
 * Permission helpers for the welcome page.
 */
public class PermissionUtils {

    /**
     * Readable names of the given permissions, one per permission group.
     */
    public static List<String> getPermissionNames(Context context, List<String> permissions) {
        return Permission.transformText(context, permissions);
    }
}
