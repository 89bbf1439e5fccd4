/*
 * Keeps the app's settings in static fields shared by the whole process, backed by
 * SharedPreferences. Constructing an instance loads every stored value into the statics, and save
 * writes them all back in one commit. Changes made through the static fields and methods are
 * therefore lost unless save later runs on an instance. Recent files and favorites are
 * most-recent-first lists that their add methods cap at 30 entries, stored as a count plus one
 * indexed key per entry.
 */
package com.solvalio.settings;

import android.content.SharedPreferences;

import com.dropbox.client2.c.k;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.viewer.ViewMode;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.filebrowser.FileSourceType;

import java.util.Vector;

public class AppSettings
{
	/*
	 * Fields
	 */
	public static boolean acceptedEULA = false;
	
	public static int savedVersion;
	private static String lastDir ="";
	public static String lastDropboxDir = "";
	public static String lastDriveDir = "";
	public static String lastDriveDirIds = "";
	public static FileSourceType fileBrowserMode = FileSourceType.Browse;
	public static boolean navOverlayLocked = false;
	public static boolean navPanelLocked = false;
	public static int navPanelLastTab;
	public static boolean navButtonSizeLarge = false;
	
	/**
	 * Created lazily by their getters, or by loadSettings when stored entries exist.
	 */
	private static Vector<String> recentFiles;
	private static Vector<String> favoriteFiles;
	
	/**
	 * Set by setDropboxTokens or loadSettings; getDropboxSession needs both to be non-blank.
	 */
	private static String dropboxTokenKey;
	private static String dropboxTokenSecret;
	public static boolean dropboxEnabled = true;
	public static boolean driveEnabled = true;
	public static String driveAccount = "";
	public static boolean nightModeOn =false;
	public static ViewMode viewMode = ViewMode.VERTICAL_CONTINUOUS;
	
	/**
	 * The only instance state; loadSettings and save need it, so both must run on a constructed
	 * instance.
	 */
	protected SharedPreferences preferences;
	
	public AppSettings (SharedPreferences inPreferences)
	{
		preferences = inPreferences;
		
		// Any failure while loading is logged and swallowed. Fields read before the failure keep
		// their new values and the rest keep their previous ones; for example, an unknown stored
		// mode name makes valueOf throw.
		try
		{
			loadSettings();
		}
		catch (Throwable t)
		{
			ViewUtils.logError(t);
		}
		
		
	}
	/*
	 * Methods
	 */
	public static void addRecentFile (String filePath)
	{
		// Blank paths are ignored.
		if (PdfValueUtils.isBlank(filePath))
		{
			return;
		}	
		
		// Moves an existing path to the front instead of duplicating it; for example, adding the
		// path now at index 5 puts it at index 0 and shifts the entries at 0 to 4 down by one.
		Vector<String> recentFilesList = getRecentFiles();
		
		if (recentFilesList.contains(filePath))
		{
			recentFilesList.remove(filePath);
		}
		recentFilesList.insertElementAt(filePath, 0);
		
		// Trims from the end, so with 30 entries a new path makes 31 and the oldest, at index 30,
		// is dropped.
		while (recentFilesList.size() > 30)
		{
			recentFilesList.remove(30);
		}
	}
	
	
	public static void setDropboxTokens (String tokenKey, String tokenSecret)
	{
		dropboxTokenKey = tokenKey;
		dropboxTokenSecret = tokenSecret;
	}
	
	/**
	 * Uses the same move-to-front rule and 30-entry cap as the recent list.
	 */
	public static void addFavoriteFile (String filePath)
	{
		if (PdfValueUtils.isBlank(filePath))
		{
			return;
		}	
		
		Vector<String> favorites = getFavoriteFiles();
		
		if (favorites.contains(filePath))
		{
			favorites.remove(filePath);
		}
		favorites.insertElementAt(filePath, 0);
		
		while (favorites.size() > 30)
		{
			favorites.remove(30);
		}
	}
	
	public static Vector<String> getRecentFiles ()
	{
		if (recentFiles == null)
		{
			recentFiles = new Vector<String>();
		}
		
		return recentFiles;
	}
	
	
	/**
	 * Unlike the getter, this does not create the list, so it answers false before any favorite
	 * exists.
	 */
	public static boolean isFavorite (String filePath)
	{
		if (favoriteFiles != null)
		{
			return favoriteFiles.contains(filePath);
		}
		else
		{
			return false;
		}
	}
	
	public static Vector<String> getFavoriteFiles ()
	{
		if (favoriteFiles == null)
		{
			favoriteFiles = new Vector<String>();
		}
		
		return favoriteFiles;
	}
	
	public static void removeFavoriteFile (String filePath)
	{
		if (!PdfValueUtils.isBlank(filePath))
		{
			Vector<String> favorites = getFavoriteFiles();
			
			if (favorites.contains(filePath))
			{
				favorites.remove(filePath);
			}
		}
	}
	
	/*
	 * Getters / Setters
	 */
	public static String getLastDir ()
	{
		return lastDir;
	}
	
	
	public static void setLastDir (String dir)
	{
		lastDir = dir;
	}
	
	
	public static k getDropboxSession()
	{
		// Returns null unless both token parts are non-blank.
		if (!ViewUtils.isBlank((Object) dropboxTokenKey) && !ViewUtils.isBlank((Object) dropboxTokenSecret))
		{
			return new k(dropboxTokenKey, dropboxTokenSecret);
		}
		
		return null;
	}
	
	protected void loadSettings ()
	{
		// A missing key yields null for the folder strings, unlike the token and account keys,
		// which default to an empty string.
		lastDir = preferences.getString("lastDir", null);
		lastDropboxDir = preferences.getString("lastdropboxDir", null);
		lastDriveDir = preferences.getString("lastdriveDir", null);
		lastDriveDirIds = preferences.getString("lastdriveDirIds", null);
		acceptedEULA = preferences.getBoolean("acceptedEULA", false);
		// valueOf and the ordinal lookup below throw on a name or index that does not match the
		// enums, and the constructor catches that.
		fileBrowserMode = FileSourceType.valueOf(preferences.getString("filebrowsermode", FileSourceType.Browse.toString()));
		savedVersion = preferences.getInt("savedversion", 0);
		navOverlayLocked = preferences.getBoolean("navoverlaylocked", false);
		navPanelLocked = preferences.getBoolean("navpanelocked", false);
		navPanelLastTab = preferences.getInt("navpanelasttab", -1);
		navButtonSizeLarge = preferences.getBoolean("navbuttonsizelarge", false);
		dropboxTokenKey = preferences.getString("dropboxtokenkey", "");
		dropboxTokenSecret = preferences.getString("dropboxtokensecret", "");
		dropboxEnabled = preferences.getBoolean("dropboxenabled", true);
		driveEnabled = preferences.getBoolean("driveenabled", true);
		driveAccount = preferences.getString("driveaccount", "");
		nightModeOn = preferences.getBoolean("nightmodeon", false);
		viewMode = ViewMode.values()[preferences.getInt("viewmode", ViewMode.VERTICAL_CONTINUOUS.ordinal())];
		
		int numRecentFiles = preferences.getInt("recentFilesCount", 0);
		// With a count of 0 the list is left as it was, so on a first load it stays null until a
		// getter creates it.
		if (numRecentFiles > 0)
		{
			recentFiles = new Vector<String>();
			for (int i = 0; i < numRecentFiles; i++){
				String temp = preferences.getString("recentFilesPrefix" + i, "");
				recentFiles.add(temp);
			}
		}
		
		
		int numFavoriteFiles = preferences.getInt("favoriteFilesCount", 0);
		if (numFavoriteFiles > 0)
		{
			favoriteFiles = new Vector<String>();
			for (int i = 0; i < numFavoriteFiles; i++)
			{
				String temp = preferences.getString("favoriteFilesPrefix" + i, "");
				favoriteFiles.add(temp);
			}
		}
		
	}
	
	/**
	 * Loading reads only indexes below the stored count, so keys left over from a longer earlier
	 * list are ignored.
	 */
	protected void saveSettings (SharedPreferences.Editor editor)
	{
		editor.putBoolean("acceptedEULA", acceptedEULA);
		editor.putString("lastDir", lastDir);
		editor.putString("lastdropboxDir", lastDropboxDir);
		editor.putString("lastdriveDir", lastDriveDir);
		editor.putString("lastdriveDirIds", lastDriveDirIds);
		editor.putString("filebrowsermode", fileBrowserMode.name());
		editor.putInt("savedversion", savedVersion);
		editor.putBoolean("navoverlaylocked", navOverlayLocked);
		editor.putBoolean("navpanelocked", navPanelLocked);
		editor.putInt("navpanelasttab", navPanelLastTab);
		editor.putBoolean("navbuttonsizelarge", navButtonSizeLarge);
		editor.putString("dropboxtokenkey", dropboxTokenKey);
		editor.putString("dropboxtokensecret", dropboxTokenSecret);
		editor.putBoolean("dropboxenabled", dropboxEnabled);
		editor.putBoolean("driveenabled", driveEnabled);
		editor.putString("driveaccount", driveAccount);
		editor.putBoolean("nightmodeon", nightModeOn);
		editor.putInt("viewmode", viewMode.ordinal());
		
		Vector<String> recentFiles = getRecentFiles();
		int numRecentFiles = recentFiles.size();
		
		editor.putInt("recentFilesCount", numRecentFiles);
		if (numRecentFiles > 0)
		{
			for (int i = 0; i < numRecentFiles; i++){
				String temp = recentFiles.get(i);
				editor.putString("recentFilesPrefix" + i, temp);
			}
		}	
		
		
		Vector<String> favoriteFiles = getFavoriteFiles();
		int numFavoriteFiles = favoriteFiles.size();
		
		editor.putInt("favoriteFilesCount", numFavoriteFiles);
		if (numFavoriteFiles > 0)
		{
			for (int i = 0; i < numFavoriteFiles; i++){
				String temp = favoriteFiles.get(i);
				editor.putString("favoriteFilesPrefix" + i, temp);
			}
		}
	}
	
	public void save ()
	{
		SharedPreferences.Editor editor = preferences.edit();
		saveSettings(editor);
		// commit writes synchronously on the calling thread and returns a success flag, which is
		// ignored here.
		editor.commit();
	}

}
