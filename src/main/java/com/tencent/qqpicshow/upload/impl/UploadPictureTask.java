/*
 * Describes a picture upload for the upload service. It carries the material id and client IP that
 * UploadPictureAction packs into the request, and it names UploadPictureType as its type.
 * Processing and file verification are delegated to the library's Const helpers.
 */
package com.tencent.qqpicshow.upload.impl;

import com.tencent.upload.common.Const;
import com.tencent.upload.uinterface.AbstractUploadTask;
import com.tencent.upload.uinterface.IUploadAction;
import com.tencent.upload.uinterface.IUploadService;
import com.tencent.upload.uinterface.IUploadTaskType;

public class UploadPictureTask extends AbstractUploadTask {
    public String m_strMaterialId = "";
    public String m_strClientIp = "";

    @Override
    public IUploadTaskType getUploadTaskType() {
        return new UploadPictureType();
    }

    public UploadPictureTask() {
        super();
    }

    @Override
    public IUploadAction onCreateUploadAction(boolean isResume) {
        // isResume is ignored, and each call builds a fresh action whose constructor packs the
        // request from this task's current fields.
        return new UploadPictureAction(this);
    }

    @Override
    public void onProcessUploadTask(IUploadService.IUploadServiceContext context) {
        Const.uploadTask(context, this, false, null);
    }

    @Override
    public boolean onVerifyUploadFile() {
        return Const.verifyUploadFileDirectly(this);
    }
}
