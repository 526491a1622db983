/*
 * Pool of byte arrays, each sized for one NV21 frame at the preview size plus 32 spare bytes,
 * handed out round-robin. Create builds 4 buffers whenever the pixel count changes. laterCreate
 * adds one more buffer, and only on its first call.
 */
package com.tencent.qqpicshow.camera;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;

import java.util.Vector;

public class YUVBuffer{
    private int buffer_count = 4;
    private int buffer_count_later = 5;
    private boolean bFirstCreate = true;
    private int current_buffer = 0;
    private Vector buffer = new Vector();
    private int width = 0;
    private int height = 0;
    public void Create(int _w, int _h){
        // Buffers are rebuilt only when the pixel count differs from the current one, so repeated
        // calls with the same size keep the existing arrays.
        if (width*height != _w*_h){

            Release();
            width = _w;
            height = _h;
            PixelFormat pixelFormat = new PixelFormat();
            PixelFormat.getPixelFormatInfo(ImageFormat.NV21, pixelFormat);
            // NV21 uses 12 bits per pixel. Example: 640x480 gives 460800 bytes, and 460832 bytes
            // with the 32 extra.
            int line_buffer_length = width*height*pixelFormat.bitsPerPixel/8;
            int allocation_size = line_buffer_length + 32;
            for (int i = 0; i < buffer_count; i++){
                try {
                    byte[] yb = new byte[allocation_size];
                    buffer.add(yb);
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }	
    }

    /**
     * Synchronized so that concurrent callers never receive the same index. The index wraps to 0
     * once it reaches the pool size.
     */
    public synchronized byte[] GetCurrentBuffer(){
        if(buffer.size() == 0){
            return null;
        }
        if(current_buffer >= buffer.size())
            current_buffer = 0;
        byte[] temp = (byte[])buffer.get(current_buffer); 
        current_buffer++;
        return temp;
    }

    public void Release(){
        buffer.removeAllElements();
        current_buffer = 0;
    }

    public void laterCreate(){
        if (bFirstCreate){// 第一次,创建需要创建的buffer数目
            bFirstCreate = false;
            PixelFormat pixelFormat = new PixelFormat();
            PixelFormat.getPixelFormatInfo(ImageFormat.NV21, pixelFormat);
            int line_buffer_length = width*height*pixelFormat.bitsPerPixel/8;
            int allocation_size = line_buffer_length + 32;
            // Adds buffer_count_later - buffer_count buffers, which is 1, sized from the
            // dimensions of the last Create call.
            for (int i = 0; i < buffer_count_later - buffer_count ; i++)
                buffer.add(new byte[allocation_size]);
        }
    }
}
