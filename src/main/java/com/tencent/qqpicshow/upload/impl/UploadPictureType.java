/*
 * Reports fixed server-category and protocol type codes for picture uploads, each getter returning
 * its own constant.
 */
package com.tencent.qqpicshow.upload.impl;

import com.tencent.upload.uinterface.IUploadTaskType;

public class UploadPictureType implements IUploadTaskType {
    public int getServerCategory() {
        return 1;
    }

    public int getProtocolUploadType() { return 20; }

    public int getProtocolFileType() {
        return 0;
    }
}
