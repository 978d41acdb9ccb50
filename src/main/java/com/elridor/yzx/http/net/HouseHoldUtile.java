/*
 * Converts density-independent pixels to pixels and detects an image format from its leading
 * bytes; getMimeType maps the suffix getFileSuffix returns to a MIME type.
 */
package com.elridor.yzx.http.net;

import android.content.Context;

public class HouseHoldUtile {
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest, e.g. 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 获取图片类型
     * @param data
     * @return  null就是图片格式未识别 JPG PNG GIF 格式正常
     */
    public static String getFileSuffix(byte[] data){
        // Inputs under 10 bytes yield null, which also keeps the index-9 read of the JPG check in
        // bounds.
        if (data!=null && data.length>=10) {
            if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
                return "GIF";
            }else if (data[1] == 'P' && data[2] == 'N' && data[3] == 'G' ) {
                return "PNG";
            }else if (data[6] == 'J' && data[7] == 'F' && data[8] == 'I' && data[9] == 'F') {
                return "JPG";
            }else if (data[0] == 'B' && data[1] == 'M') {
                return "BMP";
            }else {
                return null;
            }
        }else {
            return null;
        }
    }


    //获取图片的类型
    public static String getMimeType(byte[] data){
        String fileSuffix=getFileSuffix(data);
       if ("JPG".equals(fileSuffix)) {
            return  "image/jpeg";
        }else if ("GIF".equals(fileSuffix)) {
            return  "image/gif";
        }else if ("PNG".equals(fileSuffix)) {
            return  "image/png";
        }else if ("BMP".equals(fileSuffix)) {
            return  "image/bmp";
        }else {
            // Null or unrecognized data falls back to the generic binary type.
            return "application/octet-stream";
        }

    }
}
