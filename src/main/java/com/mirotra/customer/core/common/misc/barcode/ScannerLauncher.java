/*
 * Single-method contract for opening a scanner; BarcodeScanner implements it.
 */
package com.mirotra.customer.core.common.misc.barcode;

public interface ScannerLauncher {
    void launchScanner();
}
