/*
 * Turns JSON text into bean objects, with one static method per target type. Every method builds a
 * fresh Gson, calls fromJson with its class and returns the result. Any exception during parsing
 * is caught and becomes a null return, so callers get null for malformed input as well as for null
 * or empty input, which Gson itself maps to null. No state is shared between calls, so the methods
 * can be called in any order.
 */
package com.selnetra.utils;

import com.selnetra.bean.CRePadValidState;
import com.selnetra.bean.PadStateObj;
import com.selnetra.bean.ReBaseObj;
import com.selnetra.bean.ReSeatsObj;
import com.selnetra.bean.RegisterInf;
import com.selnetra.bean.ResultLoginObjPad;
import com.selnetra.bean.ResultTableLstObj;
import com.selnetra.bean.ReturnObj;
import com.selnetra.bean.VerObj;
import com.selnetra.bean.Version;
import com.selnetra.http.bean.FetchCloudOrderResult;
import com.google.gson.Gson;

public class NetworkGson {

	public static ReBaseObj reBaseObjParse(String code){
		ReBaseObj obj=null;
		try {
			Gson gson = new Gson();
			// Fields missing from the JSON keep their Java defaults and unknown JSON keys are
			// skipped, so a non-null result does not mean every field was present.
			obj = gson.fromJson(code, ReBaseObj.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	public static ReturnObj returnObjParse(String code){
		ReturnObj obj=null;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(code, ReturnObj.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	public static VerObj verObjParse(String code){
		VerObj obj=null;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(code, VerObj.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	public static Version versionObjParse(String code){
		Version obj=null;
		try {
			Gson gson = new Gson();
			// Unlike the other methods, a parse failure here prints nothing; the method still
			// returns null.
			obj = gson.fromJson(code, Version.class);
		} catch (Exception e) {
		}
		return obj;
	}
	public static RegisterInf infParse(String code){
		RegisterInf obj=null;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(code, RegisterInf.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static PadStateObj padStateParse(String code){
		PadStateObj obj=null;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(code, PadStateObj.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	public static ResultTableLstObj tableLstObjParse(String code){
		ResultTableLstObj obj=null;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(code, ResultTableLstObj.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	public static ReSeatsObj reSeatsObjParse(String code){
		ReSeatsObj obj=null;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(code, ReSeatsObj.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	public static ResultLoginObjPad loginObjParse(String code){
		ResultLoginObjPad obj=null;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(code, ResultLoginObjPad.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	public static CRePadValidState padValidParse(String code){
		CRePadValidState obj=null;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(code, CRePadValidState.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static FetchCloudOrderResult toFetchCloudOrderResult(String json){
		FetchCloudOrderResult obj = null;
		try {
			Gson gson = new Gson();
			// A JSON value whose shape does not match FetchCloudOrderResult, such as an array
			// where an object is expected, raises an exception that is caught below, leaving obj
			// null.
			obj = gson.fromJson(json,FetchCloudOrderResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
