package com.bun.supplier;

/**
 * Stand-in (see MdidSdkHelper): told whether the device supports the identifiers, and by whom.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
