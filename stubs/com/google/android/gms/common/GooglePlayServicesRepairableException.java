/** Stand-in for the Play services error (device id service, not available here): Play services need repair. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
