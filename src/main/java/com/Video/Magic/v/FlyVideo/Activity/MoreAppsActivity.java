/*
 * Shows a grid of other apps for the package passed in the "app_package" extra. The grid is filled
 * first from apps stored by AppListLoader, otherwise from ServiceCallTask requests of 20 apps at a
 * time. onCreate sets up the views, then the grid and the first load (which waits for storage
 * permission), then scroll paging. Every request reports to onTaskComplete, which parses the JSON
 * array, stores new apps, and either builds the adapter for a first page or refreshes it for a
 * later one. The scroll listener, the refresh handler and onTaskComplete share loadingMore,
 * loadedCount and requestType to gate requests and track the offset.
 */
package com.Video.Magic.v.FlyVideo.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.adapter.MoreAppsAdapter;
import app.media.video.core.common.model.ApiResponse;
import app.media.video.core.common.model.MoreAppItem;
import app.media.util.ShareHelper;

import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.Services.AppListLoader;
import com.Video.Magic.v.FlyVideo.Services.Constent_ServiceCall_Module;
import com.Video.Magic.v.FlyVideo.Services.ServiceCallTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppsActivity extends AppCompatActivity  implements ServiceCallTask.OnTaskCompleteListener{
	RecyclerView recyclerView;
	MoreAppsAdapter adapter;
	LinearLayout noInternetView, noDataView;
	ProgressBar progressBar;
	ArrayList<MoreAppItem> apps;
	AppListLoader databaseHelper;
	MyApplication application;
	MoreAppItem currentApp;
	SwipeRefreshLayout swipeRefresh;
	/**
	 * computeColumnCount overwrites this in portrait or landscape; any other orientation keeps
	 * whatever value it already holds.
	 */
	int columnCount = 251;
	GridLayoutManager layoutManager;
	String appPackage;  
	

	ServiceCallTask serviceTask;
	/**
	 * Set to firstPageRequest or nextPageRequest before each request, so onTaskComplete knows
	 * whether to build the adapter or refresh it; the two values are only compared, so they just
	 * need to differ.
	 */
	int requestType;
	/**
	 * Gate for scroll paging: true after a page arrives or stored apps are shown, and cleared when
	 * a next-page request starts or the server has no more records, so reaching the end fires at
	 * most one request until it answers.
	 */
	boolean loadingMore = false;
	int firstPageRequest = 51;
	int nextPageRequest = 60;
	/**
	 * loadedCount is the offset sent with each request; itemWidth and itemHeight are the cell size
	 * computed in setupLayout and given to every adapter.
	 */
	int loadedCount = 0, itemWidth, itemHeight;
	ServiceCallTask.OnTaskCompleteListener taskListener; 
	ShareHelper logger;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_apps);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initViews();
		setupLayout();
		setupScrollPagination();
	}
	
	private void setupScrollPagination() {
	
		
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState); 
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				int totalItemCount = layoutManager.getItemCount();
				
				// getChildCount is the number of cells laid out now: with 20 items, the first
				// visible at position 12 and 8 cells on screen, 8 + 12 >= 20 and a page is
				// requested.
				int pastVisibleItems = layoutManager.getChildCount();
				
				// request the next page once the end of the list is reached
				if (pastVisibleItems + layoutManager.findFirstVisibleItemPosition() >= totalItemCount )
				{
					if (loadingMore)
					{ 
						
						// Cleared before the request, so further scroll events at the end don't
						// start another one while this page loads.
						loadingMore = false;
						
						// The next page starts after the apps already received, for example offset 20
						// after one full page; apps left out for a missing icon count too.
						loadedCount = Math.max(loadedCount, apps.size());
						
						// While the progress bar is visible, pull to refresh is refused, until
						// onTaskComplete hides it.
						progressBar.setVisibility(View.VISIBLE);
						
						requestType = nextPageRequest; 
						serviceTask = new ServiceCallTask(application.getAppContext(), Constent_ServiceCall_Module.moreAppsData, appPackage, taskListener, Constent_ServiceCall_Module.moreAppsTitle, 20, loadedCount);
						serviceTask.execute();
					}
				}
			}
		});
		
		
	}

	/**
	 * Returns 4 in portrait and 6 in landscape, also storing the choice in columnCount;
	 * setupLayout calls it twice, for the layout manager and for the cell width.
	 */
	private int computeColumnCount() {
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			columnCount = 4;
		}
		else if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE)
		{
			columnCount = 6;
		}
		
		return columnCount;
	}
	
	@Override
	public void onTaskComplete(String result, String requestId)
	{
		try
		{
			
			// The service signals an empty page with the quoted text "no record found" instead of
			// an array, matched ignoring case; any other text must parse as a JSON array or the
			// catch block takes over.
			if (!result.equalsIgnoreCase("\"no record found\""))
			{
				recyclerView.setVisibility(View.VISIBLE);
				loadingMore = true;
				
				JSONArray jsonArray = new JSONArray(result);

				for (int i = 0; i < jsonArray.length(); i++)
				{
					
					JSONObject joAssignApp = jsonArray.getJSONObject(i);

					// A missing key makes getString throw and ends the loop; apps from earlier
					// entries stay in the list and in the store.
					String id = joAssignApp.getString("Assignapp_ID");
					String name = joAssignApp.getString("App_Name");
					String pack = joAssignApp.getString("Assignapp_Package");
					String icon = joAssignApp.getString("App_Icon");
					String description = joAssignApp.getString("Description");

					currentApp = new MoreAppItem(id,name,pack,icon,description);
					
					// Apps with an empty icon are left out of the grid but are still saved below.
					if (!icon.equals(""))
					{
						apps.add(currentApp);
					}
					
					// saveCurrentApp reads the currentApp field, so it has to run after the field
					// is set for this entry.
					saveCurrentApp();
					
					loadedCount++;
				}
				
				// A first page (initial load or refresh) gets a new adapter over apps; a later
				// page only tells the existing adapter that the list changed.
				if(requestType == firstPageRequest)
				{
					if (apps.size() > 0)
					{
						adapter = new MoreAppsAdapter(this, apps, itemWidth, itemHeight);
						recyclerView.setAdapter(adapter);
						
					}
					else
					{
						// An empty first page, or one where every app lacked an icon, shows the
						// no-data view in place of the list.
						noDataView.setVisibility(View.VISIBLE);
						swipeRefresh.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
					} 
				}
				else if(requestType == nextPageRequest)
				{
					adapter.notifyDataSetChanged();
				}
				
				
				
			}
			else
			{
				// Stops scroll paging, as the server has nothing past this offset; the toast shows
				// only if no entry has arrived since launch or the last refresh.
				loadingMore = false;
				
				if (loadedCount == 0)
				{
					Toast.makeText(this, "No assign Apps", Toast.LENGTH_SHORT).show();
				} 
			}
			
			progressBar.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);

		}
		catch (Exception jsone)
		{
			jsone.printStackTrace();
			
			progressBar.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);
			logger.reportError(this.application.getAppContext(), jsone.toString(), "MoreAppServiceCall OnTaskComplete", new ApiResponse());
			
			// The no-data view replaces the list only when nothing is shown; apps from earlier
			// pages stay visible.
			if (apps.size() == 0) {
				noDataView.setVisibility(View.VISIBLE);
				swipeRefresh.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Must run before setupLayout, which uses these views, the loader and the listener.
	 * taskListener is this activity, so every request reports back to onTaskComplete.
	 */
	public void initViews() {
		application = MyApplication.getInstance();
		recyclerView = findViewById(R.id.aa_lvAssignApp);
		progressBar = findViewById(R.id.aa_pbAssignAppList);
		swipeRefresh = findViewById(R.id.swip_r_moreapp);
		noInternetView = findViewById(R.id.ln_no_internet);
		noDataView = findViewById(R.id.ln_no_data);
		appPackage = getIntent().getStringExtra("app_package");
		
		apps = new ArrayList<>();
		databaseHelper = new AppListLoader(this);
		logger = new ShareHelper(this);
		taskListener = this;
	}
	
	public void setupLayout() {
		
		recyclerView.setVisibility(View.GONE);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);
		
		layoutManager = new GridLayoutManager(this, computeColumnCount());
		recyclerView.setLayoutManager(layoutManager);   
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		// Cells are sized from screen width with 0.8 of a column left over: on a 1080 px portrait
		// screen, 1080 / 4.8 = 225 px wide and 225 + 112 = 337 px tall.
		itemWidth = (int) (width / (computeColumnCount() + 0.8));
		itemHeight = itemWidth + (itemWidth / 2); 

		
		try {
			
			// Stored apps replace the empty list; if reading fails, the empty list stays and
			// loadApps goes to the network.
			apps = databaseHelper.getAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// When permission still has to be requested, loading waits for onRequestPermissionsResult;
		// the back icon and pull to refresh are set up either way.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constent_ServiceCall_Module.PERMISSION_REQUEST_CODE);
		}
		else
		{
			loadApps();
		}
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh runs only with a network and no request in flight (progress bar hidden);
				// otherwise the spinner is just stopped.
				if(Constent_ServiceCall_Module.isNetworkAvailable(MoreAppsActivity.this) && progressBar.getVisibility() == View.GONE)
				{
					// clearing saved apps from the database
					databaseHelper.deleteAll();
					
					// clearing the stored directory if it exists
					File file = new File(Constent_ServiceCall_Module.imagesDirectory);
					
					if (file.exists())
					{
						Constent_ServiceCall_Module.deleteRecursive(file);
					}
					
					apps.clear();
					// No adapter yet when the first page came back empty.
					if (adapter != null) adapter.notifyDataSetChanged();
					
					// Restarting at offset 0 as a first-page request makes onTaskComplete build a
					// fresh adapter.
					loadedCount = 0;
					requestType = firstPageRequest;
					
					serviceTask = new ServiceCallTask(application.getAppContext(), Constent_ServiceCall_Module.moreAppsData, appPackage, taskListener, Constent_ServiceCall_Module.moreAppsTitle, 20, loadedCount);
					serviceTask.execute();
				}
				else
				{
					swipeRefresh.setRefreshing(false);
				}
			}
		});
		
		swipeRefresh.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
	
	}


	
	/**
	 * Stored apps are shown at once without a network call, and scroll paging then continues from
	 * their count. With none stored, the first page is requested if a network is available;
	 * otherwise the no-internet view is shown.
	 */
	public void loadApps() { 
		
		if (apps.size() == 0)
		{
			if(Constent_ServiceCall_Module.isNetworkAvailable(this))
			{
				swipeRefresh.setVisibility(View.VISIBLE);
				noInternetView.setVisibility(View.GONE);
				
				progressBar.setVisibility(View.VISIBLE);
				requestType = firstPageRequest;
				
				serviceTask = new ServiceCallTask(application.getAppContext(), Constent_ServiceCall_Module.moreAppsData, appPackage, taskListener, Constent_ServiceCall_Module.moreAppsTitle, 20, loadedCount);
				serviceTask.execute();
			}
			else
			{
				noInternetView.setVisibility(View.VISIBLE);
				swipeRefresh.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
		}
		else
		{
			loadingMore = true;
			
			noInternetView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			
			adapter = new MoreAppsAdapter(this, apps, itemWidth, itemHeight);
			recyclerView.setAdapter(adapter);

		}
		
	}
	
	/**
	 * Inserts currentApp only when its id isn't stored yet, so entries received again after a
	 * refresh aren't added twice.
	 */
	public void saveCurrentApp()
	{
		if (!databaseHelper.exists(currentApp.getAppId()))
		{
			databaseHelper.insert(currentApp);
		}

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == Constent_ServiceCall_Module.PERMISSION_REQUEST_CODE)
		{
			// Only one permission is requested, so the first result decides.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				loadApps();
			}
			else
			{
				// While the system would still show its dialog, a snackbar carrying the same
				// request code and permission is shown; after a permanent denial the snackbar
				// points to settings instead.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					String msg = getResources().getString(R.string.permission_require);
					Constent_ServiceCall_Module.showPermissionSnackbar(this, Constent_ServiceCall_Module.PERMISSION_REQUEST_CODE, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, msg);
				}

				else
				{
					String msg = getResources().getString(R.string.permission_intent_setting);
					Constent_ServiceCall_Module.showSettingsSnackbar(this, msg);
				}
			}
		}
	}

	//request Code for permission Check 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constent_ServiceCall_Module.settingsRequestCode)
		{
			// Back from settings with storage granted, the activity restarts so onCreate runs its
			// setup again.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				Intent intent = new Intent(this, MoreAppsActivity.class);
				startActivity(intent);
				finish();
			}
			else
			{
				// Still denied after settings, so ask again, which leads back to
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Constent_ServiceCall_Module.PERMISSION_REQUEST_CODE);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toolbar's up arrow acts as back, and the item still goes on to super.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
