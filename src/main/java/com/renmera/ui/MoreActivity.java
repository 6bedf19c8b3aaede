/*
 * Shows a full-screen, paged list of other games, three per page, each with an icon, name, size,
 * update text and install text. The list comes from a catalogue string, read either from a text
 * file plus six images on external storage or, if any of those is missing, from a bundled resource
 * chosen by locale. onCreate sizes every view against a 480x800 design grid through getValues_x
 * and getValues_y; these need setdisplay to have filled width and height first. onCreate then
 * parses the catalogue into dataArr and calls setData, and horizontal flings change page and call
 * setData again to rebind the three slots. Tapping an icon launches the game if it is installed
 * and otherwise opens the entry's link, while an exit panel can close every activity in
 * GameData.activitys or open a store page.
 */
package com.renmera.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renmera.data.GameData;
import com.renmera.data.KeepData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class MoreActivity extends Activity implements GestureDetector.OnGestureListener{
	private RelativeLayout topImage;
	private RelativeLayout firstGame,secondGame,thirdGame,bottom,exit;
	private ImageView btnYes,btnNo;
	private ImageView firstGameImage,secondGameImage,thirdGameImage;
	private TextView firstGameName,secondGameName,thirdGameName,firstGameSize,secondGameSize,thirdGameSize,
	firstGameUpdate,secondGameUpdate,thirdGameUpdate,firstGameInstall,secondGameInstall,thirdGameInstall;
	private ImageView bottomImageOne,bottomImageTwo,bottomImageThree;
	/**
	 * Package names of installed non-system apps, filled once in onCreate. setData checks each
	 * entry's package against this list, so an app installed while this screen is open keeps its
	 * link action until the activity is recreated.
	 */
	private List<String> installArr=null;
	private String packageName;
	private String url;
	/**
	 * Catalogue entries, one per game. Each is an "@@"-separated record that setData reads at
	 * fields 0 to 6: name, image file name, size, update text, install text, link uri and package
	 * name.
	 */
	private String[] dataArr;
	private String from;
	/**
	 * One-based page index. onFling keeps it at 1 or 2, and setData derives the first entry index
	 * from it.
	 */
	private int page=1;
	private ViewFlipper vf;
	private GestureDetector gd;
	/**
	 * Screen size in pixels, stored by setdisplay. It must be filled before any getValues_x or
	 * getValues_y call, or every scaled size comes out 0.
	 */
	private int height,width;
	private KeepData kd_other;
	private String locale;
	private File myFile;
	private File SDFile;
	/**
	 * Cleared when any of the six cached images is missing, which forces the bundled fallback even
	 * if the catalogue file exists.
	 */
	private boolean imageExist=true;
	/**
	 * Selects where setData loads icons: true reads image files from external storage, false
	 * decodes bundled drawables.
	 */
	private boolean fromCard=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// setdisplay must run before the layout sizing below, because getValues_x and getValues_y
		// scale by the width and height it stores.
		setdisplay();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(com.alrevex.jigsawpuzzle.s24.R.layout.more);
		installArr=getAllApps(this);
		kd_other=new KeepData(this);	
		PackageManager packageManager = this.getPackageManager();
		Intent intent_pkg = new Intent(this, StartActivity.class);
        ResolveInfo res = packageManager.resolveActivity(intent_pkg, 0);
        // Resolving the app's own StartActivity gives this app's package name, which is used to
        // name the cached catalogue and image files on external storage.
        packageName=res.activityInfo.packageName;
        Locale.getDefault().getLanguage();
        locale=Locale.getDefault().toString();
        url="http://www.ads-host.example/android/ads.php";
        vf=(ViewFlipper) findViewById(com.alrevex.jigsawpuzzle.s24.R.id.myViewFlipper);
        gd=new GestureDetector(this);
        topImage=(RelativeLayout)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.topImage);
        RelativeLayout.LayoutParams llp_topImage = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
		llp_topImage.height=getValues_y(61);
		topImage.setLayoutParams(llp_topImage);
		firstGame=(RelativeLayout)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.firstGame);
		RelativeLayout.LayoutParams llp_firstGame = (RelativeLayout.LayoutParams) firstGame.getLayoutParams();
		llp_firstGame.height=getValues_y(209);
		llp_firstGame.topMargin=getValues_y(19);
		firstGame.setLayoutParams(llp_firstGame);
		firstGameImage=(ImageView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.firstGameImage);
		RelativeLayout.LayoutParams llp_firstGameImage = (RelativeLayout.LayoutParams) firstGameImage.getLayoutParams();
		llp_firstGameImage.width=getValues_x(120);
		llp_firstGameImage.height=getValues_y(143);
		llp_firstGameImage.leftMargin=getValues_x(19);
		firstGameImage.setLayoutParams(llp_firstGameImage);
		firstGameName=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.firstGameName);
		RelativeLayout.LayoutParams llp_firstGameName = (RelativeLayout.LayoutParams) firstGameName.getLayoutParams();
		llp_firstGameName.leftMargin=getValues_x(19);
		llp_firstGameName.topMargin=getValues_y(20);
		firstGameName.setLayoutParams(llp_firstGameName);
		firstGameSize=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.firstGameSize);
		firstGameUpdate=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.firstGameUpdate);
		firstGameInstall=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.firstGameInstall);
		secondGame=(RelativeLayout)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.secondGame);
		RelativeLayout.LayoutParams llp_secondGame = (RelativeLayout.LayoutParams) secondGame.getLayoutParams();
		llp_secondGame.height=getValues_y(209);
		llp_secondGame.topMargin=getValues_y(12);
		secondGame.setLayoutParams(llp_secondGame);
		secondGameImage=(ImageView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.secondGameImage);
		RelativeLayout.LayoutParams llp_secondGameImage = (RelativeLayout.LayoutParams) secondGameImage.getLayoutParams();
		llp_secondGameImage.width=getValues_x(120);
		llp_secondGameImage.height=getValues_y(143);
		llp_secondGameImage.leftMargin=getValues_x(19);
		secondGameImage.setLayoutParams(llp_secondGameImage);
		secondGameName=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.secondGameName);
		RelativeLayout.LayoutParams llp_secondGameName = (RelativeLayout.LayoutParams) secondGameName.getLayoutParams();
		llp_secondGameName.leftMargin=getValues_x(19);
		llp_secondGameName.topMargin=getValues_y(20);
		secondGameName.setLayoutParams(llp_secondGameName);
		secondGameSize=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.secondGameSize);
		secondGameUpdate=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.secondGameUpdate);
		secondGameInstall=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.secondGameInstall);
		thirdGame=(RelativeLayout)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.thirdGame);
		RelativeLayout.LayoutParams llp_thirdGame = (RelativeLayout.LayoutParams) thirdGame.getLayoutParams();
		llp_thirdGame.height=getValues_y(209);
		llp_thirdGame.topMargin=getValues_y(12);
		thirdGame.setLayoutParams(llp_thirdGame);
		thirdGameImage=(ImageView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.thirdGameImage);
		RelativeLayout.LayoutParams llp_thirdGameImage = (RelativeLayout.LayoutParams) thirdGameImage.getLayoutParams();
		llp_thirdGameImage.width=getValues_x(120);
		llp_thirdGameImage.height=getValues_y(143);
		llp_thirdGameImage.leftMargin=getValues_x(19);
		thirdGameImage.setLayoutParams(llp_thirdGameImage);
		thirdGameName=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.thirdGameName);
		RelativeLayout.LayoutParams llp_thirdGameName = (RelativeLayout.LayoutParams) thirdGameName.getLayoutParams();
		llp_thirdGameName.leftMargin=getValues_x(19);
		llp_thirdGameName.topMargin=getValues_y(20);
		thirdGameName.setLayoutParams(llp_thirdGameName);
		thirdGameSize=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.thirdGameSize);
		thirdGameUpdate=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.thirdGameUpdate);
		thirdGameInstall=(TextView)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.thirdGameInstall);
		bottom=(RelativeLayout)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.bottom);
		RelativeLayout.LayoutParams llp_bottom = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
		llp_bottom.width=getValues_x(192);
		llp_bottom.height=getValues_y(56);
		bottom.setLayoutParams(llp_bottom);
		bottomImageOne=(ImageView) findViewById(com.alrevex.jigsawpuzzle.s24.R.id.bottomImageOne);
		bottomImageTwo=(ImageView) findViewById(com.alrevex.jigsawpuzzle.s24.R.id.bottomImageTwo);
		RelativeLayout.LayoutParams llp_bottomImageTwo = (RelativeLayout.LayoutParams) bottomImageTwo.getLayoutParams();
		llp_bottomImageTwo.leftMargin=getValues_x(15);
		bottomImageTwo.setLayoutParams(llp_bottomImageTwo);
		bottomImageThree=(ImageView) findViewById(com.alrevex.jigsawpuzzle.s24.R.id.bottomImageThree);
		RelativeLayout.LayoutParams llp_bottomImageThree = (RelativeLayout.LayoutParams) bottomImageThree.getLayoutParams();
		llp_bottomImageThree.leftMargin=getValues_x(15);
		bottomImageThree.setLayoutParams(llp_bottomImageThree);
		exit=(RelativeLayout)findViewById(com.alrevex.jigsawpuzzle.s24.R.id.exit);
		RelativeLayout.LayoutParams llp_exit = (RelativeLayout.LayoutParams) exit.getLayoutParams();
		llp_exit.height=getValues_y(280);
		exit.setLayoutParams(llp_exit);	
		// The "more" marker hides the exit panel for this opening only. It is reset to null, so a
		// later opening without the marker shows the panel again.
		if(GameData.moreapp_link!=null&& GameData.moreapp_link.equals("more")){
			exit.setVisibility(View.GONE);
			GameData.moreapp_link=null;
		}else{
			exit.setVisibility(View.VISIBLE);			
		}
		btnYes=(ImageView) findViewById(com.alrevex.jigsawpuzzle.s24.R.id.btnYes);
		RelativeLayout.LayoutParams llp_btnYes = (RelativeLayout.LayoutParams) btnYes.getLayoutParams();
		llp_btnYes.width=getValues_x(122);
		llp_btnYes.height=getValues_y(56);
		llp_btnYes.topMargin=getValues_y(153);
		btnYes.setLayoutParams(llp_btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Finishes every activity registered in GameData.activitys, skipping null slots.
				// It then clears the list so no finished activities stay referenced, and finishes
				// this one last.
				for(int i=0;i<GameData.activitys.size();i++){
					Activity aty=GameData.activitys.get(i);
					if(aty!=null){
						aty.finish();
					}
				}
				GameData.activitys.clear();
				MoreActivity.this.finish();
			}
		});
		btnNo=(ImageView) findViewById(com.alrevex.jigsawpuzzle.s24.R.id.btnNo);
		RelativeLayout.LayoutParams llp_btnNo = (RelativeLayout.LayoutParams) btnNo.getLayoutParams();
		llp_btnNo.width=getValues_x(122);
		llp_btnNo.height=getValues_y(56);
		llp_btnNo.leftMargin=getValues_x(38);
		btnNo.setLayoutParams(llp_btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Opens the store developer page for GameData.pkg in whichever app handles the
				// view intent, then closes this screen.
				Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id="+GameData.pkg);
				Intent in = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(in);
				MoreActivity.this.finish();
			}
		});
		String data="";
		SDFile = Environment.getExternalStorageDirectory();
		// The cache files are named after the package name. With package name p, the catalogue is
		// p.txt and the images are p_1.jpg to p_6.jpg at the external storage root; six images
		// cover two pages of three.
		myFile = new File(SDFile.getAbsolutePath()+ File.separator+packageName+".txt");
		for(int m=1;m<=6;m++){
			File imageFile = new File(SDFile.getAbsolutePath() + File.separator + packageName+"_"+m+".jpg");
			if(!imageFile.exists()){
				imageExist=false;
				break;
			}
		}		
		// The storage copy is used only if storage is mounted, the catalogue exists and all six
		// images exist. Otherwise the bundled resource is read, and fromCard is cleared so the
		// icons also come from drawables.
		if (Environment.getExternalStorageState ( ).equals (Environment.MEDIA_MOUNTED)&&myFile.exists()&&imageExist) {
				StringBuffer sb = new StringBuffer();
				try {
					FileInputStream fis = new FileInputStream(myFile);
					BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
					// Lines are appended without separators, so line breaks in the file never
					// split a field. An IOException keeps whatever text was read before it.
					while (true) {
						String line = br.readLine();
						if (line == null) {
							break;
						}
						sb.append(line);
					}
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				data = sb.toString();
			} else {
				fromCard=false;
				Locale.getDefault().getLanguage();
				String language2=Locale.getDefault().toString();
				try {
					// The English resource is opened by default and swapped for the Chinese one
					// only when the default locale string is exactly zh_CN, so other Chinese
					// locales get English. The bytes are decoded as GBK.
					InputStream in = getResources().openRawResource(com.alrevex.jigsawpuzzle.s24.R.drawable.en);
					if(language2.equals("zh_CN")){
						in.close();
						in = getResources().openRawResource(com.alrevex.jigsawpuzzle.s24.R.drawable.zh);
					}
					int length = in.available();
					byte[] buffer = new byte[length];
					in.read(buffer);
					data = EncodingUtils.getString(buffer, "gbk");
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}	
		// Only the text before the first "&&" is used. Its "data=" prefix is stripped and the rest
		// is split on ";" into entries.
		String dataStr=data.split("&&")[0].replace("data=", "");
		dataArr=dataStr.split(";");
		setData();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void setData(){
		// Three slots per page, or two when from equals "start". With three per page, page 2 gives
		// curNum 3 and binds entries 3, 4 and 5. dataArr must therefore hold at least
		// curNum+perpage entries, each with seven fields.
		int perpage=3;
		if(from!=null&&from.equals("start")){
			perpage=2;
		}
		int curNum=(page-1)*perpage;
		for(int m=(curNum);m<(curNum+perpage);m++){
			final String[] strArr=dataArr[m].split("@@");
			Bitmap bm;
			if(fromCard){
				// imagePathInCard returns null for a name that resolves outside the storage root,
				// and the slot's image is then set to null.
				String imagePath = imagePathInCard(strArr[1]);
				bm = imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
			}else{
				// bundled game icons are consecutive drawable ids
				bm=BitmapFactory.decodeResource(getResources(), (com.alrevex.jigsawpuzzle.s24.R.drawable.image_finddiff1+m));
			}			
			ImageView gameImage;
			TextView gameName,gameSize,gameUpdate,gameInstall;
			// The slot is chosen by offset from curNum: 0 is the first slot, 1 the second, and
			// anything else the third. With two per page, the third slot keeps whatever it showed
			// before.
			if(m==(curNum)){
				gameImage=firstGameImage;
				gameName=firstGameName;
				gameSize=firstGameSize;
				gameUpdate=firstGameUpdate;
				gameInstall=firstGameInstall;
			}else if(m==(curNum+1)){
				gameImage=secondGameImage;
				gameName=secondGameName;
				gameSize=secondGameSize;
				gameUpdate=secondGameUpdate;
				gameInstall=secondGameInstall;
			}else{
				gameImage=thirdGameImage;
				gameName=thirdGameName;
				gameSize=thirdGameSize;
				gameUpdate=thirdGameUpdate;
				gameInstall=thirdGameInstall;
			}
			gameImage.setImageBitmap(bm);
			gameName.setText(strArr[0]);
			gameSize.setText(strArr[2]);
			gameUpdate.setText(strArr[3]);
			gameInstall.setText(strArr[4]);
			// The package in field 6 decides the tap action: installed apps are launched through
			// openApp, and others open the uri in field 5. Setting a new listener replaces the old
			// one, so after a page change only the current entry's action remains.
			if(installArr.contains(strArr[6])){
				gameImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openApp(strArr[6]);			
					}
				});
			}else{
				gameImage.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(strArr[5]);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			}
		}
		// Page indicator: page 1 lights the first dot, page 2 the second, and any other value the
		// third.
		if(page==1){
			bottomImageOne.setImageResource(com.alrevex.jigsawpuzzle.s24.R.drawable.page_on);
			bottomImageTwo.setImageResource(com.alrevex.jigsawpuzzle.s24.R.drawable.page_off);
			bottomImageThree.setImageResource(com.alrevex.jigsawpuzzle.s24.R.drawable.page_off);
		}else if(page==2){
			bottomImageOne.setImageResource(com.alrevex.jigsawpuzzle.s24.R.drawable.page_off);
			bottomImageTwo.setImageResource(com.alrevex.jigsawpuzzle.s24.R.drawable.page_on);
			bottomImageThree.setImageResource(com.alrevex.jigsawpuzzle.s24.R.drawable.page_off);
		}else{
			bottomImageOne.setImageResource(com.alrevex.jigsawpuzzle.s24.R.drawable.page_off);
			bottomImageTwo.setImageResource(com.alrevex.jigsawpuzzle.s24.R.drawable.page_off);
			bottomImageThree.setImageResource(com.alrevex.jigsawpuzzle.s24.R.drawable.page_on);
		}
	}
	/**
	 * Resolves name against the canonical external storage root and returns the canonical path
	 * only when it lies strictly inside that root. For example, "a.jpg" is accepted, while
	 * "../x.jpg" or a link leading outside returns null, as does an IOException.
	 */
	private String imagePathInCard(String name) {
		try {
			File base = SDFile.getCanonicalFile();
			File f = new File(base, name).getCanonicalFile();
			if (f.getPath().startsWith(base.getPath() + File.separator)) {
				return f.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Collects the names of installed packages whose FLAG_SYSTEM bit is clear. The masked value is
	 * either 0 or the flag itself, so "<= 0" keeps exactly the non-system packages.
	 */
	private List<String> getAllApps(Context context) {
		List<PackageInfo> paklist = context.getPackageManager()
				.getInstalledPackages(0);
		List<String> apps = new ArrayList<String>();
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				apps.add(pak.packageName);
			}
		}
		return apps;
	}
	/**
	 * Launches the first launcher activity declared by the package. If the package cannot be found
	 * or has no launcher activity, the tap does nothing.
	 */
	private void openApp(String packageName) {
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi == null) {
			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		PackageManager pm = getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String packageName1 = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;
			Intent intent2 = new Intent(Intent.ACTION_MAIN);
			intent2.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName1, className);
			intent2.setComponent(cn);
			startActivity(intent2);
		}
	}
	@Override
	public void onBackPressed(){
		if(from==null){
			super.onBackPressed();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes to the gesture detector, which calls onFling
		// and the other listener methods below.
		return gd.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A horizontal travel of more than 10 pixels counts as a swipe, and swipes are handled
		// only when from is null. For example, start x 300 and end x 200 gives 100, a left swipe
		// that moves to the next page when on page 1. End x 400 gives -100, which returns to page
		// 1 when on page 2. The flipper animation and the page counter move together, then setData
		// rebinds the slots.
		if(from==null){
			if(e1.getX()-e2.getX()>10){
				vf.setInAnimation(AnimationUtils.loadAnimation(MoreActivity.this,com.alrevex.jigsawpuzzle.s24.R.anim.push_left_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(MoreActivity.this,com.alrevex.jigsawpuzzle.s24.R.anim.push_left_out));
				if(page<2){
					vf.showNext();
					page++;
					setData();
				}			
			}else if(e1.getX()-e2.getX()<-10){
				vf.setInAnimation(AnimationUtils.loadAnimation(MoreActivity.this,com.alrevex.jigsawpuzzle.s24.R.anim.push_right_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(MoreActivity.this,com.alrevex.jigsawpuzzle.s24.R.anim.push_right_out));
				if(page>1){
					vf.showPrevious();
					page--;
					setData();
				}
		}
		}
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * Reads the default display's size in pixels once, at creation. The stored values are not
	 * refreshed later, and the orientation is locked to portrait just before this call.
	 */
	private void setdisplay() {
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}

	/**
	 * Scales a design value on a 480-pixel-wide grid to this screen. At width 720, 120 becomes
	 * 720/480*120 = 180; the int cast drops any fraction.
	 */
	public int getValues_x(int value_x) {
		return (int) ((width / 480f) * value_x);
	}

	/**
	 * Scales the same way for height on an 800-pixel grid. At height 1280, 209 becomes 1.6*209 =
	 * 334.4, which is truncated to 334.
	 */
	public int getValues_y(int value_y) {
		return (int) ((height / 800f) * value_y);
	}
}
