/** Stand-in for the MSA OAID SDK (device id, not available here): told whether an OAID is supported. */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
