/*
 * Picture upload action that packs an upload picture request from an UploadPictureTask and decodes
 * the JCE reply into an UploadPictureResult. Both steps run under BaseUploadAction's error
 * handling: a packing failure aborts construction, and a decoding failure cancels the upload.
 */
package com.tencent.qqpicshow.upload.impl;

import DynamicFaceDesc.T_UploadPicReq;
import DynamicFaceDesc.T_UploadPicRsp;

import com.qq.taf.jce.JceInputStream;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.upload.protocol.utils.ProtocolUtil;
import com.tencent.upload.uinterface.AbstractUploadResult;
import com.tencent.upload.uinterface.AbstractUploadTask;

public class UploadPictureAction extends BaseUploadAction {
    public UploadPictureAction(AbstractUploadTask task) {
        super(task);
    }

    @Override
    protected byte[] packData(AbstractUploadTask task) {
        TSLog.d("func packData begins");
        // Any other task type is rejected here, and because this runs inside the base constructor,
        // the exception escapes from new UploadPictureAction(...).
        if (!(task instanceof UploadPictureTask)) {
            throw new IllegalArgumentException("Incorrect UploadAction for task <"
                    + task.getClass().getSimpleName() + ">");
        }

        UploadPictureTask actualTask = (UploadPictureTask) task;
        T_UploadPicReq req = new T_UploadPicReq();
        req.m_strMaterialId = actualTask.m_strMaterialId;
        req.m_strClientIp = actualTask.m_strClientIp;

        TSLog.d("func packData ends");
        return ProtocolUtil.pack(T_UploadPicReq.class.getSimpleName(), req);
    }

    @Override
    protected AbstractUploadResult resolveUploadResult(byte[] rspData) {
        TSLog.d("func resolveUploadResult begins");
        // readFrom fills the response from the raw bytes. A decoding exception propagates to
        // processFileUploadFinishRsp, which cancels the upload.
        T_UploadPicRsp rsp = new T_UploadPicRsp();
        rsp.readFrom(new JceInputStream(rspData));

        UploadPictureResult result = new UploadPictureResult();
        // flowId is taken from the action's task, not from the server reply.
        result.flowId = mAbstractUploadTask.flowId;
        result.m_iCode = rsp.m_iCode;
        result.m_iPkgId = rsp.m_iPkgId;
        result.m_vecExpressionIds = rsp.m_vecExpressionIds;
        TSLog.d("func resolveUploadResult ends");
        return result;
    }
}
