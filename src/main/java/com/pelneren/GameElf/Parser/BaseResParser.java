/*
 * Base for the response parsers. The constructor reads the whole stream, decodes and unzips it
 * when the settings ask for encrypted and zipped transfer, and keeps the JSON. paser() then fills
 * a ResponseData with the ts and user header before calling the subclass's paserResults.
 */
package com.pelneren.GameElf.Parser;

import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.util.DataZipAndEncode;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.UtilHelper;

import java.io.InputStream;

import org.json.JSONObject;

public abstract class BaseResParser implements ResponsePaserResultInterface {

	ResponseData result;
	JSONObject json ;
	

	
	/**
	 * A read or JSON failure is swallowed and leaves json null; result is created anyway.
	 */
	public BaseResParser( InputStream is) {
		try {
			 if (GElfSettings.getInstans().isSencryptAndZip()) {
				byte[] b = UtilHelper.readDataFromStream(is) ;
				 // Decoding comes before unzipping, because the stream holds the encoded form of
				 // the zipped bytes.
				 b = DataZipAndEncode.decode(b);
				 json=new JSONObject(new String(DataZipAndEncode.unzipByteArray(b)));
			 }else
				 json=new JSONObject(UtilHelper.inputstreamToString(is));
			 
			 // logs the response under the name of the calling parser class
			 Exception ne=new Exception("xxx");
				 GElfLog.logD(ne.getStackTrace()[1].getClassName(), ne.getStackTrace()[1].getClassName(),
			 	"respons:\n"+json.toString());
		}
		 catch (Exception e) {
			 
		 }
		result = new ResponseData();
	}

	private void parseHeader() {

		result.setTs(json.optString("ts"));

		try {
			// A missing user object or user field throws and is caught, leaving the remaining user
			// fields at their defaults; ts falls back to an empty string through optString.
			JSONObject userObj = json.getJSONObject("user");
			if (userObj != null) {
				result.getUser().setUid(userObj.getLong("uid"));
				result.getUser().setUser(userObj.getString("user"));
				result.getUser().setType(userObj.getInt("type"));
				result.getUser().setState(userObj.getInt("state"));
				result.getUser().setSession(userObj.getString("session"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public ResponseData paser() {
		// Header first, then subclass results, both writing into the one result created by the
		// constructor.
		parseHeader();
		paserResults();
		return result;
	}

}
