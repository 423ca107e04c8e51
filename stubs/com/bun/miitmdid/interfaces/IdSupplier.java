/** Stand-in for the MSA OAID SDK (device id, not available here): supplies the OAID. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
