/*
 * Typed storage over one private SharedPreferences file named after the app package. The protected
 * getters and setters each open the preferences anew, and each setter commits its one change
 * synchronously. Serializable values are stored as Base64 text of Java object serialization and
 * read back by reversing both steps. The public methods build app settings, progress values and an
 * autosync change counter on those typed helpers.
 */
package com.meltavex.meltavex2.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;
import android.util.Log;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SharedPreferencesUtil
{
	private Context context;
	
	/**
	 * The file name used by every read and write; overriding it points all methods at a different
	 * file.
	 */
	protected String getName()
	{
		return context.getPackageName();
	}
	
	public SharedPreferencesUtil(Context context)
	{
		// Keeps the application context, not the one passed in, so the object does not hold a
		// shorter-lived context.
		this.context = context.getApplicationContext();
	}
	
	private Editor getEditor()
	{
		// Each call returns a fresh editor, so each setter's edit holds only its own change.
		return context.getSharedPreferences(getName(), Context.MODE_PRIVATE).edit();
	}
	
	private SharedPreferences getSharedPreferences()
	{
		return context.getSharedPreferences(getName(), Context.MODE_PRIVATE);
	}
	
	protected void setString(String key, String val)
	{
		Editor editor = getEditor();
		editor.putString(key, val);
		// commit writes to storage before returning, so a read right after sees the new value.
		editor.commit();
	}
	
	protected String getString(String key, String defaultValue)
	{
		return getSharedPreferences().getString(key, defaultValue);
	}
	
	protected void setInt(String key, Integer val)
	{
		Editor editor = getEditor();
		editor.putInt(key, val);
		editor.commit();
	}
	
	protected Integer getInt(String key, Integer defaultValue)
	{
		return getSharedPreferences().getInt(key, defaultValue);
	}
	
	protected void setLong(String key, long val)
	{
		Editor editor = getEditor();
		editor.putLong(key, val);
		editor.commit();
	}
	
	protected Long getLong(String key, long defaultValue)
	{
		return getSharedPreferences().getLong(key, defaultValue);
	}
	
	protected void setBoolean(String key, boolean val)
	{
		Editor editor = getEditor();
		editor.putBoolean(key, val);
		editor.commit();
	}
	
	protected Boolean getBoolean(String key, boolean defaultValue)
	{
		return getSharedPreferences().getBoolean(key, defaultValue);
	}
	
	protected void setFloat(String key, float val)
	{
		Editor editor = getEditor();
		editor.putFloat(key, val);
		editor.commit();		
	}
	
	protected Float getFloat(String key, float defaultValue)
	{
		return getSharedPreferences().getFloat(key, defaultValue);
	}
	
	/**
	 * Serialization errors are rethrown unchecked, and in that case the editor is never committed.
	 */
	protected void setSerializable(String key, Serializable val)
	{
		Editor editor = getEditor();
		try
		{
			editor.putString(key, toString(val));
			
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		editor.commit();		
	}
	
	protected Serializable getSerializable(String key, Serializable defaultValue)
	{
		// A missing key returns the default without deserializing.
		String v = getSharedPreferences().getString(key, null);
		if (v == null)
			return defaultValue;
		
		try
		{
			// A stored class that can no longer be loaded, or bytes that do not parse, end in a
			// RuntimeException.
			return (Serializable)fromString(v);
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		
	}
	
	public void clear()
	{
		Editor editor = getEditor();
		editor.clear();
		editor.commit();
	}
	
	public void remove(String key)
	{
		Editor editor = getEditor();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * read Object from String
	 * 
	 * @param s serialized Object
	 * @return Object read from String
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private static Object fromString( String s )
		throws IOException,
		ClassNotFoundException {
		// Reverses toString: decodes Base64 into bytes, then reads one serialized object from
		// them.
		byte[] data = Base64.decode( s, Base64.DEFAULT );
		ObjectInputStream ois = new ObjectInputStream(
		new ByteArrayInputStream(  data ) );
		Object o = ois.readObject();
		ois.close();
		return o;
	}
	
	/**
	 * convert Object to String
	 * 
	 * @param o object to convert
	 * @return string representation of the object
	 * @throws IOException
	 */
	private static String toString( Serializable o ) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream( baos );
		oos.writeObject( o );
		oos.close();
		// Base64.DEFAULT adds line breaks to long output, and decoding with DEFAULT in fromString
		// accepts them.
		return new String( Base64.encode( baos.toByteArray(), Base64.DEFAULT ), "UTF-8");
	}

	// -------------------------  Sync
	
	final String PREF_KEY_LAST_SYNC_TIME = "lastSynyTime";
	/**
	 * Keys for the overall and detail progress bar values and their maxima, each read with a
	 * default of 0.
	 */
	final String PREF_KEY_PROGRESSBAR_OVERALL  = "overallProgress";
	final String PREF_KEY_PROGRESSBAR_OVERALL_MAX  = "overallProgressMax";
	final String PREF_KEY_PROGRESSBAR_DETAIL  = "detailProgress";
	final String PREF_KEY_PROGRESSBAR_DETAIL_MAX  = "detailProgressMax";
	
	public void setAnonymousLogin(boolean val) {
		setBoolean("anonymousLogin", val);
	}
	
	public boolean isAnonymousLogin() {
		return getBoolean("anonymousLogin", false);
	}
	
	public void  setOverallProgress(int progress) {
		setInt(PREF_KEY_PROGRESSBAR_OVERALL, progress);
	}
	
	public int getOverallProgress() {
		return getInt(PREF_KEY_PROGRESSBAR_OVERALL, 0);
	}
	
	public void  setOverallProgressMax(int progress) {
		setInt(PREF_KEY_PROGRESSBAR_OVERALL_MAX, progress);
	}
	
	public int getOverallProgressMax() {
		return getInt(PREF_KEY_PROGRESSBAR_OVERALL_MAX, 0);
	}
	
	public void  setDetailProgress(int progress) {
		setInt(PREF_KEY_PROGRESSBAR_DETAIL, progress);
	}
	
	public int getDetailProgress() {
		return getInt(PREF_KEY_PROGRESSBAR_DETAIL, 0);
	}
	
	public void  setDetailProgressMax(int progress) {
		setInt(PREF_KEY_PROGRESSBAR_DETAIL_MAX, progress);
	}
	
	public int getDetailProgressMax() {
		return getInt(PREF_KEY_PROGRESSBAR_DETAIL_MAX, 0);
	}
	
	
	public void setLastSyncTime(long syncTime)
	{
		setLong(PREF_KEY_LAST_SYNC_TIME, syncTime);
	}
	
	public long getLastSyncTime()
	{
		return getLong(PREF_KEY_LAST_SYNC_TIME, 0);
	}
	
	public void increaseChangedCounter()
	{
		// Read, add one, write back: after three calls from 0 the stored counter is 3.
		setInt("AUTOSYNC_COUNTER", getInt("AUTOSYNC_COUNTER", 0) + 1);
	}
	
	/**
	 * Reaching the threshold consumes the count. After 50 increases this returns true once and
	 * resets to 0, and it returns false until 50 more have been counted.
	 */
	public boolean enoughChangesForAutosyncCounter()
	{
		if (getInt("AUTOSYNC_COUNTER", 0) >= 50)
		{
			Log.d("enoughChangesForAutosyncCounter", "yess");
			setInt("AUTOSYNC_COUNTER", 0);
			return true;
		}
		Log.d("enoughChangesForAutosyncCounter", "no");
		return false;
	}
	
	public void setAutosyncWlanOnly(boolean val)
	{
		setBoolean("autosync_wlan", val);
	}
	
	public boolean isAutosyncWlanOnly()
	{
		return getBoolean("autosync_wlan", false);
	}
	
	public void setFilecardZoom(int val)
	{
		setInt("filecard_zoom", val);
	}
	
	public int getFilecardZoom()
	{
		// When nothing is stored, the default comes from an integer resource read through the
		// app's global context.
		return getInt("filecard_zoom", MeltaVex2.applicationContext.getResources().getInteger(R.integer.default_filecard_zoom_percent));
	}
	
	public void setNotificationsEnabled(boolean val)
	{
		setBoolean("notifications_enabled", val);
	}
	
	public boolean isNotificationsEnabled()
	{
		// Notifications count as enabled until set otherwise.
		return getBoolean("notifications_enabled", true);
	}
	
	public void setNotificationsTime(String val)
	{
		setString("notifications_time", val);
	}
	
	public String getNotificationsTime()
	{
		// The default is the text "09:00"; the value is stored and returned as a String.
		return getString("notifications_time", "09:00");
	}

	public String getAliveSignal() {
		// Returns null when no signal has been stored.
		return getString("aliveSignal", null);
	}

	public void setAliveSignal(String aliveSignal) {
		setString("aliveSignal", aliveSignal);
	}
	
	/**
	 * Return the current input mode for creating a new card
	 */
	public boolean isVocabInputMode() {
		// Defaults to true when the key is absent.
		return getBoolean("VOCAB_INPUT_CARD_MODE", true);
	}
	
	/**
	 * Sets the current vocab input mode for creating a new card 
	 */
	public void setVocabInputMode(boolean isInputMode) {
		setBoolean("VOCAB_INPUT_CARD_MODE", isInputMode);
	}

	/**
	 * Reads the flag under "is_sso_login" and returns false when it is absent.
	 */
	public boolean isSsoLogin(){
		return getBoolean("is_sso_login", false);
	}
}
