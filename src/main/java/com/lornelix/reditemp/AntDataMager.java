/*
 * Rebuilds binary command frames from incoming data and turns them into CmdBaseBean objects for a
 * listener. Bytes arrive through addData, or as text through addReceiveStr. addReceiveStr cuts one
 * brace-delimited JSON object at a time, records its eHub id and feeds its hex payload to addData.
 * Bytes pile up in mRevData, filled up to mIndex and grown by dealRevDataSize. After every append,
 * startParseData scans for CmdBaseBean.HEAD, reads a command byte and a two-byte length, and
 * builds the bean class mapped to that command. It then shifts the unconsumed tail to the front
 * for the next call.
 */
package com.lornelix.reditemp;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.lornelix.android.util.DataUtil;
import com.lornelix.reditemp.bean.CmdBaseBean;
import com.lornelix.reditemp.bean.HttpData;
import com.lornelix.reditemp.bean.RevAntData;
import com.lornelix.reditemp.bean.RevGetEhubInfo;
import com.lornelix.reditemp.bean.RevGetRouterId;
import com.lornelix.reditemp.bean.RevGetRouterInfo;
import com.lornelix.reditemp.bean.RevGetServerInfo;
import com.lornelix.reditemp.bean.RevRouterInfoAck;
import com.lornelix.reditemp.bean.RevServerInfoAck;
import com.lornelix.reditemp.bean.RevSetFinishAck;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseValueOf")
public class AntDataMager {
    private final static String TAG = AntDataMager.class.getSimpleName();
    /**
     * Keys are the command byte read as unsigned, so (byte)0x81, which Java holds as -127, looks
     * up 129.
     */
    private static Map<Integer, Class > gClassMap;
    
    // command byte -> bean class
    static {
        gClassMap = new HashMap<Integer,Class>();
        gClassMap.put(new Integer(129), RevAntData.class);
        gClassMap.put(new Integer(130), RevServerInfoAck.class);
        gClassMap.put(new Integer(131), RevRouterInfoAck.class);
        gClassMap.put(new Integer(132), RevSetFinishAck.class);
        gClassMap.put(new Integer(135), RevGetEhubInfo.class);
        gClassMap.put(new Integer(133), RevGetServerInfo.class);
        gClassMap.put(new Integer(134), RevGetRouterInfo.class);
        gClassMap.put(new Integer(136), RevGetRouterId.class);
    }
    
    private final static int DEF_DATA_LEN = 1024; 
    /**
     * Holds received bytes not yet consumed; only indices below mIndex are valid.
     */
    private byte[] mRevData = null;
    private int mIndex = 0;
    public interface OnAntDataObjListener {
        /**
         * The boolean result is ignored by startParseData.
         */
        public boolean onAntDataObjCallback(CmdBaseBean base);
    }
    
    private OnAntDataObjListener mDataObjListener = null;
    public void setAntDataObjListener(OnAntDataObjListener l) {
        mDataObjListener = l;
    }
    
    /**
     * Receives the text from the start of the buffer through the first closing brace, so anything
     * before the opening brace is included.
     */
    public interface OnHttpPtcListener {
        public void onHttpPtcCallback(String str);
    }
    
    public AntDataMager() {
        mRevData = new byte[DEF_DATA_LEN];
        mIndex = 0;
    }
    
    /**
     * Grows the buffer when mIndex + addLen would reach its length, keeping at least one spare
     * byte: at length 1024 with mIndex 1000 and addLen 30, 1030 >= 1024, so the new length is 1024
     * + 30 + 1024 = 2078 and the first 1000 bytes are copied over.
     */
    private void dealRevDataSize(int addLen) {
        byte[] newByte= null;
        if (addLen > 0) {
            synchronized (mRevData) {
                if (mIndex + addLen >= mRevData.length) {
                    // >= for '\0'
                    newByte = new byte[mRevData.length + addLen+ DEF_DATA_LEN];
                    for (byte b : newByte) {
                        b = 0;
                    }
                    for (int i = 0; i < mIndex; i ++) {
                        newByte[i] = mRevData[i];
                    }
                    mRevData = newByte;
                }
            }
        }
    }
    
    private String mReceiveStr = "";
    private String mEhubId = "";
    /**
     * Extracts at most one object per call, from the first opening brace to the first closing
     * brace, and returns it, or null while no complete object has arrived; with xx{a}{b buffered,
     * the listener gets xx{a}, {a} is returned and {b waits for more text.
     */
    public String addReceiveStr(String str, OnHttpPtcListener l) {
        String ret = null;
        mReceiveStr += str;
		int start = mReceiveStr.indexOf("{");
        int end = mReceiveStr.indexOf("}");
        // A '{' at index 0 counts too, as when the next object follows a consumed one. Only the
        // first '}' is used, so nested braces split an object.
        if(start>=0&&end>0&&end>start)
        {
        	ret = mReceiveStr.substring(start, end + 1);
        	String httpObjStr = mReceiveStr.substring(0, end + 1);
	        if (l != null) {
	        	l.onHttpPtcCallback(httpObjStr);
	        }
	        
	        // The text is dropped before parsing, so an object that fails to parse is not retried;
	        // Gson and hex-decoding errors are swallowed.
	        mReceiveStr = mReceiveStr.substring(end + 1);
	        try {
	        	Gson gson = new Gson();
	        	HttpData hd = gson.fromJson(ret, HttpData.class);
	        	// The id is stored before the payload is decoded, so it changes even when decoding
	        	// fails.
	        	mEhubId = hd.get_sEHubId();
	        	byte[] bData = DataUtil.getBytesByHexString(hd.get_sRawDat());
	        	addData(bData);
			} catch (Exception e) {
			}        	
        }
        return ret;
    }
    
    /**
     * Ignores null or empty input; otherwise appends every byte and parses at once.
     */
    public void addData(byte[] data) {
        if (data == null || data.length <= 0) {
            return;
        }
        
        dealRevDataSize(data.length);
        
        for (byte b : data) {
            mRevData[mIndex ++] = b;
        }
        
        startParseData();
    }
    
    /**
     * Returns null for empty data, an unmapped command, a failed parse or a failed reflective
     * construction; each mapped class needs an accessible no-argument constructor.
     */
    private CmdBaseBean getCmdObject(byte objCmd, byte[] objData) {
        CmdBaseBean obj = null;
        if (objData == null || objData.length <= 0) {
            return obj;
        }
        Integer cmdInt = new Integer(objCmd & 0XFF);
        Class cls = gClassMap.get(cmdInt);
        if (cls == null) {
            return obj;
        }
        try {
            obj = (CmdBaseBean) cls.newInstance();
            obj = obj.parse(objData) ? obj : null;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        
        return obj;
    }
    
    private void startParseData() {
        int j, k, i = 0;
        int validStart = 0;
        
        byte[] HEAD = CmdBaseBean.HEAD;
        
        // At least one byte beyond the header must be present before any frame can be read.
        if (mIndex <= HEAD.length) {
            return;
        }
        
        Log.d(TAG, "start parse data, len=" + mIndex);
        
        synchronized (mRevData) {
            while (i < mIndex) {
                boolean isFindHead = true;
                boolean isFindObj = false;
                byte objCmd = 0;
                byte[] objData = null;
                int objLen = 0;
                // matching head
                for (j = 0; j < HEAD.length; j ++) {
                    if (HEAD[j] != mRevData[i + j]) {
                        isFindHead = false;
                    }
                }
                
                // matching len
                if (isFindHead == true && i + HEAD.length + 2 < mIndex) {
                    objCmd = mRevData[i + HEAD.length];
                    byte[] lenB = new byte[2];
                    lenB[1] = mRevData[i + HEAD.length + 1];
                    lenB[0] = mRevData[i + HEAD.length + 2];
                    objLen = DataUtil.byteToInt(lenB);
                    
                    // The length covers the whole frame from its first header byte, so the frame
                    // is complete only when i + objLen fits within mIndex: a length of 10 at i 4
                    // with mIndex 12 fails (14 > 12) and the scan moves on by one byte.
                    if (objLen + i <= mIndex && objLen > 0) {
                        isFindObj = true;
                    } else {
                        isFindObj = false;
                    }
                }
                
                if (isFindHead && isFindObj && objLen > 0) {
                    objData= new byte[objLen];
                    for (k = 0; k < objLen; k ++) {
                        objData[k] = mRevData[i + k];
                    }
                    
                    CmdBaseBean base = getCmdObject(objCmd, objData);
                    if (base != null) {
                        Log.i(TAG, "parse:" + base.toString());
                        if (mDataObjListener != null) {
                            mDataObjListener.onAntDataObjCallback(base);
                        }
                    }
                    
                    // A complete frame is skipped even when no bean came out of it, so frames with
                    // unknown commands or failed parses are dropped too.
                    i += objLen;
                    validStart = i;
                } else {
                    // cannot find head, next turn
                    i ++;
                }
            }
            
            
            // Moves the bytes after the last complete frame to the front: with validStart 20 and
            // mIndex 25, bytes 20 to 24 become 0 to 4 and mIndex becomes 5; junk before that frame
            // is dropped, and when no frame was found nothing is removed.
            if (validStart > 0) {
                int validEnd = mIndex;
                mIndex = 0;
                for (i = validStart; i < validEnd; i ++) {
                    mRevData[mIndex ++] = mRevData[i];
                }
            } else {
                Log.d(TAG, "parse data, cannot find cmd object");
            }
        }
    }
    
    
    public String getEhubId(){
    	return mEhubId;
    }
    
    public void setEhubId(String mEhubId){
    	this.mEhubId = mEhubId;
    }
}
