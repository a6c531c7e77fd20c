/*
 * Decodes one binary star notice record into a star id, an icon id, an optional type, five doubles
 * (icon dx, dy, width, height and degree) and a trailing text. Two layouts are handled: the full
 * one carries type as a third int, while the simple one omits it and shifts the doubles four bytes
 * earlier. The no-argument constructor and the setters allow building an instance directly.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

import java.io.Serializable;

public class RoomStarNotice implements Serializable {

    private int type;

    private double degree;

    private int iconId;

    private double iconDx;

    private double iconDy;

    private double iconWidth;

    private double iconHeight;

    private String content;
    private int starId;

    public RoomStarNotice() {
    }

    public RoomStarNotice(byte[] data,int len,boolean isSimpleView) {
        // Null or empty input, or a buffer shorter than the fixed header, returns early with every
        // field at its default.
        if (data == null || data.length <= 0) {
            return;
        }

        if(!isSimpleView) {
            // Full header: three 4-byte ints at offsets 0, 4 and 8, then five 8-byte doubles from
            // offset 12, ending at 52.
            if (data.length < 52) {
                return;
            }
            starId = ByteUtils.readInt(data,0);
            iconId = ByteUtils.readInt(data,4);
            type = ByteUtils.readInt(data,8);
            iconDx = ByteUtils.readDouble(data,12);
            iconDy = ByteUtils.readDouble(data,20);
            iconWidth = ByteUtils.readDouble(data,28);
            iconHeight = ByteUtils.readDouble(data,36);
            degree = ByteUtils.readDouble(data,44);

            int startoffset = 52;
            // Text runs from offset 52 up to len, clamped to the buffer size. The copy array is
            // one byte longer than the copied range, so its last byte stays zero and trim() drops
            // it. Example: len 60 copies bytes 52 to 59 into a 9-byte array, while len 52 or less
            // yields an empty string.
            int end = Math.min(len, data.length);
            int effectiveLen = Math.max(end - startoffset + 1, 0);

            byte[] content_tmp = new byte[effectiveLen];

            //拷贝到新数组
            for(int i=startoffset;i<end;++i) {
                content_tmp[i - startoffset] = data[i];
            }
            // Decoded with the platform default charset; trim() also strips spaces and control
            // characters at both ends.
            content = new String(content_tmp).trim();
        } else {
            //简化格式，没有type
            if (data.length < 48) {
                return;
            }
            starId = ByteUtils.readInt(data,0);
            iconId = ByteUtils.readInt(data,4);

            iconDx = ByteUtils.readDouble(data,8);
            iconDy = ByteUtils.readDouble(data,16);
            iconWidth = ByteUtils.readDouble(data,24);
            iconHeight = ByteUtils.readDouble(data,32);
            degree = ByteUtils.readDouble(data,40);

            int startoffset = 48;
            // Same text extraction as the full layout, starting at offset 48.
            int end = Math.min(len, data.length);
            int effectiveLen = Math.max(end - startoffset + 1, 0);

            byte[] content_tmp = new byte[effectiveLen];

            //拷贝到新数组
            for(int i=startoffset;i<end;++i) {
                content_tmp[i - startoffset] = data[i];
            }
            content = new String(content_tmp).trim();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getDegree() {
        return degree;
    }

    public void setDegree(double degree) {
        this.degree = degree;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public double getIconDx() {
        return iconDx;
    }

    public void setIconDx(double iconDx) {
        this.iconDx = iconDx;
    }

    public double getIconDy() {
        return iconDy;
    }

    public void setIconDy(double iconDy) {
        this.iconDy = iconDy;
    }

    public double getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(double iconWidth) {
        this.iconWidth = iconWidth;
    }

    public double getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(double iconHeight) {
        this.iconHeight = iconHeight;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStarId() {
        return starId;
    }

    public void setStarId(int starId) {
        this.starId = starId;
    }
}
