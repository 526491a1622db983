/*
 * Holds the shared Intent extra keys and integer result codes that the activities exchange.
 * DemotionBaseActivity reads the login and resource keys from each launching Intent.
 * BaseActivity.showResErrDialog returns ERR_RESOURCE together with the material ID under
 * DMOTION_MARERIAL_ID.
 */
package com.tencent.qqpicshow.ui.activity;

public class ActivitysParam {
	/** 数据包路径, 是一个String*/
	public static final String RESOURCE_FILE_PATH ="resource_file_path";
	/** 返回码，表示素材已经损坏*/
	public static final int ERR_RESOURCE = 102;
	/** 返回码，表示素材包路径有问题*/
	public static final int ERR_RES_PATH = 101;
	/** ClassLoader 路径*/
	public static final String CLASS_LOADERPATH ="class_loader_path";
	
	/** QFace文件夹路径*/
    public static final String QFACE_SAVE_FOLDER = "qFace-save-folder";
    
    /**
     * Read as a String by getIntentLoginData and passed to LoginDelegate.setMateriaId only when
     * non-empty.
     */
    public static final String RESOURCE_ID ="resource-id";
    /**
     * HA3 is read as a byte array, while SID and UNI are read as Strings. Each is written into
     * LoginDelegate only when present and non-empty.
     */
    public static final String LOGINDATA_HA3 ="logindata-ha3";
    public static final String LOGINDATA_SID ="logindata-sid";
    public static final String LOGINDATA_UNI ="logindata-uni";
    public static final String SOURCE_PHOTO_PATH ="source_photo_path";
    public static final String ADAJUST_PHOTO_PATH ="adjust_photo_path";
    public static final String IS_FROM_CAMERA ="is_from_camera";
    public static final String IS_FROM_FRONT = "is_from_front";
    
    /** 素材名字*/
    public static final String DMOTION_NAME ="qFace_name";
    /** 素材的藏头数组*/
    public static final String DMOTION_PLACEHOLDER ="qFace_shortcut_arr";
    /** 素材的类型*/
    public static final String DMOTION_TYPE ="qFace_type";
    /** 素材的ID*/
    public static final String DMOTION_MARERIAL_ID ="qFace_material_id";
    /** 素材的作者*/
    public static final String DMOTION_AUTHOR ="qFace_author";
    /** 素材包的ID*/
    public static final String DMOTION_PACK_ID ="qFace_pack_id";
    /** 素材包的MD5*/
    public static final String DMOTION_MD5 ="qFace_md5";

    /** 表情素材中的大表情数量*/
    public static final String DMOTION_SIZE ="qFace_eId_size";
    /** 表情素材中的大表情ID数组*/
    public static final String DMOTION_EXPRESSION_ID ="qFace_eId_arr";
	
	/** 界面跳转的返回码*/
	public static final int BACK_TO_CAMERA = 100;
}
