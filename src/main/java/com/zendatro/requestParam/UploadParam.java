/*
 * Public-field holder for an upload request. It names a usage instead of a receipt or watch type.
 */
package com.zendatro.requestParam;

/** The description of a file to upload: watch id, file name, source, usage and share. */
public class UploadParam {
    public String deviId;
    public String fn;
    public String src;
    public String usage;
    public FileEnum share;
}
