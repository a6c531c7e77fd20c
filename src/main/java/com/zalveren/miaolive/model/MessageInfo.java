/*
 * Decodes a message from a byte buffer laid out as an int content type at offset 0, a 20-byte time
 * string at 4 and a 512-byte content field at 24. Type 0 keeps the content as plain text. Any
 * other type treats it as a JSON object whose content key becomes the text. Type 2 adds room,
 * server and user ids, and other types add a url. The no-argument constructor leaves everything
 * empty, to be filled through setters.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo {
    /**
     * 消息类型
     */
    private int _contentType;

    /**
     * 时间戳
     */
    private String _time;

    /**
     * 内容
     */
    private String _content;
    private String _url;

    private int _roomId;
    private int _serverId;
    private int _userIdx;

    public MessageInfo(byte[] buffer) {
        _contentType = ByteUtils.readInt(buffer, 0);

        byte[] timeArray = new byte[20];
        ByteUtils.copyBytes(buffer, 4, timeArray, 0, timeArray.length);
        _time = new String(timeArray).trim();

        byte[] contentArray = new byte[512];
        ByteUtils.copyBytes(buffer, 24, contentArray, 0, contentArray.length);
        // Trim removes padding such as zero bytes left in the fixed 512-byte field.
        String content = new String(contentArray).trim();

        if (_contentType == 0) {
            _content = content;
        } else {
            try {
                JSONObject j = new JSONObject(content);
                // getString throws on a missing key. A failure here leaves _content null and skips
                // the remaining keys.
                _content = j.getString("content");
                if (_contentType == 2) {
                    _roomId = j.getInt("roomId");
                    _serverId = j.getInt("serverId");
                    // The user id comes from the lowercase useridx key. If a key is missing,
                    // parsing stops and fields set before it are kept.
                    _userIdx = j.getInt("useridx");
                } else {
                    _url = j.getString("url");
                }
            } catch (JSONException e) {
                // After a JSON error, fields set before the failure remain, and _time and
                // _contentType were filled earlier.
                e.printStackTrace();
            }
        }
    }

    public MessageInfo() {

    }

    public int getContentType() {
        return _contentType;
    }

    public void setContentType(int _contentType) {
        this._contentType = _contentType;
    }

    public String getTime() {
        return _time;
    }

    public void setTime(String _time) {
        this._time = _time;
    }

    public String getContent() {
        return _content;
    }

    public void setContent(String _content) {
        this._content = _content;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String _url) {
        this._url = _url;
    }

    public int getRoomId() {
        return _roomId;
    }

    public void setRoomId(int _roomId) {
        this._roomId = _roomId;
    }

    public int getServerId() {
        return _serverId;
    }

    public void setServerId(int _serverId) {
        this._serverId = _serverId;
    }

    public int getUserIdx() {
        return _userIdx;
    }

    public void setUserIdx(int _userIdx) {
        this._userIdx = _userIdx;
    }
}
