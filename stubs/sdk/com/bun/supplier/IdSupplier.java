package com.bun.supplier;

/**
 * Stand-in (see MdidSdkHelper): the device's identifiers.
 */
public interface IdSupplier {
    String getOAID();
}
