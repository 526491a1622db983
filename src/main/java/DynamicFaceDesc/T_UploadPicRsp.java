package DynamicFaceDesc;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Upload reply: the result code, the id of the new pack and the ids of its expressions.
 */
public final class T_UploadPicRsp extends JceStruct {
	public int m_iCode = 0;
	public int m_iPkgId = 0;
	public ArrayList<String> m_vecExpressionIds = null;

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(m_iCode, 0);
		out.write(m_iPkgId, 1);
		// Tag 2 is left out when the list is null; readFrom reads it as optional, while tags 0 and
		// 1 are required.
		if (m_vecExpressionIds != null) {
			out.write(m_vecExpressionIds, 2);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		m_iCode = in.read(m_iCode, 0, true);
		m_iPkgId = in.read(m_iPkgId, 1, true);
		m_vecExpressionIds = in.readStringList(2, false);
	}
}
