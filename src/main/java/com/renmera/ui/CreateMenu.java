/*
 * Builds a bottom-aligned horizontal bar of four scaled image buttons, for either the main screen
 * or the chooser screen, and shows or hides it. One of the two constructors records which activity
 * owns the bar. Then add_mainMenu or add_chooseMenu must run before the bar is shown, because they
 * create the buttons that the shared click listener compares against. The owning activity forwards
 * key events to dispatchKeyEvent, and create_menu toggles visibility directly; the bar starts
 * hidden. Clicks flip the shared GameData.Music_Playing flag or launch activities and view intents
 * through whichever activity field is non-null.
 */
package com.renmera.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import com.alrevex.jigsawpuzzle.s24.R;
import com.renmera.data.GameData;

public class CreateMenu {
	/**
	 * Decoded and rescaled images; sound and sound_p are both kept so the sound button can swap
	 * between them each time the music flag flips.
	 */
	private Bitmap moreapp,xiangce,pintu,pingfen,sound,sound_p,backgroundbg;
	/**
	 * Only the buttons created by the add_* method that ran are non-null: bt_pintu exists only for
	 * the chooser bar and bt_xiangce only for the main bar.
	 */
	private ImageButton bt_pintu,bt_xiangce,bt_pingfen,bt_moreapp,bt_sound;
	/**
	 * Screen size in pixels, used as the scale base by getValues_x and getValues_y.
	 */
	private int width, height;
	public LinearLayout menu_layout=null;
	/**
	 * Exactly one of mainactivity and chooseactivity is set, depending on which constructor was
	 * used, and the listener branches on which one is non-null.
	 */
	private MainActivity mainactivity;
	private ChooseActivity chooseactivity;
	private LinearLayout.LayoutParams layoutparams;
	/**
	 * Appended to the store developer-page query in the rating button handler.
	 */
	private String pkg;
	
	
	/**
	 * Sets up the empty, hidden bar for the chooser screen; the layout itself uses the application
	 * context, while the buttons added later use the activity.
	 */
	public CreateMenu(ChooseActivity activity,String pkg,int width, int height) {
		super();
		this.chooseactivity = activity;
		this.pkg=pkg;
		this.width = width;
		this.height = height;
		menu_layout = new LinearLayout(activity.getApplicationContext());
		layoutparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		menu_layout.setLayoutParams(layoutparams);
		menu_layout.setGravity(Gravity.BOTTOM);
		menu_layout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Starts hidden, so the first menu-key press or create_menu call shows it.
		menu_layout.setVisibility(View.GONE);
		
	}
	
	/**
	 * Same setup as the chooser constructor but stores the main activity, so add_mainMenu is the
	 * builder that must follow.
	 */
	public CreateMenu(MainActivity activity,String pkg,int width, int height) {
		super();
		this.mainactivity = activity;
		this.pkg=pkg;
		this.width = width;
		this.height = height;
		menu_layout = new LinearLayout(activity.getApplicationContext());
		layoutparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		menu_layout.setLayoutParams(layoutparams);
		menu_layout.setGravity(Gravity.BOTTOM);
		menu_layout.setOrientation(LinearLayout.HORIZONTAL);
		
		menu_layout.setVisibility(View.GONE);
		
	}

	/**
	 * Builds the chooser bar: each icon is decoded, scaled to 70x70 base units, and placed in a
	 * button of 120x80 base units, in the order pintu, pingfen, moreapp, sound.
	 */
	public void add_chooseMenu(){
		
		 pintu=ReadBitMap(chooseactivity,R.drawable.pintu);
		 pintu=Bitmap.createScaledBitmap(pintu, getValues_x(70), getValues_y(70), true);
		 
		 pingfen=ReadBitMap(chooseactivity,R.drawable.pinlun);
		 pingfen=Bitmap.createScaledBitmap(pingfen, getValues_x(70), getValues_y(70), true);
		 
		 moreapp=ReadBitMap(chooseactivity,R.drawable.moreapp);
		 moreapp=Bitmap.createScaledBitmap(moreapp, getValues_x(70), getValues_y(70), true);
		 
		 sound=ReadBitMap(chooseactivity,R.drawable.sound);
		 sound=Bitmap.createScaledBitmap(sound, getValues_x(70), getValues_y(70), true);
		 sound_p=ReadBitMap(chooseactivity,R.drawable.sound_p);
		 sound_p=Bitmap.createScaledBitmap(sound_p, getValues_x(70), getValues_y(70), true);
		
		 backgroundbg=ReadBitMap(chooseactivity,R.drawable.downline);
		 // The background strip spans the full screen width but is only 100 base units tall; with
		 // height 1280 that is 100/800*1280 = 160 pixels.
		 backgroundbg=Bitmap.createScaledBitmap(backgroundbg, width, getValues_y(100), true);
		
		 
		 
		 BitmapDrawable bg = new BitmapDrawable(backgroundbg);
		    // Alpha 100 out of 255 makes the background strip partly transparent.
		    bg.setAlpha(100);
		bt_pintu=new ImageButton(chooseactivity);
		bt_sound=new ImageButton(chooseactivity);
		bt_pingfen=new ImageButton(chooseactivity);
		bt_moreapp=new ImageButton(chooseactivity);
		
		bt_pintu.setImageBitmap(pintu);
		bt_pintu.setBackgroundColor((Color.BLACK));
		bt_pintu.setOnClickListener(new Monitor_choose());
		// The icon follows the current music state so that the first toggle in the listener swaps
		// to the correct image.
		if(GameData.Music_Playing){
		bt_sound.setImageBitmap(sound);
		}else{
		bt_sound.setImageBitmap(sound_p);	
		}
		
		bt_sound.setBackgroundColor((Color.BLACK));
		bt_sound.setOnClickListener(new Monitor_choose());
		bt_pingfen.setImageBitmap(pingfen);
		bt_pingfen.setBackgroundColor((Color.BLACK));
		bt_pingfen.setOnClickListener(new Monitor_choose());
		bt_moreapp.setImageBitmap(moreapp);
		bt_moreapp.setBackgroundColor((Color.BLACK));
		bt_moreapp.setOnClickListener(new Monitor_choose());
		
		menu_layout.setBackgroundDrawable(bg);	
		// Clearing first lets a builder run again without stacking duplicate buttons.
		menu_layout.removeAllViews();
		menu_layout.addView(bt_pintu);
		menu_layout.addView(bt_pingfen);
		menu_layout.addView(bt_moreapp);
		menu_layout.addView(bt_sound);
		
		// Buttons only receive LinearLayout params once addView has run, so sizes are set after
		// the buttons are added; the cast holds because the parent is a LinearLayout.
		LinearLayout.LayoutParams rl_pintu=(LinearLayout.LayoutParams) bt_pintu.getLayoutParams();
		rl_pintu.width=getValues_x(120);
		rl_pintu.height=getValues_y(80);
		bt_pintu.setLayoutParams(rl_pintu);
		
		LinearLayout.LayoutParams rl_pingfen=(LinearLayout.LayoutParams) bt_pingfen.getLayoutParams();
		rl_pingfen.width=getValues_x(120);
		rl_pingfen.height=getValues_y(80);
		bt_pingfen.setLayoutParams(rl_pingfen);
		
		LinearLayout.LayoutParams rl_moreapp=(LinearLayout.LayoutParams) bt_moreapp.getLayoutParams();
		rl_moreapp.width=getValues_x(120);
		rl_moreapp.height=getValues_y(80);
		bt_moreapp.setLayoutParams(rl_moreapp);
		
		LinearLayout.LayoutParams rl_sound=(LinearLayout.LayoutParams) bt_sound.getLayoutParams();
		rl_sound.width=getValues_x(120);
		rl_sound.height=getValues_y(80);
		bt_sound.setLayoutParams(rl_sound);
		
		
	}

	/**
	 * Builds the main bar the same way as add_chooseMenu, except that the first button is xiangce,
	 * which opens the chooser screen instead of finishing it.
	 */
	public void add_mainMenu(){
		
		 xiangce=ReadBitMap(mainactivity,R.drawable.xiangce);
		 xiangce=Bitmap.createScaledBitmap(xiangce, getValues_x(70), getValues_y(70), true);
		 
		 pingfen=ReadBitMap(mainactivity,R.drawable.pinlun);
		 pingfen=Bitmap.createScaledBitmap(pingfen, getValues_x(70), getValues_y(70), true);
		 
		 moreapp=ReadBitMap(mainactivity,R.drawable.moreapp);
		 moreapp=Bitmap.createScaledBitmap(moreapp, getValues_x(70), getValues_y(70), true);
		 
		 sound=ReadBitMap(mainactivity,R.drawable.sound);
		 sound=Bitmap.createScaledBitmap(sound, getValues_x(70), getValues_y(70), true);
		 sound_p=ReadBitMap(mainactivity,R.drawable.sound_p);
		 sound_p=Bitmap.createScaledBitmap(sound_p, getValues_x(70), getValues_y(70), true);
		
		 backgroundbg=ReadBitMap(mainactivity,R.drawable.downline);
		 backgroundbg=Bitmap.createScaledBitmap(backgroundbg, width, getValues_y(100), true);
		
		 
		 
		 BitmapDrawable bg = new BitmapDrawable(backgroundbg);
		    bg.setAlpha(100);

		bt_sound=new ImageButton(mainactivity);
		bt_xiangce=new ImageButton(mainactivity);
		bt_pingfen=new ImageButton(mainactivity);
		bt_moreapp=new ImageButton(mainactivity);
		
		if(GameData.Music_Playing){
			bt_sound.setImageBitmap(sound);
			}else{
			bt_sound.setImageBitmap(sound_p);	
			}
		bt_sound.setBackgroundColor((Color.BLACK));
		bt_sound.setOnClickListener(new Monitor_choose());
		bt_xiangce.setImageBitmap(xiangce);
		bt_xiangce.setBackgroundColor((Color.BLACK));
		bt_xiangce.setOnClickListener(new Monitor_choose());
		bt_pingfen.setImageBitmap(pingfen);
		bt_pingfen.setBackgroundColor((Color.BLACK));
		bt_pingfen.setOnClickListener(new Monitor_choose());
		bt_moreapp.setImageBitmap(moreapp);
		bt_moreapp.setBackgroundColor((Color.BLACK));
		bt_moreapp.setOnClickListener(new Monitor_choose());
		
		
		menu_layout.setBackgroundDrawable(bg);
		menu_layout.removeAllViews();
		menu_layout.addView(bt_xiangce);
		menu_layout.addView(bt_pingfen);
		menu_layout.addView(bt_moreapp);
		menu_layout.addView(bt_sound);
	
		
		LinearLayout.LayoutParams rl_xiangce=(LinearLayout.LayoutParams) bt_xiangce.getLayoutParams();
		rl_xiangce.width=getValues_x(120);
		rl_xiangce.height=getValues_y(80);
		bt_xiangce.setLayoutParams(rl_xiangce);
		
		LinearLayout.LayoutParams rl_pingfen=(LinearLayout.LayoutParams) bt_pingfen.getLayoutParams();
		rl_pingfen.width=getValues_x(120);
		rl_pingfen.height=getValues_y(80);
		bt_pingfen.setLayoutParams(rl_pingfen);
		
		LinearLayout.LayoutParams rl_moreapp=(LinearLayout.LayoutParams) bt_moreapp.getLayoutParams();
		rl_moreapp.width=getValues_x(120);
		rl_moreapp.height=getValues_y(80);
		bt_moreapp.setLayoutParams(rl_moreapp);
		
		LinearLayout.LayoutParams rl_sound=(LinearLayout.LayoutParams) bt_sound.getLayoutParams();
		rl_sound.width=getValues_x(120);
		rl_sound.height=getValues_y(80);
		bt_sound.setLayoutParams(rl_sound);
		
		
	}
	
	private void show_menu() {
		menu_layout.setVisibility(View.VISIBLE);
	}

	private void hide_menu() {

		menu_layout.setVisibility(View.GONE);
		
	}

	
	/**
	 * One listener class serves every button and identifies the button by reference, so it only
	 * matches the button fields set by the last add_* call.
	 */
	private class Monitor_choose implements View.OnClickListener{
		/**
		 * Reused across clicks; each branch assigns them before use.
		 */
		Uri uri=null;
		  Intent intent=null;
		@Override
		public void onClick(View v) {
			

			if(v==bt_pintu){
				// In the chooser bar this button finishes the chooser activity.
				if(chooseactivity!=null){
				chooseactivity.finish();
				}
			}else if(v==bt_xiangce){	
			
				if(mainactivity!= null){
					// Starts the chooser screen from the main screen.
					intent = new Intent(mainactivity, ChooseActivity.class);
					mainactivity.startActivity(intent);
		         }
		
				
			}else if(v==bt_sound){
			// The flag is global, so flipping it here is picked up by the other screen's bar the
			// next time that bar is built.
			GameData.Music_Playing=!GameData.Music_Playing;		
			if(!GameData.Music_Playing){
				bt_sound.setImageBitmap(sound_p);	
			// The comparison of GameData.current_face with 312 chooses which activity supplies the
			// Toast context and string resource.
			if(312==GameData.current_face){
				Toast.makeText(mainactivity,  mainactivity.getResources().getString(R.string.sound_close), Toast.LENGTH_LONG).show();
			}else{		
				 Toast.makeText(chooseactivity, chooseactivity.getResources().getString(R.string.sound_close), Toast.LENGTH_LONG).show();	
			}
			}else{
				bt_sound.setImageBitmap(sound);	
				if(312==GameData.current_face){
					Toast.makeText(mainactivity,  mainactivity.getResources().getString(R.string.sound_open), Toast.LENGTH_LONG).show();
				}else{	
			Toast.makeText(chooseactivity, chooseactivity.getResources().getString(R.string.sound_open), Toast.LENGTH_LONG).show();	
			}
			}
			}else if(v==bt_pingfen){	
				
				// The rating button opens a store developer page built from pkg, through whichever
				// activity owns the bar.
				uri = Uri.parse("https://play.google.com/store/apps/developer?id="+pkg);
				if(mainactivity!= null){
				    intent = new Intent(Intent.ACTION_VIEW, uri);
				    mainactivity.startActivity(intent);
				   
				}else{
					intent = new Intent(Intent.ACTION_VIEW, uri);
				    chooseactivity.startActivity(intent); 
				    
				}
			}else if(v==bt_moreapp){
				uri = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper");
				if(mainactivity!= null){
				    intent = new Intent(Intent.ACTION_VIEW, uri);
				    mainactivity.startActivity(intent);
				}else{
					intent = new Intent(Intent.ACTION_VIEW, uri);
				    chooseactivity.startActivity(intent);	
				 }
				
				// Records in shared game data that the more-apps link was followed.
				GameData.moreapp_link="more";
			}
			
			
			// Every click, including the sound toggle, closes the bar if it is open.
			if(menu_layout.getVisibility()== View.VISIBLE){
				menu_layout.setVisibility(View.GONE);
			}
			
		}
		
	}
	

	/**
	 * Toggles the bar for callers that do not go through key events.
	 */
	public void create_menu() {
		if(menu_layout.getVisibility()== View.GONE){
			show_menu();
		}else {
			hide_menu();
		}
		
	}
	
	//菜单事件方法，因为view中不包含NenuItem事件，所以有Activity转发获得menu菜单键按下事件
	public boolean dispatchKeyEvent(KeyEvent event,boolean dispatched) {
		int action = event.getAction();// 获得Action
		int keycode = event.getKeyCode();// 获得按键码
		// Starts from the caller's own result, so keys this method ignores keep the activity's
		// decision.
		boolean handled=dispatched;

		if (keycode == KeyEvent.KEYCODE_MENU) {// 判断是否为KEYCODE_MENU,如果是
			// 进行逻辑判断
			if (action == KeyEvent.ACTION_DOWN) {
				if(menu_layout.getVisibility()== View.VISIBLE){
					hide_menu();
				}else{
					show_menu();
				}
				handled = true;
			}
			
		}else if(keycode ==KeyEvent.KEYCODE_BACK){ 
			if(menu_layout.getVisibility()== View.VISIBLE){
				hide_menu();
				handled = true;
			}
		}

		return handled;
	}
	
	/**
	 * Scales a value from a 480-wide base to the screen width, truncating the result; on a
	 * 720-wide screen, 70 becomes (int)(70/480*720) = 105 and 120 becomes 180.
	 */
	public int getValues_x(int value_x){
		int values=(int)(value_x/480.0f*width);
		return values;
	}
	
	/**
	 * Same scaling against an 800-high base; on a 1280-high screen, 80 becomes 128.
	 */
	public int getValues_y(int value_y){
		int values=(int)(value_y/800.0f*height);
		return values;
	}
	
	/**
	 * Decodes a resource as RGB_565, which uses two bytes per pixel and has no alpha, to reduce
	 * icon memory; the stream is closed after decoding, and a failure to close is only logged.
	 */
	private Bitmap ReadBitMap(Context context, int resId) {
		Options opt = new Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	

}
