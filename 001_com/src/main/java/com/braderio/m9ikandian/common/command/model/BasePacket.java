/*
 * Base for the JSON messages exchanged with the TV. Each subclass fixes a control type for the
 * header, fills the outgoing body in buildBody and reads an incoming body string in parse.
 * toByteBuffer builds the outgoing frame in four steps. It seeds a JSON object with device fields,
 * lets buildBody add to it or return its own text, encodes the text when AppConfig.tvVersionCode
 * reaches versionThreshold, and puts a header of big-endian ints in front.
 */
package com.braderio.m9ikandian.common.command.model;

import android.os.Build;
import android.util.Log;

import com.braderio.encryption.Encryption;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.entity.PhoneInfo;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePacket {
    private final String LOG_TAG = BasePacket.class.getSimpleName();

    /**
     * Header length in bytes: seven ints for newer TVs, lowered to four ints by toByteBuffer for
     * older ones; once lowered it stays 16 for later calls on this instance.
     */
    private int headerSize = 28;
    //判断是否加密
    private int encodeFlag = 1;
    //加密版本阙值
    public static int versionThreshold = 64;

    public static int secondVersionThreshold = 73;

	/**
	 * Only ctrlType is read or written here; it becomes the second int of the frame header.
	 */
	public class Header2 {
        public int version ;
        public int ctrlType ;
        public int flags ;
        public int reserved ;
    }

    private Header2 header = new Header2();

    public String msg;
    public int resultCode;


    public BasePacket() {
    }

    public BasePacket(int ctrlType) {
        this.header.ctrlType = ctrlType;
    }

    public String getMsg() {
        return msg;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Fills this packet's fields from a received body; the meaning of the return value differs by
     * subclass and does not always signal success.
     */
    public abstract boolean parse(String bodyStr);

    /**
     * Returns null to send the JSON object as filled in place, or a complete body string;
     * toByteBuffer may call it twice, so it must give the same result each time.
     */
    public abstract String buildBody(JSONObject jsonObject);

    public final ByteBuffer toByteBuffer() {
        //判断版本控制头部大小
        if (AppConfig.tvVersionCode < versionThreshold) {
            headerSize = 16;
        }
        String data;
        JSONObject jsonObject = new JSONObject();
        putDeviceInfo(jsonObject);
        // When the result is non-null, buildBody runs a second time below and that second string
        // is sent.
        if (buildBody(jsonObject) == null) {
            data = jsonObject.toString();
        } else {
            data = buildBody(jsonObject);
        }

        //json encryption
        if (AppConfig.tvVersionCode >= versionThreshold) {
            data = Encryption.encode(data);
        }
        // Counted on the encoded text with the same getBytes call that writes the body, so header
        // and payload agree; a 100-byte body to a TV at version 70 gives packageSize 28 + 100 =
        // 128.
        int contentSize = data.getBytes().length;

        int packageSize = headerSize + contentSize;

        ByteBuffer byteBuffer = ByteBuffer.allocate(packageSize);
        // First header int is this app's own version code, not the TV's.
        byteBuffer.putInt(ActivityUtils.getVersionCode(M9iApp.getInstance()));
        byteBuffer.putInt(header.ctrlType);
        byteBuffer.putInt(packageSize);
        byteBuffer.putInt(contentSize);


        //encryption flag
        if (AppConfig.tvVersionCode >= versionThreshold) {
            // These three ints (flag 1, then two zeros) take the header from 16 to 28 bytes.
            byteBuffer.putInt(encodeFlag);
            byteBuffer.putInt(0);
            byteBuffer.putInt(0);
        }

        byteBuffer.put(data.getBytes());

        Log.i(LOG_TAG, String.format(" ------------------ send packet ------------------ \n"
                        + "  controlType: %s\n"
                        + "  data: %s"
                        + "\n"
                        + " ------------------ send over.. ------------------ ",
                header.ctrlType, data
        ));

        // Position is left after the last byte, so callers must flip the buffer or use its backing
        // array.
        return byteBuffer;
    }

    /**
     * Subclass bodies are built on top of these keys in the same object.
     */
    private void putDeviceInfo(JSONObject jsonObject) {
        try {
            jsonObject.put("deviceId", PhoneInfo.mDeviceId);
            jsonObject.put("deviceName", Build.MODEL);
            jsonObject.put("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setCtrlType(int ctrlType) {
        this.header.ctrlType = ctrlType;
    }

    public int getCtrlType() {
        return header.ctrlType;
    }


    @Override
    public String toString() {
        return "BasePacket{"
                + "msg='" + msg + '\''
                + ", resultCode=" + resultCode
                + ", header=" + header
                + '}';
    }
}
