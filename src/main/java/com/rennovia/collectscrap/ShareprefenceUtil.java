/*
 * Persists the app's login, user, trip and location values in Android SharedPreferences, with one
 * static setter and getter pair per key. Every setter opens a named preference file in
 * MODE_PRIVATE, writes one value through an Editor and calls commit(). The matching getter reopens
 * the same file and reads the same key with a fixed default. Most pairs share the file named by
 * LOGIN_SP_LABEL, while the location, city and integral-code pairs each use a separate file. A
 * setter and its getter must agree on file, key and value type, or the getter returns its default
 * or throws ClassCastException.
 */
package com.rennovia.collectscrap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ShareprefenceUtil {

    private Context mContext;
	/**
	 * Name of the main preference file. A key written here is not seen by getters that open
	 * another file, so moving a pair to another file means changing both its setter and its
	 * getter.
	 */
	private static String LOGIN_SP_LABEL = "login_sp_label";
	private static String LOGIN_PASSWORD_LABEL = "login_password_label";
	private static String LOGIN_SP_APPVERSION = "login_sp_appversion";
	private static String LOGIN_UID_LABEL = "login_uid_label";
	private static String LOGIN_TOKEN_LABEL = "login_token_label";
	/**
	 * This key is written and read only by setMacId and getMacId, whatever its name says.
	 */
	private static String LOGIN_USERNMAE_LABEL = "login_usernmae_label";
	/**
	 * Used as a key, not a file name: it is stored inside the file named by
	 * LOCATION_LABLE_INTEGRALCODE.
	 */
	private static String LOGIN_SP_INTEGRALCODE = "location_sp_integralCode";
	private static String ADDRESS_LABLE = "address";
	private static String LOGIN_USER_MOBILE = "user_mobile";
	private static String IS_LOGIN = "is_login";
	private static String IS_FIRST= "is_first";
	private static String DEPARY_START = "depart_start";
	private static String DEPARY_END = "depart_end";
	private static String DEPARY_TIME = "depart_time";
	private static String IS_CITY = "is_city";
	private static String IS_RCITY = "is_rcity";
	private static String USER_PHOTO = "user_photo";
	private static String USER_TYPE = "user_type";
	/**
	 * Name of the file that holds the key LOCATION_LAT, kept apart from the main file.
	 */
	private static String LOCATION_SP_LAT = "location_sp_lat";
	private static String LOCATION_LAT = "location_lat";
	/**
	 * Name of the file that holds the key LOCATION_CITY, separate from both the main file and the
	 * LOCATION_SP_LAT file.
	 */
	private static String LOCATION_SP_CITY = "location_sp_city";
	private static String LOCATION_CITY = "location_city";
	private static String LOCATION_LABLE_INTEGRALCODE = "location_lable_integralCode";
	private static String STATE="state";

	/**
	 * Keeps the given Context in mContext; the static accessors below take their own Context
	 * argument on each call instead.
	 */
	public ShareprefenceUtil(Context mContext) {

        this.mContext = mContext;
    }
	/**
	 * Stores the string under LOGIN_USERNMAE_LABEL in the main file. SharedPreferences treats
	 * putString with null as a removal, so getMacId then returns the empty default.
	 */
	public static void setMacId(Context mContext,  String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		// edit() returns a new Editor whose changes stay pending until commit() is called.
		Editor editor = sPreferences.edit();
		editor.putString(LOGIN_USERNMAE_LABEL, value);
		// commit() writes to storage on the calling thread before it returns, so a getter called
		// right after sees the new value. Every setter in this class works the same way.
		editor.commit();
	}

    /**
     * Returns "" both when nothing was stored and when "" was stored, so callers cannot tell the
     * two cases apart.
     */
    public static String getMacId(Context mContext) {
		// For a given name, getSharedPreferences hands back the same cached instance within the
		// process, so reopening the file on every call does not reload it.
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString(LOGIN_USERNMAE_LABEL, "");
	}
	
	/**
	 * Stores a float under LOGIN_PASSWORD_LABEL. Reading that key with getString would throw
	 * ClassCastException, because SharedPreferences checks the stored type.
	 */
	public static void setValue(Context mContext, float value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putFloat(LOGIN_PASSWORD_LABEL, value);
		editor.commit();
	}



	public static float getValue(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		// Falls back to 0 when the key is unset; for example, on a fresh install this returns
		// 0.0f.
		return sPreferences.getFloat(LOGIN_PASSWORD_LABEL, 0);
	}
	/**
	 * Writes a float under LOGIN_SP_APPVERSION in the main file. This key is separate from the one
	 * setValue uses, so the two values are independent.
	 */
	public static void setValueFhr(Context mContext, float value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putFloat(LOGIN_SP_APPVERSION, value);
		editor.commit();
	}
	
	public static float getValueFhr(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getFloat(LOGIN_SP_APPVERSION, 0);
	} 
	/**
	 * Stores the string under LOGIN_TOKEN_LABEL; getLoginToken reads it back, or "" if nothing has
	 * been stored.
	 */
	public static void setLoginToken(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(LOGIN_TOKEN_LABEL, value);
		editor.commit();
	}
	public static String getLoginToken(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString(LOGIN_TOKEN_LABEL, "");
	}
	
	public static void setLoginUID(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(LOGIN_UID_LABEL, value);
		editor.commit();
	}


	public static String getLoginUID(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString(LOGIN_UID_LABEL, "");
	}
	public static void setUserPhoto(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(USER_PHOTO, value);
		editor.commit();
	}


	public static String getUserPhoto(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString(USER_PHOTO, "");
	}
	public static void setUserType(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(USER_TYPE, value);
		editor.commit();
	}


	public static String getUserType(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString(USER_TYPE, "");
	}
	/**
	 * Stores the flag as a boolean. getIsLogin defaults to false, so it reads false until this is
	 * called with true.
	 */
	public static void setIsLogin(Context mContext, boolean value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putBoolean(IS_LOGIN, value);
		editor.commit();
	}

	public static boolean getIsLogin(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getBoolean(IS_LOGIN, false);
	}
	public static void setIsFirst(Context mContext, boolean value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putBoolean(IS_FIRST, value);
		editor.commit();
	}

	/**
	 * Defaults to false, so on a fresh install this returns false until setIsFirst(true) has been
	 * committed.
	 */
	public static boolean getIsFirst(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getBoolean(IS_FIRST, false);
	}
	/**
	 * Writes the key user_mobile. setMobile writes the different key mobile, so the two values
	 * never overwrite each other.
	 */
	public static void setUserMobile(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(LOGIN_USER_MOBILE, value);
		editor.commit();
	}
	public static String getUserMobile(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString(LOGIN_USER_MOBILE, "");
	}

	/**
	 * setStart, setEnd and setTime keep three separate string keys in the main file. Nothing links
	 * them, so each has to be set on its own.
	 */
	public static void setStart(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(DEPARY_START, value);
		editor.commit();
	}
	public static String getStart(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString(DEPARY_START, "");
	}

	public static void setEnd(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(DEPARY_END, value);
		editor.commit();
	}
	public static String getEnd(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString(DEPARY_END, "");
	}
	public static void setTime(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(DEPARY_TIME, value);
		editor.commit();
	}

	public static String getTime(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString(DEPARY_TIME, "");
	}
	public static void setCityFirst(Context mContext, boolean value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putBoolean(IS_CITY, value);
		editor.commit();
	}

	/**
	 * Unlike the other boolean getters, this one defaults to true, so it returns true until
	 * setCityFirst(false) has been stored.
	 */
	public static boolean getCityFirst(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getBoolean(IS_CITY, true);
	}

	/**
	 * Pairs with getRCityFirst through the key IS_RCITY, whose default when unset is false.
	 */
	public static void setRCityirst(Context mContext, boolean value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putBoolean(IS_RCITY, value);
		editor.commit();
	}

	public static boolean getRCityFirst(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getBoolean(IS_RCITY, false);
	}
	/**
	 * Stores a boolean under STATE in the main file; getState returns false until a value is
	 * written.
	 */
	public static void setState(Context mContext, boolean value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putBoolean(STATE, value);
		editor.commit();
	}

	public static boolean getState(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getBoolean(STATE, false);
	}
	
	/**
	 * Writes to the LOCATION_SP_LAT file rather than the main file, so this value cannot be read
	 * through LOGIN_SP_LABEL.
	 */
	public static void setLocation(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOCATION_SP_LAT, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(LOCATION_LAT, value);
		editor.commit();
	}

	public static String getLocation(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOCATION_SP_LAT, Context.MODE_PRIVATE);
		return sPreferences.getString(LOCATION_LAT, "");
	}

	public static void setLocation_city(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOCATION_SP_CITY, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(LOCATION_CITY, value);
		editor.commit();
	}

	public static String getLocation_city(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOCATION_SP_CITY, Context.MODE_PRIVATE);
		return sPreferences.getString(LOCATION_CITY, "");
	}
	/**
	 * Opens the LOCATION_LABLE_INTEGRALCODE file and stores the value under the key
	 * LOGIN_SP_INTEGRALCODE; getIntegralCode must use the same file and key.
	 */
	public static void setIntegralCode(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOCATION_LABLE_INTEGRALCODE,
						Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(LOGIN_SP_INTEGRALCODE, value);
		editor.commit();
	}

	public static String getIntegralCode(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(
				LOCATION_LABLE_INTEGRALCODE, Context.MODE_PRIVATE);
		return sPreferences.getString(LOGIN_SP_INTEGRALCODE, "");
	}
	/**
	 * The key is a literal here. getCompany must repeat exactly "company_lable", because any
	 * difference in the string makes it read the empty default.
	 */
	public static void setCompany(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString("company_lable", value);
		editor.commit();
	}


	public static String getCompany(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString("company_lable", "");
	}
	/**
	 * Like setCompany and the setters below it, this writes under a literal key rather than a
	 * constant, so the setter and getter strings have to be kept in step by hand.
	 */
	public static void setCnb(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString("cnb", value);
		editor.commit();
	}


	public static String getCnb(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString("cnb", "");
	}
	public static void setAdd(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString("add", value);
		editor.commit();
	}


	public static String getAdd(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString("add", "");
	}
	/**
	 * Stored as a String, not a number, so callers that need a numeric value must parse it and
	 * handle the "" default.
	 */
	public static void setSensitivity(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString("sen", value);
		editor.commit();
	}


	public static String getSensitivity(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString("sen", "");
	}
	/**
	 * Stores an int under "manager". getManager returns 0 when the key is unset, so a stored 0 and
	 * no value look the same.
	 */
	public static void setManager(Context mContext, int value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putInt("manager", value);
		editor.commit();
	}

	public static int getManager(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getInt("manager", 0);
	}
	public static void setName(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString("name", value);
		editor.commit();
	}


	public static String getName(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString("name", "");
	}
	public static void setMobile(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString("mobile", value);
		editor.commit();
	}


	public static String getMobile(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString("mobile", "");
	}
	public static void setBL(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString("bl", value);
		editor.commit();
	}


	public static String getBL(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString("bl", "");
	}
	/**
	 * The key "mac" is separate from the key setMacId uses, so setMac and setMacId hold
	 * independent values.
	 */
	public static void setMac(Context mContext, String value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString("mac", value);
		editor.commit();
	}


	public static String getMac(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getString("mac", "");
	}
	/**
	 * Stores the int under the key "day"; getDate reads that same key and returns 0 when it is
	 * unset.
	 */
	public static void setDate(Context mContext, int value) {

		SharedPreferences sPreferences = mContext
				.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putInt("day", value);
		editor.commit();
	}
	public static int getDate(Context mContext) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(LOGIN_SP_LABEL, Context.MODE_PRIVATE);
		return sPreferences.getInt("day", 0);
	}
	
}
