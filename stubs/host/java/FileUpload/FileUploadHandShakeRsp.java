/*
 * Stand-in for the upload protocol's handshake reply: the plug-in only loads it by name to check
 * that its class loader reaches the protocol classes.
 */
package FileUpload;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileUploadHandShakeRsp extends JceStruct {
	public int iRetCode = 0;

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(iRetCode, 0);
	}

	@Override
	public void readFrom(JceInputStream in) {
		iRetCode = in.read(iRetCode, 0, true);
	}
}
