package com.privonex.store.aos.Permission;

import java.util.List;

/**
 * 권한관리하는 데 필요한 권한리스너
 */
public interface PermissionListener {

    /**
     * 권한 획득 성공 메서드
     */
    void onPermissionGranted();

    /**
     * 권한 획득 실패 메서드
     * @param deniedPermissions 권한 리스트
     */
    void onPermissionDenied(List<String> deniedPermissions);
}
