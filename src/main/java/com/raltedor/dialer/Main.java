/*
 * Launcher activity that hosts five fragment tabs and the app's dialogs. onCreate verifies the
 * app, then starts CksTabService, a store version check and a per-version cache reset; if
 * verification fails, it shows an error dialog whose only button exits. Until a profile is saved,
 * tab touches are blocked and Settings is shown; after that, Dialer is the home tab that Back
 * returns to. MainHandler drives splash, tab-reload and update messages through uiHandler, which
 * onPause clears.
 */
package com.raltedor.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.component.ConnectionState;
import com.raltedor.dialer.fragment.ContactTabFragment;
import com.raltedor.dialer.fragment.DialerFragment;
import com.raltedor.dialer.fragment.HistoryTabFragment;
import com.raltedor.dialer.fragment.MoreFragment;
import com.raltedor.dialer.fragment.SettingsFragment;
import com.raltedor.dialer.d.AppVerifier;
import com.raltedor.dialer.d.DeviceInfo;
import com.raltedor.dialer.view.MyFragmentTabHost;

public class Main extends Activity implements TabHost.OnTabChangeListener {
	/**
	 * Tab indices follow the addTab order in setupTabs: 0 History, 1 Settings, 2 Dialer, 3
	 * Contact, 4 More.
	 */
	MyFragmentTabHost tabHost	= null;
	
	/**
	 * True while TabTouchBlocker listeners are attached to the tab indicators; Back from Settings
	 * removes them once a profile exists.
	 */
	private boolean			tabTouchBlocked	= false;
	/**
	 * Set by onTabChanged. It is -1 before any tab is known or for an unknown tab id, and then
	 * Back does nothing.
	 */
	private int				currentTab 		= -1;
	private AlertDialog.Builder	exitDialogBuilder 	= null;
	private AlertDialog.Builder	updateDialogBuilder 	= null;
	private AlertDialog.Builder clearDataDialogBuilder	= null;
	
	/**
	 * Builds a non-cancelable Yes/No exit prompt. It is skipped while the activity is finishing,
	 * and any exception from showing it is swallowed.
	 */
	private void showExitDialog() {
		try {
			if (!isFinishing()) {
				exitDialogBuilder = new AlertDialog.Builder(this)
				.setMessage("Want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes", new ExitConfirmListener(this))
				.setNegativeButton("No", new CancelClickListener(this));
				
				AlertDialog exitDialog = exitDialogBuilder.create();
				exitDialog.show();
			}
		} catch (Exception e) {}
	}

	/**
	 * Sends the contact to CallController as "name-number"; e.g. name Office and number 5551234
	 * give "Office-5551234". A positive backFlag also runs the Back handling.
	 */
	public final void onContactPicked(String name, String number, int backFlag) {
		CallController.getInstance().sendState(ConnectionState.JContact, name + "-" + number);
		if (backFlag > 0) {
			onBackPressed();
		}
	}
	
	/**
	 * Shown only while the activity is resumed and not finishing. Cancel records this version as
	 * declined, so isUpdateNeeded later returns false for it.
	 */
	public final void showUpdateDialog(final String version) {
		if (resumed && !isFinishing()) {
			updateDialogBuilder = new AlertDialog.Builder(this)
			.setTitle("New Update Available")
			.setMessage("A new version of " + getString(R.string.app_name) + " is available. Version Code " + version)
			.setCancelable(false)
			.setPositiveButton("Download", new UpdateDownloadListener(this))
			.setNegativeButton("Cancel", new VersionUpdateClickListener(this, version));
			
			AlertDialog updateDialog = updateDialogBuilder.create();
			updateDialog.show();
		}
	}
	
	/**
	 * Request code 88 ties the picker's result to onActivityResult, and the catch swallows a
	 * failure to start the picker.
	 */
	public final void pickContact() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));  
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(intent, 88);
		}
		catch(Exception e) {}
	}
	
	/**
	 * Cancelable prompt with only an Ok button; Ok wipes all default preferences and moves to
	 * Settings.
	 */
	public final void showClearDataDialog() {
		try {
			if (!isFinishing()) {
				clearDataDialogBuilder = new AlertDialog.Builder(this)
				.setMessage("Want to clear data?")
				.setCancelable(true)
				.setPositiveButton("Ok", new ClearDataClickListener(this));
				
				AlertDialog clearDataDialog = clearDataDialogBuilder.create();
				clearDataDialog.show();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * The builder marks the dialog cancelable, but setCancelable(false) on the dialog overrides
	 * that, so Ok, which exits the app, is the only way out.
	 */
	public final void showInternalError() {
		AlertDialog errorDialog = new AlertDialog.Builder(this)
		.setTitle("Internal Error!")
		.setMessage("Please contact with your provider")
		.setCancelable(true)
		.setPositiveButton("Ok", new ExitClickListener(this)).create();
		
		errorDialog.setCancelable(false);
		errorDialog.show();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reads the number and name from the first picked row and strips every non-digit from the
		// number; e.g. "+1 (555) 123-4567" becomes "15551234567".
		if(requestCode==88) {
			if(resultCode==RESULT_OK) {
				Uri uri 			= data.getData();
				String[] projection = {Phone.NUMBER, Phone.DISPLAY_NAME};
				Cursor cursor 		= getContentResolver().query(uri, projection, null, null, null);
				
				if(cursor!=null && cursor.getCount()>0)  {
					cursor.moveToFirst();
					String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
					onContactPicked(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)), number.replaceAll("[^\\d]", ""), 0);
				}
				
				if(cursor!=null) {
					cursor.close();
				}
			}
			
			// Runs whether or not a contact was picked. Passing backFlag 0 above keeps Back from
			// running twice.
			onBackPressed();
		}
	}
	
	/**
	 * Back never leaves the activity directly. From Dialer it asks to exit; from Settings it goes
	 * to Dialer only once a profile exists, unblocking the tabs first; from any other tab it goes
	 * to Dialer.
	 */
	@Override
	public void onBackPressed() {
		if (tabHost == null || currentTab == -1) {
			return;
		}
		
		if (currentTab == 2) { // dialer
			showExitDialog();
		}
		else if (currentTab == 1) { // setting
			if (DialerPrefs.hasProfile(getApplicationContext())) {
				// Removes the touch blockers that setupTabs installed, now that a profile is
				// saved.
				if (tabHost != null && tabTouchBlocked) {
					TabWidget widget	= tabHost.getTabWidget();
					tabTouchBlocked		= false;
					
					if (widget != null) {
						for (int i=0; i<widget.getChildCount(); i++) {
							widget.getChildAt(i).setOnTouchListener(null);
						}
					}
				}
				
				tabHost.setCurrentTab(2);
			}
			else {
				// With no profile yet, Settings is the only usable tab, so Back offers to exit
				// instead.
				showExitDialog();
			}
		}
		else {
			tabHost.setCurrentTab(2);
		}
	}
	
	/**
	 * onPause drops every pending message, so a delayed update notice queued by VersionCheckTask
	 * is lost if the activity pauses first.
	 */
	final Handler uiHandler = new MainHandler(this);
	
	/**
	 * True between onResume and onPause; showUpdateDialog checks it.
	 */
	boolean resumed 			= false;
	/**
	 * Set by MainHandler message 0 after it swaps in the splash layout, so onStart rebuilds the
	 * tabs if message 1 has not already done so.
	 */
	boolean pendingTabReload 	= false;
	/**
	 * Holds the result of AppVerifier.verify in onCreate; MainHandler skips the version check and
	 * native-library work when it is false.
	 */
	boolean appAllowed			= true;
	
	/**
	 * Splash animations that MainHandler runs and clears only when both are set.
	 */
	Animation splashLayoutAnim 	= null;
	Animation splashObjAnim		= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// When this activity is not the task root and was launched as MAIN with the LAUNCHER
		// category, another activity already roots the task, so this instance finishes at once.
		if (!isTaskRoot()){ 
			Intent intent = getIntent(); 
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
				   finish(); 
				   return; 
				} 
			}
		}
		
		setupTabs();
		
		final String signatureHash = AppVerifier.computeIconHash(getApplicationContext());
		appAllowed = AppVerifier.verify(getApplicationContext(), getString(R.string.app_name), signatureHash, 
				DeviceInfo.getVersionName(getApplicationContext()), DeviceInfo.getVersionCode(getApplicationContext()));
		if (appAllowed) {
			startService(new Intent(getApplicationContext(), CksTabService.class));
			
			new VersionCheckTask(this).execute();
			
			// reset cached opcode and auth time when the app version changes
			Context context 	= getApplicationContext();
			if (context != null) {
				// Fallback for when the package lookup fails; prevVersion then stays empty, so the
				// reset below still runs.
				String version		= "2.0.0";
				String prevVersion	= ""; 
				
				try {
					version 	= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					prevVersion = Prefs.getString(context, "dialerversion", "");
				} catch (Exception e) {}
				// On first run or after any version change, the cached opcode and auth time are
				// zeroed and the new version is stored, so this runs once per version.
				if (!version.equals(prevVersion)) {
					Prefs.putInt(context, DialerPrefs.cacheOpcodeKey, 0);
					Prefs.putLong(context, DialerPrefs.authTimeKey, 0L);
					Prefs.putString(context, "dialerversion", version);
				}
			}
		}
		else {
			showInternalError();
		}
	}
	
	/**
	 * Rebuilds the content view and all five tabs. It is called from onCreate, from onStart when a
	 * reload is pending, and from MainHandler message 1.
	 */
	final void setupTabs() {
		// Init views
		setContentView(R.layout.main);
		
		tabHost 				= findViewById(android.R.id.tabhost);
		tabHost.setup(this, getFragmentManager());
		
		tabHost.addTab(tabHost.newTabSpec("History").setIndicator(new TabIndicatorView(this, this, R.drawable.tab_history)), HistoryTabFragment.class);
		tabHost.addTab(tabHost.newTabSpec("Settings").setIndicator(new TabIndicatorView(this, this, R.drawable.tab_setting)), SettingsFragment.class);
		tabHost.addTab(tabHost.newTabSpec("Dialer").setIndicator(new TabIndicatorView(this, this, R.drawable.tab_dialer)), DialerFragment.class);
		tabHost.addTab(tabHost.newTabSpec("Contact").setIndicator(new TabIndicatorView(this, this, R.drawable.tab_contact)), ContactTabFragment.class);
		tabHost.addTab(tabHost.newTabSpec("More").setIndicator(new TabIndicatorView(this, this, R.drawable.tab_more)), MoreFragment.class);
		
		tabHost.setOnTabChangedListener(this);
		
			// Without a profile, every tab indicator gets a TabTouchBlocker and Settings is
			// forced; with a profile, Dialer opens.
			if (!DialerPrefs.hasProfile(getApplicationContext())) {
				if (tabHost != null) { // block tab switching
					TabWidget widget	= tabHost.getTabWidget();
					tabTouchBlocked		= true;
					
					if (widget != null) {
						for (int i=0; i<widget.getChildCount(); i++) {
							widget.getChildAt(i).setOnTouchListener(new TabTouchBlocker(this));
						}
					}
				}
				tabHost.setCurrentTab(1);
			}
			else {
				tabHost.setCurrentTab(2);
			}
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Maps tab ids to the indices that onBackPressed uses; any id outside the five gives -1.
		currentTab = tabId.equals("History") ? 0 
				: tabId.equals("Settings") ? 1 
						: tabId.equals("Dialer") ? 2
								: tabId.equals("Contact") ? 3
										: tabId.equals("More") ? 4 : -1;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		resumed = false;
		// Drops every pending message and callback, including delayed update notices.
		uiHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		resumed = true;
	}
	
	@Override 
	public void onStart(){
		super.onStart();
		
		// Completes a tab reload that was requested while the splash layout was shown.
		if(pendingTabReload) {
			setupTabs();
			pendingTabReload = false;
		}
	}
}
