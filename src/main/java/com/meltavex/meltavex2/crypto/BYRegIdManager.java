package com.meltavex.meltavex2.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYAbstractCloudService;
import com.meltavex.meltavex2.cloud.BYEntityReceiverAdapter;
import com.meltavex.meltavex2.cloud.BYLoginService;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapper;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapperAdapter;
import com.meltavex.meltavex2.exceptions.BYCloudServiceException;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.db.BYDataManager;

import org.json.JSONObject;

/**
 * In this class the RegID is read from the shared preferences
 * or loaded from the server and stored in the shared preferences.
 * The loaded RegID is kept in a static field.
 * </p>
 * Functions:<br/>
 * - getRegId()<br/>
 * - setRegId()
 * </p>
 * The following function is a helper function<br/>
 * - getRegIdFromSharedPreferences()
 */
public class BYRegIdManager extends BYAbstractCloudService<String, String> {
	/**
	 * Shared by all instances; getInstance() builds a new manager each call, but the RegID loaded
	 * by any of them is seen by all.
	 */
	private static String regId = null;
	private static final Object lock = new Object();
	private Context context = null;
	private String key = "";
	private BYUser user = null;
	
	/**
	 * The key suffix is built from this alphabet, so changing it changes the key and strips stored
	 * values incorrectly.
	 */
	public static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXZZabcdefghijklmnopqrstuvwxyz123456789";

	private BYRegIdManager(BYRESTConnector connector) {
		super(connector);
		this.context = MeltaVex2.applicationContext;
		BYDataManager dmgr = MeltaVex2.dataManager();
		this.user = connector.getDefaultUser();
		// Only when the connector's default user has no cloud ID and a data manager exists is the
		// user reloaded from the database and pushed back to the connector, so later requests use
		// the same user.
		if (dmgr != null && user.getCloudId() == null) {
			this.user = MeltaVex2.dataManager().getUserDAO().loadUser();
			connector.setDefaultUser(user);
		}
		// Must run last: generateKey() needs the context set above.
		this.generateKey();
	}

	public static BYRegIdManager getInstance() {
		BYRESTConnector connector = BYRESTConnector
				.getInstance(MeltaVex2.applicationContext);
		return new BYRegIdManager(connector);
	}
	
	/**
	 * @return the RegID, loaded from the server if it is missing or the default one
	 * @throws Exception 
	 */
	public String getRegId() throws Exception{	
		// Fast path reads the static field without the lock; only the preferences read and the
		// server load are done under it.
		if(regId == null || regId.length() == 0){
			synchronized (lock) {
				regId = getRegIdFromSharedPreferences();
			}
			if(regId == null || regId.length() == 0){
				triggerLoadingIdFromServer();
			} else if(regId.equals("default_cloud_id")){
				triggerLoadingIdFromServer();
			}
			// The value set by the server callback; a failed load has thrown above.
			return regId;
		}
		if(regId.equals("default_cloud_id")){
			triggerLoadingIdFromServer();
		}
 		return regId;
	}

	private void triggerLoadingIdFromServer() throws Exception {
		try {
			// The lock covers only the server load; the rekey below runs outside it.
			synchronized (lock) {
				loadRegIdFromServer();
			}
			try {
				CipherObjectProvider cop = new CipherObjectProvider();
				String key = cop.generateEncryptionKeyString(context);
				// Order matters: the new RegID is committed to preferences first, and the key
				// derivation reads it back from there.
				MeltaVex2.dataManager().rekey(key);
			} catch (Throwable e) {
				BYLogger.log("RegIdManager", BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Couldn't rekey database");
				throw new BYCloudServiceException();
			}
			
		} catch (BYCloudServiceException e) {
			// Both a failed load and a failed rekey end here; they are logged and passed on to the
			// caller.
			BYLogger.log(BYLoginService.class.getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Error 123");
			throw e;
		}
	}

	/**
	 * @throws Exception 
	 */
	private void loadRegIdFromServer() throws Exception{
		String resourcePath = "/User/" + user.getCloudId() + "/RegID";
		super.requestResource(resourcePath, new BYEntityReceiverAdapter<String>() {
			@Override
			public void didReceiveEntity(String entity) {
				// Writes the static field directly; the null check below decides between storing
				// it and failing.
				regId = entity;				
			}			
		});
		if(regId == null){
			throw new BYCloudServiceException();
		} else {
			setRegId();
		}			
	}
	
	public String getRegIdFromSharedPreferences(){
		SharedPreferences preferences = context.getSharedPreferences( "test", Context.MODE_PRIVATE);
		String temp = preferences.getString("random2", null);		
		// Null means nothing stored; it is passed through unchanged.
		if(temp != null)
			temp = decrypt(temp);
		return temp;
	}
	
	@SuppressLint("ApplySharedPref")
	public void setRegId(){
		SharedPreferences preferences = context.getSharedPreferences( "test", Context.MODE_PRIVATE);
		String encryptedId = encrypt(regId);
		// commit() writes synchronously, so the RegID is stored before the database is rekeyed
		// from it.
		preferences.edit().putString("random2", encryptedId).commit();
	}	
	
	// The stored value is the RegID with the key appended
	private String decrypt(String value){
		// Expects the value to end with the current key; a value shorter than the key throws
		// StringIndexOutOfBoundsException.
		return value.substring(0, value.length() - key.length());
	}
	
	private String encrypt(String value){
		return value + key;
	}
	
	private void generateKey(){
		// Result is the app's uid digits followed by 16 alphabet characters.
		int uid = context.getApplicationInfo().uid;
		String res = String.valueOf(uid);
		int len = alphabet.length();
		int num = 16;
		int a = 4256; 
		int c = 156;		
		for(int i=0; i < num; i++){
			// With the 61-character alphabet: i = 0 gives 156 % 61 = 34, i = 1 gives 4412 % 61 =
			// 20. The largest product, 4256 * 15, cannot overflow an int.
			int index = (a*i + c) % len;
			res +=  alphabet.charAt(index);
		}
		key = res; 
	}

	@Override
	protected BYJSONMapper<String> createJSONMapper() {
		return new BYJSONMapperAdapter<String>() {
			@Override
			public String entityFromJSON(JSONObject obj) {
				// A missing "regID" field yields null, which makes loadRegIdFromServer() throw.
				String id = obj.optString("regID", null);
				if (id == null)
					BYLogger.log("RegIdManager", BYLogSettings.Module.CLOUD, BYLogSettings.Level.w, "Couldnt get RegID from server! instead received: " + obj.toString());
				return id;
			}
		};
	}
	
}
