/*
 * Plain holder of public fields for asking the cloud for a file. It has no logic and no defaults.
 */
package com.zendatro.requestParam;

/** The description of a file to download: watch id, file name, receipt, source, watch type and share. */
public class DownloadParam {
    public String deviId;
    public String fn;
    public String r;
    public String src;
    public String devType;
    public FileEnum share;
}
