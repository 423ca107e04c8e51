/** Stand-in for the Play services error (device id service, not available here): Play services are missing. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
