/*
 * Lets the user pick an installed app from a list and saves the choice, then relaunches this app.
 * onCreate builds one RowItem2 per installed application, sorted by display name, and binds them
 * through a NotificationAdapter2. onListItemClick reads the tapped row back from that adapter,
 * writes it to the "zaldavan.testswipe" preferences under "CameraPac", then opens the app's own
 * launch activity and finishes.
 */
package zaldavan.testswipe;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseCamera extends ListActivity{
	Drawable icon;
	ArrayList<String> list = new ArrayList<String>();
	String pac;
	SharedPreferences prefs, getPrefs;
	NotificationAdapter2 adapter;
	List<RowItem2> rowItems;
	
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_choose_camera);
			// The click handler writes to this private store; getPrefs is only assigned here.
			prefs = getSharedPreferences("zaldavan.testswipe", Context.MODE_PRIVATE);
			getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			
	        Toast.makeText(this, "Loading apps please wait...", Toast.LENGTH_LONG).show();
	        RowItem2 item;
			rowItems = new ArrayList<RowItem2>();
	        PackageManager pm = getPackageManager();
	        final List<ApplicationInfo> pkgAppsList = pm.getInstalledApplications(0);
	        // Sorting before the loop fixes the row order, so list positions follow display-name
	        // order.
	        Collections.sort(pkgAppsList, new ApplicationInfo.DisplayNameComparator(pm));
	        
	        
	    for (ApplicationInfo packageInfo : pkgAppsList) {
	        Log.d("tag", "Installed package :" + packageInfo.packageName);
	        Log.d("tag", "Source dir : " + packageInfo.loadLabel(getPackageManager()).toString());
	        Log.d("tag", "Launch Activity :" + pm.getLaunchIntentForPackage(packageInfo.packageName));
	        // An app whose icon cannot be resolved is skipped entirely, so it gets no row and no
	        // entry in list.
	        try {
	        	icon = getPackageManager().getApplicationIcon(packageInfo.packageName);
	        } catch (PackageManager.NameNotFoundException e1) {
	        	continue;
	        }
	        // Every row carries the same PageViewActivity.pac, id and tag values, read at the time
	        // each row is built.
	        item = new RowItem2(icon, packageInfo.loadLabel(getPackageManager()).toString(), packageInfo.packageName, "",PageViewActivity.pac, PageViewActivity.id, PageViewActivity.tag);
	    	rowItems.add(item);
	    	list.add(packageInfo.packageName);
            // The adapter is rebuilt on each pass, so after the loop it wraps the full rowItems
            // list; if no row was added it stays null.
            adapter = new NotificationAdapter2(this,
                    R.layout.single_notification, rowItems);

	    }
		
	    setListAdapter(adapter);
	  }
	
	@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
		     super.onListItemClick(l, v, position, id);
		     RowItem2 obj = adapter.getItem(position);
		     Log.i("tag", "package name:" + obj.getPac());
		     // commit() writes synchronously, so the value is stored before this activity starts
		     // the launch intent and finishes.
		     prefs.edit().putString("CameraPac", obj.getDesc()).commit();
		     Toast.makeText(this, "LockScreen Swipe set to: "+ obj.getTitle(),
		             Toast.LENGTH_LONG).show();
		     // This looks up the launch intent of this app's own package, returning the user to
		     // its entry screen.
		     Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("zaldavan.testswipe");
		     startActivity(LaunchIntent);  
		     overridePendingTransition(R.anim.fade_in, 0);
		     finish();
		}
	
}
