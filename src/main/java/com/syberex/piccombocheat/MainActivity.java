/*
 * Loads a raw JSON array of puzzle entries (id, solution, level) on a background task, lists them
 * with their image, letter count and level, and reveals a tapped entry's solution in an overlay. A
 * free-reveal counter kept in the "Cfg" preferences drops on each reveal. At zero, a user who has
 * not upgraded gets a full-screen video ad, and how much of it they watch resets the counter. An
 * in-app purchase sets the persisted "upgraded" flag, which removes the banner and the ad prompts.
 * Filter buttons built after loading set LenFilter and LvlFilter, and doFilters refills the
 * showing* lists in place for the adapter. doBg must finish before a list click or filter runs,
 * because it creates jA, items and those lists.
 */
package com.syberex.piccombocheat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.syberex.piccombocheat.util.IabHelper;
import com.syberex.piccombocheat.util.IabResult;
import com.syberex.piccombocheat.util.Purchase;
import com.vungle.sdk.VunglePub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity { 
	/**
	 * Set from getPackageName in onCreate, so it stays null until the first onCreate has run.
	 */
	public static String PACKAGE_NAME; 
	/**
	 * The showing* lists run in parallel: index i in each describes the same entry in the
	 * currently displayed list, in the order the adapter shows it.
	 */
	ArrayList<String> showingAnswers = null;
	/**
	 * items and imgIds hold every entry in JSON order and are never filtered; doFilters finds an
	 * entry's image by its position in items.
	 */
	ArrayList<String> items = null;
	ArrayList<Integer> imgIds = null;
	ArrayList<String> showingIds =null;
	ArrayList<Integer> showingLen = null;
	ArrayList<String> showingLvl = null;
	ArrayList<Integer> showingDrawables = null;
	/**
	 * solutions is the number of free reveals left (default 6), upgraded is 0 or 1, clicks counts
	 * reveals made after upgrading, and runs13 counts activity creations; all are mirrored in the
	 * "Cfg" preferences.
	 */
	Integer solutions;
	Integer upgraded; 
	Integer clicks;
	Integer runs13;
	/**
	 * Parsed JSON array; doBg assigns it, and onPostExecute and doFilters scan it again instead of
	 * reading the lists.
	 */
	JSONArray jA;
	ListView list;
	LazyAdapter adapter; 
	/**
	 * Same object as MainActivity.this, used by inner classes as the Context and Activity
	 * argument.
	 */
	MainActivity ma = this; 
	private AdView adView;
	/**
	 * 0 means the filter is off; any other value must match exactly.
	 */
	Integer LenFilter = 0;
	Integer LvlFilter = 0;
	
	IabHelper mHelper;
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, 
	                                      Purchase purchase) 
	    {
	        System.out.println("Purchase finished: " + result + ", purchase: " + purchase);

	        // Response 7 is the billing code for an item the account already owns; it is handled
	        // like a success (flag persisted, answer overlay and banner container hidden, list
	        // anchored to the bottom) plus a toast. Every failure, including that one, then logs
	        // and returns without reaching the payload check.
	        if (result.isFailure()) {
	            // Handle error
	        	if(result.getResponse() == 7) {
	        		System.out.println("previous purchase detected!!!");
	        		SharedPreferences sharedPref = getSharedPreferences("Cfg",MODE_PRIVATE);		        
	    	        SharedPreferences.Editor prefEditor = sharedPref.edit();
	    	        upgraded = 1;
	    	        prefEditor.putInt("upgraded", 1);
	    	        prefEditor.commit();
	    	        ((RelativeLayout)findViewById(R.id.answerView)).setVisibility(View.INVISIBLE);
	    	        ((RelativeLayout)findViewById(R.id.relativeLayout1)).setVisibility(View.INVISIBLE);
	    	        ListView lv = (ListView)findViewById(R.id.list);
	    	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lv.getLayoutParams();
	        	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	        	            	    
	        	    lv.setLayoutParams(params);
	        	    Toast toast = Toast.makeText(getApplicationContext(), "Previous purchase detected. Upgrade applied.", Toast.LENGTH_SHORT);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,0);
	        	    toast.show();
	        	}	        	
	        	// Ends the helper's pending asynchronous operation so a later purchase can start
	        	// after a failure.
	        	mHelper.flagEndAsync();
	            System.out.println("Error purchasing: " + result);
	            return;
	        }      
	        else if (!verifyDeveloperPayload(purchase)) {
	            // The payload must equal the string hitUpgrade passes to launchPurchaseFlow;
	            // otherwise the upgrade is not applied.
	            System.out.println("Error purchasing. Authenticity verification failed.");
	            return;
	        }

	        System.out.println("Purchase successful." + purchase.getSku());

	        // Success path: same state and layout changes as the already-owned branch, without the
	        // toast.
	        SharedPreferences sharedPref = getSharedPreferences("Cfg",MODE_PRIVATE);		        
	        SharedPreferences.Editor prefEditor = sharedPref.edit();
	        upgraded = 1;
	        prefEditor.putInt("upgraded", 1);
	        prefEditor.commit();
	        ((RelativeLayout)findViewById(R.id.answerView)).setVisibility(View.INVISIBLE);
	        ((RelativeLayout)findViewById(R.id.relativeLayout1)).setVisibility(View.INVISIBLE);	        
	        ListView lv = (ListView)findViewById(R.id.list);
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lv.getLayoutParams();
    	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	        	            	    
    	    lv.setLayoutParams(params);
	        
	    }
	};
	
	/**
	 * True only when the purchase carries exactly the payload that hitUpgrade sent.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		return(p.getDeveloperPayload().equals("abcdef"));
	}
	
	/**
	 * Request code 10001 from hitUpgrade comes back here; the helper gets the result first, and
	 * the superclass sees it only when the helper reports it did not handle it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    System.out.println("onActivityResult(" + requestCode + "," + resultCode + "," + data);
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else System.out.println("onActivityResult handled by IABUtil.");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// runs13 goes up and is committed on every onCreate, recreation included, so the first
		// creation stores 1 and doPopups can match exact counts such as 10.
		SharedPreferences sharedPref = getSharedPreferences("Cfg",MODE_PRIVATE);		        
        SharedPreferences.Editor prefEditor = sharedPref.edit();
		solutions = sharedPref.getInt("solutions",6);
		upgraded = sharedPref.getInt("upgraded",0);
		clicks = sharedPref.getInt("clicks",0);
		runs13 = sharedPref.getInt("runs13",0);
		runs13++;
		prefEditor.putInt("runs13",runs13);
		prefEditor.commit();
		System.out.println("run13:" + runs13);
		// Width in pixels decides the banner size: above 468 uses the 468-wide IAB banner,
		// otherwise the standard 320-wide banner.
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();		
	    DisplayMetrics displaymetrics = new DisplayMetrics();		    
	    d.getMetrics(displaymetrics);	    
	    displayWidth = displaymetrics.widthPixels;
	    displayHeight = displaymetrics.heightPixels;
	    
	    RelativeLayout mainAV = (RelativeLayout)findViewById(R.id.relativeLayout1); 
		// Only users who have not upgraded get a banner, added to the relativeLayout1 container
		// and loaded at once.
		if(upgraded == 0) {
			if(displayWidth > 468) {
				adView = new AdView(this, AdSize.IAB_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			}
			else {
				adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID"); 
			}
						
			mainAV.addView(adView);
			adView.loadAd(new AdRequest());
		}
		else {
	        // Upgraded users: the banner container is hidden and ALIGN_PARENT_BOTTOM is added to
	        // the list's layout rules, the same steps the purchase listener performs.
	        mainAV.setVisibility(View.INVISIBLE);
	        ListView lv = (ListView)findViewById(R.id.list);
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lv.getLayoutParams();
    	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	        	            	    
    	    lv.setLayoutParams(params);

		}
          
        
        String s = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        
        mHelper = new IabHelper(this, s);
        mHelper.enableDebugLogging(true);
        // Setup runs asynchronously; its listener only logs the outcome.
        mHelper.startSetup(new 
        		IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) 
	            {
	               System.out.println("Setup finished.");
	               if (!result.isSuccess()) {
	                  System.out.println("Problem setting up in-app billing: " + result);
	                  return;
	               }
	               else System.out.println("Setup successful. Querying inventory.");
	            } 
	        }); 
		
		// The listener receives seconds watched and the video's total length once a video ad has
		// been viewed.
		VunglePub.init(this, "YOUR_VUNGLE_APP_ID"); 
		VunglePub.setEventListener(new VunglePub.EventListener() {        
	        @Override
	        public void onVungleView(double watched, double total) {
	        	System.out.println("onVungleView :" + watched + " : "  + total);
	        	// Share of the video watched; a zero total gives Infinity when something was
	        	// watched (counted as success) or NaN when nothing was (counted as failure).
	        	double p = watched/total;	           
	        	
	        	SharedPreferences sharedPref = getSharedPreferences("Cfg",MODE_PRIVATE);		        
	 	        SharedPreferences.Editor prefEditor = sharedPref.edit();
	        	// The counter is set, not added to: 25 of 30 seconds (0.83) gives 5 reveals, while
	        	// 20 of 30 (0.67) gives 2.
	        	if(p > 0.8) {
	        		solutions = 5;
	        		// success 
	        		runOnUiThread(new Thread(new Runnable() {
	        	        public void run() {
	        	        	Toast toast = Toast.makeText(getApplicationContext(), "Thank You. 5 solutions granted.", Toast.LENGTH_SHORT);
            	       		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,0);
            	       		toast.show();
	        	        }
	        		}));
	        	}
	        	else {
	        		solutions = 2;
	        		// failure
	        		runOnUiThread(new Thread(new Runnable() {
	        	        public void run() {
	        	        	Toast toast = Toast.makeText(getApplicationContext(), "Try watching the entire video for more adfree solutions.", Toast.LENGTH_SHORT);            		       		
            	       		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,0);
            	       		toast.show();
	        	        }
	        		}));
	        	}
	        	
	        	// Persisting keeps the new count across restarts; the field changes at once, so
	        	// the next reveal's warning shows it.
	        	prefEditor.putInt("solutions", solutions);
	 	        prefEditor.commit();
	        }    

	        @Override public void onVungleAdStart() { System.out.println("onVungleAdStart");}
	        @Override public void onVungleAdEnd() { System.out.println("onVungleAdEnd");}	        
	       
	    });
		
		PACKAGE_NAME = getPackageName();
		
		
		// The answer, how-to and splash overlays return true from onTouch so taps do not fall
		// through to the list underneath.
		final RelativeLayout av = (RelativeLayout)findViewById(R.id.answerView);
		av.setVisibility(View.INVISIBLE);
		av.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		      return true; // consume touch event
		    }
		  });
		
		final RelativeLayout htv = (RelativeLayout)findViewById(R.id.howtoView);
		htv.setVisibility(View.INVISIBLE);
		htv.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		      return true; // consume touch event
		    }
		  });
		
		// The splash stays visible, blocking input, until onPostExecute hides it once the list is
		// ready.
		RelativeLayout sv = (RelativeLayout)findViewById(R.id.splashView);
		sv.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		      return true; // consume touch event
		    }
		  });
		
		// Both filter panels start hidden; their buttons show them and doFilters hides both after
		// a choice.
		final ScrollView filtVSV = (ScrollView)findViewById(R.id.filtViewSV);
		filtVSV.setVisibility(View.INVISIBLE);
		
		final ScrollView filtVLSV = (ScrollView)findViewById(R.id.filtViewLSV);
		filtVLSV.setVisibility(View.INVISIBLE);
		
		ImageButton ib = (ImageButton)findViewById(R.id.closeButton);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerClear();
			}
		});
		
		Button ht = (Button)findViewById(R.id.button1);
		ht.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				htv.setVisibility(View.VISIBLE);
			}
		});
		
		ImageButton htcb = (ImageButton)findViewById(R.id.htcloseButton);
		htcb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				htv.setVisibility(View.INVISIBLE);
			}
		});
		// Keeps the close button drawn above the how-to content.
		htcb.bringToFront();
		
		Button fb = (Button)findViewById(R.id.buttonF);
		fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filtVSV.setVisibility(View.VISIBLE);
			}
		});
		
		Button fbL = (Button)findViewById(R.id.buttonFL);
		fbL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filtVLSV.setVisibility(View.VISIBLE);
			}
		});
		
		Button upB = (Button)findViewById(R.id.upgButton);
		upB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hitUpgrade();
			}
		});
		
		// Starts loading; the adapter, list click handling, filter buttons and popups are all set
		// up when this task finishes.
		doBg bgt = new doBg();
		bgt.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	public void onDestroy() {
		System.out.println("in onDestroy");
		super.onDestroy();		
	}
	
	/**
	 * Pause and resume are forwarded so the video ad library follows the activity's lifecycle.
	 */
	public void onPause() {
		super.onPause();
		VunglePub.onPause();
	}
	
	public void onResume() {
		super.onResume();
		VunglePub.onResume();		
	}
	
	/**
	 * doInBackground reads and parses the data off the UI thread and fills items and the first
	 * showing* lists; onPostExecute runs on the UI thread and builds everything that touches
	 * views.
	 */
	public class doBg extends AsyncTask<String, Integer, Integer> {

		public Integer mode = 0;
		
		@Override
		protected void onPreExecute() {
			System.out.println("in onPreExecute");		
		}

		@Override
		protected Integer doInBackground(String... urls) {		
			// The raw resource is copied into a StringWriter in chunks of up to 200000 chars; the
			// total text can be longer than the buffer, since each chunk is appended.
			InputStream is = MainActivity.this.getResources().openRawResource(R.raw.btn);
	        Writer writer = new StringWriter();
	        char[] buffer = new char[200000];
	        try {
	            Reader reader = new BufferedReader(
	                    new InputStreamReader(is, "UTF-8"), 200000);
	            int n;
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        } catch (IOException e) {
	        	e.printStackTrace();
			} finally {
	            try {
					is.close();
				} catch (IOException e) {					
					e.printStackTrace();
				}
	        }
	        // Read errors are only printed, so the string holds whatever was read before the
	        // error.
	        String jsonString = writer.toString();
		   	System.out.println("read " + jsonString.length() + " bytes");
		    
		    jA = null;
			try {
				jA = new JSONArray(jsonString);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		    
		    try {
		    	System.out.println("obj0:" + jA.getJSONObject(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    // Lists are rebuilt from scratch on each run of the task.
		    showingAnswers = new ArrayList<>();
		    items = new ArrayList<>();
		    showingLen = new ArrayList<>();
		    showingLvl = new ArrayList<>();
		    for(int i=0;i < jA.length();i++) {
		       JSONObject jO = null;
			   try {
					jO = jA.getJSONObject(i);
			   } catch (JSONException e) {
			    	e.printStackTrace();
			   }
								
		 	   try {
		 		  items.add(jO.getString("id"));
		 		  showingAnswers.add(jO.getString("solution"));		 		  
		 		  // Letter count: "~" and "-" each remove one character at most once, however
		 		  // often they appear; "AB~CD" counts 4, "A-B-C" counts 4, and "AB~C-D" counts 4.
		 		  Integer len = jO.getString("solution").length();
		 		  if(jO.getString("solution").contains("~")) {
		 			  len--;
		 		  }
		 		  if(jO.getString("solution").contains("-")) {
		 			  len--;
		 		  }
		 		  showingLen.add(len);		 		  
		 		  showingLvl.add(jO.getString("level"));
		 	   } catch (JSONException e) {
			    	
		 		  e.printStackTrace();
		   		}		
		    }
				
			return -1;
		}
		
		@Override
		protected void onPostExecute(final Integer result) {
			System.out.println("in onPostExecute w/" + result);
			
			// imgIds keeps the full image list for doFilters, while showingIds and
			// showingDrawables start as the unfiltered view.
			imgIds = new ArrayList<>();  
	    	showingIds = new ArrayList<>();
	    	showingDrawables = new ArrayList<>();

			for(int i=0;i<items.size();i++) {
				// An entry with id "12" looks up the drawable named "_12_1"; getIdentifier returns
				// 0 when no such drawable exists.
				Integer imgId = ma.getResources().getIdentifier("_" + items.get(i) + "_1", "drawable", ma.getPackageName());
				imgIds.add(imgId);
				showingIds.add(items.get(i));
				showingDrawables.add(imgId);
			}	    
	    	
	    	final RelativeLayout av;
	    	
			list = (ListView)findViewById(R.id.list);   		
	        // doFilters refills these same list objects in place, never replacing them, and then
	        // calls notifyDataSetChanged on this adapter.
	        adapter = new LazyAdapter(ma, showingDrawables, showingLen, showingLvl);        
	        list.setAdapter(adapter);
	        
	        av = (RelativeLayout)findViewById(R.id.answerView);
	    	
	    	// Position indexes showingAnswers, which doFilters keeps in the same order as the
	    	// lists given to the adapter.
	    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           @Override
	           public void onItemClick(AdapterView<?> parent, View view,
	                   int position, long id) {
	        	   TextView tv = (TextView)findViewById(R.id.answerText);
		    	   TextView wtv = (TextView)findViewById(R.id.warnText);
		    	   Button upB = (Button)findViewById(R.id.upgButton);
		    	   Button adB = (Button)findViewById(R.id.adButton);
		    	   // The warning shows the count before this reveal is subtracted; "~" in a
		    	   // solution becomes a line break.
		    	   wtv.setText(solutions + " solutions before full screen ads are shown.");
		    	   wtv.setVisibility(View.VISIBLE);
		    	   upB.setVisibility(View.INVISIBLE);
		    	   adB.setVisibility(View.INVISIBLE);
		    	   String s = showingAnswers.get(position).replace("~", "\n");
		    	   // Out of free reveals and not upgraded: the warning switches to the upgrade
		    	   // prompt, the upgrade button appears and a video ad plays, but the answer is
		    	   // still shown below.
		    	   if(solutions <= 0 && upgraded == 0) {
		    		   wtv.setText("Please consider upgrading to the ad free version.");
	    			   wtv.setVisibility(View.VISIBLE);
	    			   upB.setVisibility(View.VISIBLE);
	    			   VunglePub.displayAdvert(); 
		    	   } 
		    	   if(upgraded == 1) {
		    		   upB.setVisibility(View.INVISIBLE);
		    		   adB.setVisibility(View.INVISIBLE);
		    		   wtv.setVisibility(View.INVISIBLE);
		    	   }
		    	   tv.setText(s);
		    	   av.setVisibility(View.VISIBLE);
		    	   
		    	   // Example: at 1 the warning reads "1 solutions…" and the count drops to 0; the
		    	   // next tap plays the ad, drops it to -1, and the clamp below sets it back to 0.
		    	   solutions--;
		    	   if(upgraded == 1) {
		    		   clicks++;
		    	   }
        	   	
		    	   // Keeps the stored count from going below zero.
		    	   if(solutions < 0) {
		    		   solutions = 0;
		    	   }
		    	   SharedPreferences sharedPref = getSharedPreferences("Cfg",MODE_PRIVATE);		        
		 	       SharedPreferences.Editor prefEditor = sharedPref.edit();
		    	   prefEditor.putInt("solutions", solutions);
		    	   prefEditor.putInt("clicks",clicks);
        	   		prefEditor.commit(); 
	           }
	    	});
	    	
	    	// Loading is finished here, so the splash is removed.
	    	RelativeLayout sv = (RelativeLayout)findViewById(R.id.splashView);
	    	sv.setVisibility(View.INVISIBLE);
	    	
	    	LinearLayout filtV = (LinearLayout)findViewById(R.id.filtView);	    	
	    	LinearLayout filtVL = (LinearLayout)findViewById(R.id.filtViewL);	    	
	    	
			// A second pass over jA finds the highest level and the shortest and longest letter
			// counts, which fix how many filter buttons are built; an empty array leaves maxLvl 0
			// and minLen above maxLen, so only the two "No Filter" buttons appear.
			Integer maxLvl = 0;
			Integer minLen = 100;
			Integer maxLen = 0;
	    	// Letter counts are worked out as in doInBackground; a level that is not an integer
	    	// throws NumberFormatException, which this loop does not catch.
	    	for(int i=0;i < jA.length();i++) {
			       JSONObject jO = null;
				   try {
						jO = jA.getJSONObject(i);
				   } catch (JSONException e) {
				    	e.printStackTrace();
				   }
									
			 	   try {
			 		  Integer sLen = jO.getString("solution").length();
			 		  if(jO.getString("solution").contains("~")) {
			 			  sLen--;
			 		  }
			 		  if(jO.getString("solution").contains("-")) {
			 			  sLen--;
			 		  }
			 		  String l = jO.getString("level");
			 		  if(Integer.parseInt(l) > maxLvl) {
			 			  maxLvl = Integer.parseInt(l);
			 		  }
			 		  if(sLen < minLen) {
						  minLen = sLen;			 			  
					  }
			 		  if(sLen > maxLen) {
						  maxLen = sLen;			 			  
					  }
			 	   } catch (JSONException e) {
				    	
			 		  e.printStackTrace();
			   	   }		
	    	}
	    	System.out.println("max lvl:" + maxLvl);
	    	System.out.println("min len:" + minLen);
	    	System.out.println("max len:" + maxLen);
	    	
			// Each "No Filter" button clears only its own filter; the other filter stays as it
			// was.
			Button b0 = new Button(ma);
			b0.setText("No Filter");
			b0.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			b0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LenFilter = 0;
					doFilters();					
				}
			});
			filtV.addView(b0);
			
	    	// One button for every length from minLen to maxLen inclusive, even lengths no entry
	    	// has: counts from 3 to 8 give six buttons. idx is a fresh final copy, so each button
	    	// keeps its own value.
	    	for(int i=minLen;i<=maxLen;i++) {				
				final Integer idx = i;
				Button b = new Button(ma);
				b.setText("Length " + i);
				b.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LenFilter = idx;
						doFilters();
					}
				});
				filtV.addView(b);
			} 
	    	
			// b0 is reused for a second, separate button in the level panel.
			b0 = new Button(ma);
			b0.setText("No Filter");
			b0.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			b0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LvlFilter = 0;
					doFilters();					
				}
			});
			filtVL.addView(b0);
	    	
	    	// Levels are assumed to run from 1 up to the highest level found, with one button
	    	// each.
	    	for(int i=1;i<=maxLvl;i++) {				
				final Integer idx = i;
				Button b = new Button(ma);
				b.setText("Level " + i);
				b.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LvlFilter = idx;
						doFilters();
					}
				});
				filtVL.addView(b);
			}
			// Popups are checked only after the list and filters are in place.
			doPopups();
		}		
	}
	
	/**
	 * runs13 can match at most one of 10, 20 and 30, so each creation shows at most one dialog;
	 * "Yes" opens a store page through a market: URI and "No" just closes the dialog.
	 */
	public void doPopups() {
		
		if(runs13 == 30) {
			String msg = "Thank you for using this app, we hope you're finding it useful. Would you please take a minute and post a rating/review on the play store? Much appreciated!";
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(msg);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					System.out.println("yes hit");
					Uri marketUri = Uri.parse("market://details?id=com.syberex.piccombocheat&reviewId=0");
		            Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
		            startActivity(marketIntent);
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					System.out.println("no hit");
				}
			});
			alertDialog.show();
		}
		
		if(runs13 == 10) {
			String msg = "Would you like to try our Icomania Cheat? It's a free download and has ALL of the answers!";
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(msg);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					System.out.println("yes hit");
					Uri marketUri = Uri.parse("market://details?id=com.syberex.icomaniacheat");
		            Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
		            startActivity(marketIntent);
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					System.out.println("no hit");
				}
			});
			alertDialog.show();
		}
		
		if(runs13 == 20) {
			String msg = "Would you like to try our 4 Pics 1 Word Cheat? It's a free download and has ALL of the answers!";
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(msg);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					System.out.println("yes hit");
					Uri marketUri = Uri.parse("market://details?id=com.syberex.fourp1wcheat");
		            Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
		            startActivity(marketIntent);
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					System.out.println("no hit");
				}
			});
			alertDialog.show();
		}
	}
	
	/**
	 * The analytics session starts in onStart and ends in onStop, so it covers the time the
	 * activity is visible.
	 */
	public void onStart()
    {
        super.onStart();
        System.out.println("in onStart");
        FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY" );
    }
 
    public void onStop()
    {
        super.onStop();
        System.out.println("in onStop");
        FlurryAgent.onEndSession(this);
    }
    
    /**
     * Filled in onCreate from the default display, in pixels.
     */
    int displayWidth = 0;
	int displayHeight = 0;
	
    /**
     * Closing the answer overlay is also where upgraded users are asked for a review.
     */
    public void answerClear() {
    	RelativeLayout av = (RelativeLayout)findViewById(R.id.answerView);
		av.setVisibility(View.INVISIBLE);
		// clicks only rises for upgraded users and never resets, so this shows only when closing
		// the answer after exactly the 10th such reveal.
		if(upgraded == 1 && clicks == 10) {
			String msg = "Thank you for upgrading this app, we hope you're finding it useful. Would you please take a minute and post a 5* rating/review on the play store? Much appreciated! Thanks for your support!";
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(msg);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					System.out.println("yes hit");
					Uri marketUri = Uri.parse("market://details?id=com.syberex.piccombocheat&reviewId=0");
		            Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
		            startActivity(marketIntent);
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					System.out.println("no hit");					
				}
			});
			alertDialog.show();
		}
    }
    
    /**
     * Starts the purchase of the "upgrade" item; the result returns through onActivityResult
     * (request code 10001) to mPurchaseFinishedListener, and the payload must match
     * verifyDeveloperPayload.
     */
    public void hitUpgrade() {
    	mHelper.launchPurchaseFlow(ma,"upgrade",10001, mPurchaseFinishedListener,"abcdef");
    }
    
    /**
     * Rebuilds the displayed entries from jA, keeping those that pass both filters.
     */
    public void doFilters()
    {
    	System.out.println("in doFilters w/ Len:" + LenFilter + " for lvl:" + LvlFilter);
    	// The lists are cleared, not replaced, because the adapter was built with these same
    	// objects.
    	showingIds.clear();
		showingDrawables.clear();
		showingLen.clear();
		showingLvl.clear();
		showingAnswers.clear();
				
		for(int i=0;i < jA.length();i++) {
		       JSONObject jO = null;
			   try {
					jO = jA.getJSONObject(i);
			   } catch (JSONException e) {
			    	e.printStackTrace();
			   }
			   
			   try {
				   boolean lvlPass = true;
					// A level that cannot be parsed throws NumberFormatException, which is caught
					// below and skips the entry.
					if(LvlFilter != 0) {
						if(Integer.parseInt(jO.getString("level")) == LvlFilter) {
							lvlPass = true;
						}
						else {
							lvlPass = false;
						}
					}
				   int solLen = jO.getString("solution").length();
				   if(jO.getString("solution").contains("~")) {
					   solLen--;
			 		}
				   if(jO.getString("solution").contains("-")) {
					   solLen--;
			 		}
			 		
				   // Example: with LvlFilter 2 and LenFilter 5, an entry at level "2" with
				   // solution "AB~CDE" (6 characters, one "~", so 5) passes both.
				   boolean lenPass = true;
				   if(LenFilter != 0) {
					   if(solLen == LenFilter) {
						   lenPass = true;
					   }
					   else {
						   lenPass = false;
					   }
				   }
				      
			 	   if(lenPass == true && lvlPass == true) {
			 		   String foundId = jO.getString("id");
			 		   // The image comes from the unfiltered lists by id position; a duplicated id
			 		   // always uses the first matching entry's image.
			 		   int idIdx = items.indexOf(foundId);
			 		   showingIds.add(foundId);
			 		   showingAnswers.add(jO.getString("solution"));
			 		   showingDrawables.add(imgIds.get(idIdx));
			 		   showingLen.add(solLen);
			 		   showingLvl.add(jO.getString("level"));
			 	   }
			   }
			   catch (NumberFormatException e) {
			    		e.printStackTrace();
			   } catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		// Redraws the list from the refilled lists, then both filter panels are hidden.
		adapter.notifyDataSetChanged();
		
		ScrollView filtVL = (ScrollView)findViewById(R.id.filtViewLSV);
		filtVL.setVisibility(View.INVISIBLE);
		
		ScrollView filtV = (ScrollView)findViewById(R.id.filtViewSV);
		filtV.setVisibility(View.INVISIBLE);
    }
}
