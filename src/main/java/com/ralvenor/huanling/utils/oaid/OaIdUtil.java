/*
 * Starts the MSA SDK with a listener and stores the OAID only when support is reported, a supplier
 * is given and the id is non-empty; otherwise any earlier stored value is left as is.
 */
package com.ralvenor.huanling.utils.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.ralvenor.huanling.utils.Preferences;

/**
 * 通过移动安全联盟(MSA)接口获取 OAID，保存为 Preferences "OAID"
 */
public class OaIdUtil {

    public static void getOaid(Context context) {
        MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (!isSupport || supplier == null) {
                    return;
                }
                String oaid = supplier.getOAID();
                if (!TextUtils.isEmpty(oaid)) {
                    Preferences.getPrefer().putString("OAID", oaid);
                }
            }
        });
    }
}
