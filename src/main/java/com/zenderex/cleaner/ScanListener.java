/*
 * Callbacks handed to startScan; each takes the scan version, so calls from a replaced scan can be
 * told apart.
 */
package com.zenderex.cleaner;

public interface ScanListener
{
    void onSucScanOnePath(int scanver,String path);
    void onScanStart(int scanver);
    void onScanSectionEnd(int scanver,int section);
    void onJunkDataUpdate(int scanver,int section);
    void onScanInterrupted(int scanver);
    void onScanEnd(int scanver);

}
