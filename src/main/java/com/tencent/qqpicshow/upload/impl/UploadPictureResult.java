/*
 * Holds the fields decoded from an upload picture response, filled by
 * UploadPictureAction.resolveUploadResult together with the inherited flowId.
 */
package com.tencent.qqpicshow.upload.impl;

import com.tencent.upload.uinterface.AbstractUploadResult;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadPictureResult extends AbstractUploadResult implements Serializable, Cloneable {
    public int m_iCode = 0;
    public int m_iPkgId = 0;
    public ArrayList m_vecExpressionIds = null;
}
