/*
 * Static device queries for an Android phone: network type and connectivity, SIM state, screen
 * size, memory, dp/px conversion, device identifiers and SMS sending. getIMEI caches the device id
 * in an encrypted shared-preferences file through readIMEI and saveIMEI. getIMSI keeps a ten-digit
 * serial in two encrypted properties files, one under external storage and one under the app's
 * files directory. When the real subscriber id is unusable, getIMSI builds a fifteen-character
 * value from the SIM operator, or a default prefix, followed by that serial.
 */
package com.pelneren.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.pelneren.encrypt.EditorEncrypt;
import com.pelneren.encrypt.PropertiesEntrypt;
import com.pelneren.encrypt.SharedPreferencesEncrypt;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 手机相关一些操作
 * 
 */
public class PhoneHelper {
    /**
     * getNetWork returns these three values; they are not final, so reassigning one changes what
     * it returns.
     */
    public static String WIFI = "WIFI";
    public static String MOBILE = "MOBILE";
    public static String OTHER = "OTHER";
    public static final String PHONE_SIGNAL_STRENGTH = "signal_strength";
	/**
	 * Matches strings made only of digits, including the empty string, since * allows zero
	 * characters.
	 */
	private static final String REG_NUM_OLNY = "^[0-9]*$";
    /**
     * Five-character operator prefix that getIMSI uses when the SIM operator is missing or
     * malformed.
     */
    private static final String DEFUALT_OP = "56099";
    private static final String IMEI_KEY = "imei";
    private static final String SERIAL_FLAG = "serial_flag";
    /**
     * Appended both to the external storage root and to the app's files directory to locate the
     * two serial copies.
     */
    private static final String SERIAL_IMSI_FILE = "/sys/imsi.i";

	public static boolean SIMIsAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5f before truncation rounds positive results half up, e.g. 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从dip的单位 转成为 px(像素)
	 */
    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

	/**
	 * 获取手机可用内存
	 * 
	 * @param Context
	 * @return Bytes
	 */
	public static long getAvailableMemory(Context context) {
		long MEM_UNUSED = 0;
		if(context == null)return 0;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes; a null context returns 0 before any service lookup.
		MEM_UNUSED = mi.availMem;
		return MEM_UNUSED;
	}

	/**
     * 获取IMSI号码
     * @param context
     * @return
     */
    public static String getCollctionIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = tm.getSubscriberId();
        // A null or empty subscriber id is replaced with fifteen zeros.
        if(subscriberId == null || subscriberId.length() == 0) {
            return "000000000000000";
        }
        return subscriberId;
    }

	/**
     * 返回屏幕高度
     */
    @SuppressWarnings("deprecation")
    public static int getHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
    }

     /**
     * 获取手机IMEI号码
     *
     * @return String 返回手机imei号
     */
    public static String getIMEI(Context context) {
        // A cached value always wins, so TelephonyManager is asked only on the first successful
        // call. An empty device id is neither saved nor returned, and null is returned instead.
        String simei = readIMEI(context);
        if (simei != null) {
            return simei;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        simei = tm.getDeviceId();
        if (simei == null || simei.length() == 0) {
            return null;
        }
        PhoneHelper.saveIMEI(context, simei);
        return simei;
    }

    /**
     * 获取手机IMSI号码
     *
     * @return String 返回手机imsi号
     */
    public static String getIMSI(Context context) {
        String sOpe = DEFUALT_OP;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String simi = tm.getSubscriberId();
        String temp = null;
        temp = readIMSISerial(context);
        // A real IMSI is accepted only if it has exactly 15 digits. Its last ten digits
        // (substring(5)) are stored as the serial whenever they differ from the saved one, so a
        // later call without a SIM reuses them.
        if (simi != null && (simi.length() == 15) && (simi.matches(REG_NUM_OLNY))) {
            if (temp == null || !temp.equals(simi.substring(5))) {
                saveIMSISerial(context, simi.substring(5));
            }
            return simi;
        }

        // A missing or malformed serial is replaced with ten random digits. For example, format
        // gives "0.1234567890", substring(2) gives "1234567890", and the result is persisted so
        // later calls repeat it.
        if (temp == null || temp.length() != 10 || !temp.matches(REG_NUM_OLNY)) {
            temp = String.format("%.10f", Math.random()).substring(2);
            saveIMSISerial(context, temp);
        }

        String simOperator = tm.getSimOperator();
        // The operator must have at least five digits and is cut to five. A leading "460" is
        // rewritten to "560", e.g. "46001" becomes "56001", and the result becomes the prefix of
        // "56001" + serial.
        if (simOperator != null && simOperator.length() >= 5 && simOperator.matches(REG_NUM_OLNY)) {
            if (simOperator.length() > 5) {
                simOperator = simOperator.substring(0, 5);
            }
            if (simOperator.subSequence(0, 3).equals("460")) {
                simOperator = "560" + simOperator.substring(3);
            }
            sOpe = simOperator;
        }

        simi = sOpe + temp;
        return simi;
    }
    public static String getModel(){
    	return Build.MODEL;
    }
	/**
     * 判断是什么网络
     *
     * @return WIFI路径:WIFI ; WAP路径:MOBILE ; none路径:OTHER
     */
    public static String getNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or a type other than Wi-Fi or mobile, yields OTHER; connection state
        // is not checked.
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return PhoneHelper.WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // APN也有多种，CMNET,CMWAP,UNINET,UNIWAP,3GNET,3GWAP,
                return PhoneHelper.MOBILE;
            }

        }
        return PhoneHelper.OTHER;
    }
    public static String getOSVersion(){
    	return Build.VERSION.RELEASE;
    }
	/**
     * 获取SDKCODE
     * @return
     */
    public static int getSDKCode(){
    	return android.os.Build.VERSION.SDK_INT;
    }
    /**
     * 获取用户身份
     * @param context
     * @return
     */
    public static String getSubmitUid(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Same rule as getCollctionIMSI: a null or empty subscriber id gives fifteen zeros.
        String simSerialNumber = tm.getSubscriberId();
        if(simSerialNumber == null || simSerialNumber.length() == 0) {
            return "000000000000000";
        }
        return simSerialNumber;
    }

	/**
     * 获取手机内存总量
     * @return Bytes
     */
    public static long getTotalMemory() {  
        long totalMem = 0;  
        String line = null;
        BufferedReader br = null;
        try {
            // Only the first line of /proc/meminfo is read. "MemTotal:  2048000 kB" yields the
            // text between ':' and the first 'k', i.e. 2048000, times 1024 = 2,097,152,000 bytes.
            // An empty file leaves line null, and the parsing below then throws.
            br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            line = br.readLine();   
        } catch(FileNotFoundException e) {
            return totalMem;
        } catch(IOException e) {
            return totalMem;
        } finally {
            try {
                if(br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final int begin = line.indexOf(':');  
        final int end = line.indexOf('k');  
        line = line.substring(begin + 1, end).trim();  
        totalMem = Long.parseLong(line);  
        totalMem *= 1024;  
        return totalMem;
    }

	/**
     * 返回屏幕宽度
     */
    @SuppressWarnings("deprecation")
    public static int getWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

	/**
     * 判断飞行模式是不是开启
     * @param context
     * @return
     */
    public static boolean isAirPlaneModeOn(Context context) {
        int isOpen = 0;
        try {
            isOpen = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0);
        } catch (Exception e) {
            isOpen = 0;
        }
        return (isOpen != 0);
    }

	/**
     * 判断网络是否可用
     */
	public static boolean isNetworkOn(Context context){
    	// Unlike networkIsAvailable, a failure inside the lookup returns true; only a missing or
    	// disconnected active network returns false.
    	boolean isavailable = true;
    	try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			isavailable = false;
			if (networkinfo != null) {
				isavailable = networkinfo.isConnected();
			}
		} catch (Exception e) {
			return true;
		}
		return isavailable;
    }
    public static boolean isSDCardAvailable(){
    	// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    		return true;
    	return false;
    }
	/**
     * 判断Sim卡是不是打开
     * @param context
     * @return
     */
    public static boolean isSimUseful(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getSimState() == TelephonyManager.SIM_STATE_READY;
    }

	public static boolean isWifiAvailable(Context context) {
    	// Checks only the active network's type, not whether it is connected.
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo networkinfo =  cm.getActiveNetworkInfo(); 
	      if (networkinfo != null) { 
	          if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) { 
	              return true;  
	          } else { 
	        	  return false;
	          } 
	      } 
	      return false;
    }	
	/**
     * 网络是否连接
     */

    public static boolean networkIsAvailable(Context context) {
        NetworkInfo nwi = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (nwi != null) {
            return nwi.isConnected();
        }
        return false;
    }
    /**
     * 根据手机的分辨率从 px(像素)的单位 转成为 dp
     */

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half up like dip2px, e.g. 45 px at density 3 gives 15 + 0.5, truncated to 15 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 读取IMEI号
     *
     * @param context
     * @return 返回IMEI号码
     */
    static String readIMEI(Context context) {
        String value = null;
        // The preferences file name must equal the one in saveIMEI, or the cached IMEI is never
        // found.
        SharedPreferencesEncrypt pe = new SharedPreferencesEncrypt(context,
                "game_" + "elsf" + "_imei", Context.MODE_PRIVATE);
        value = pe.getString(IMEI_KEY, null);
        return value;
    }

    /**
     * 读取IMSI序列号
     *
     * @param context
     * @return 返回IMSI号码
     */
    static String readIMSISerial(Context context) {
        String value = null;
        // The external copy is tried first; the internal copy is read only when the external one
        // is missing or empty.
        String path = context.getFilesDir() + SERIAL_IMSI_FILE;
        String spath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (spath != null && spath.length() != 0) {
            PropertiesEntrypt p = new PropertiesEntrypt(spath + SERIAL_IMSI_FILE);
            p.load();
            value = p.getProperty(SERIAL_FLAG);
        }
        // 从sd中没有获取到，在去手机中获取
        if ((value == null) || (value.length() == 0)) {
            PropertiesEntrypt p = new PropertiesEntrypt(path);
            p.load();
            value = p.getProperty(SERIAL_FLAG);
        }
        return value;
    }

    /**
     * 保存IMEI序列号
     */
    static void saveIMEI(Context context, String imei) {
        SharedPreferencesEncrypt pe = new SharedPreferencesEncrypt(context,
                "game_" + "elsf" + "_imei", Context.MODE_PRIVATE);
        EditorEncrypt editor = (EditorEncrypt) pe.edit();
        editor.putString(IMEI_KEY, imei);
        editor.commit();
    }

    /**
     * 保存IMSI序列号
     *
     * @param context
     * @param serialFlag 序列号
     */
    static void saveIMSISerial(Context context, String serialFlag) {
        // The extra "/" followed by SERIAL_IMSI_FILE's own leading slash gives a doubled slash,
        // which resolves to the same file readIMSISerial reads.
        String path = context.getFilesDir() + "/"
                + SERIAL_IMSI_FILE;
        String spath = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean isSpathEffect = false;
        if (spath != null && spath.length() != 0) {
            isSpathEffect = true;
            spath += SERIAL_IMSI_FILE;
        }
        // Each location is written in its own try, so a failure at one still lets the other be
        // saved.
        try {
            PropertiesEntrypt p = new PropertiesEntrypt(path);
            p.setProperty(SERIAL_FLAG, serialFlag);
            p.save();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isSpathEffect) {
            try {
                PropertiesEntrypt p = new PropertiesEntrypt(spath);
                p.setProperty(SERIAL_FLAG, serialFlag);
                p.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	public static boolean sendMessage(String phoneNumber,String message) {
		try {
			if(message!=null&&phoneNumber!=null){
				SmsManager smsManager = SmsManager.getDefault();
				// divideMessage splits long text into SMS-sized parts, each sent separately
				// without sent or delivery intents. The method returns true when either argument
				// is null and nothing is sent, and returns false only when an exception is thrown.
				ArrayList<String> texts = smsManager.divideMessage(message); 
				Iterator<String> iterator = texts.iterator();
			     
				while(iterator.hasNext()){
					smsManager.sendTextMessage(phoneNumber, null, iterator.next(), null, null);
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
