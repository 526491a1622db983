/*
 * Carries a material id and a client IP as a JCE struct: writeTo puts them at tags 0 and 1, and
 * readFrom needs tag 0 but treats tag 1 as optional.
 */
package DynamicFaceDesc;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Upload request for the face photo of a material.
 */
public final class T_UploadPicReq extends JceStruct {
	public String m_strMaterialId = "";
	public String m_strClientIp = "";

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(m_strMaterialId, 0);
		out.write(m_strClientIp, 1);
	}

	@Override
	public void readFrom(JceInputStream in) {
		m_strMaterialId = in.readString(0, true);
		m_strClientIp = in.readString(1, false);
	}
}
