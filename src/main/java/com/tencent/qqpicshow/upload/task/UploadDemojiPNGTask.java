/*
 * Uploads a file tagged with a material id. buildUploadTask turns the id into an
 * UploadPictureTask, and the success response is passed through as an UploadPictureResult.
 */
package com.tencent.qqpicshow.upload.task;

import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.upload.impl.UploadPictureTask;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.upload.uinterface.AbstractUploadTask;

import java.io.File;

public class UploadDemojiPNGTask extends UploadTask {
    private String m_strMaterialId = "";

    public UploadDemojiPNGTask(File file, String strMaterialId) {
        super(file);
        m_strMaterialId = strMaterialId;
    }

    @Override
    protected AbstractUploadTask buildUploadTask() {
        UploadPictureTask task = new UploadPictureTask();
        task.m_strMaterialId = m_strMaterialId;
        TSLog.i("m_strMaterialId:" + m_strMaterialId);
        return task;
    }

    /**
     * The response is cast, not converted, so anything other than an UploadPictureResult throws
     * ClassCastException.
     */
    @Override
    protected UploadPictureResult processUppResponse(File file, Object response) {
        return (UploadPictureResult) response;
    }
}
