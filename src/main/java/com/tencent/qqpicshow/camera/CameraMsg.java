/*
 * Integer codes for camera Handler messages; takePicture sends SHUTTER for shutter events.
 */
package com.tencent.qqpicshow.camera;

public class CameraMsg
{
	public static final int	STARTPREVIEW	= 1;
	public static final int AUTOFOCUS		= 2;
	public static final int	DETECT			= 4;
	public static final int DETECT_FAILED	= 5;
	public static final int DETECT_SUCCEED	= 6;
	public static final int TAKEPICTURE		= 7;
	public static final int QUIT			= 3;
	public static final int SHUTTER			= 8;
}
