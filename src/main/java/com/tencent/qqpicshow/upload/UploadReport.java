/*
 * Satisfies the upload library's reporting interface with empty bodies, so batch completion,
 * single reports and session reports are accepted and dropped.
 */
package com.tencent.qqpicshow.upload;

import com.tencent.upload.uinterface.IUploadReport;
import com.tencent.upload.uinterface.Report;

/**
 *         <pre>
 * 	上报类
 *         </pre>
 */
public class UploadReport implements IUploadReport {

    @Override
    public void batchComplete() {
    }

    @Override
    public void onUploadReport(Report report) {
    }

    @Override
    public void openSessionReport(int reportFlag, String reportElement, String module, int count) {
    }

}
