/*
 * Shows the result screen between game rounds, picking lose or win content from the static
 * GameActivity.game_state (true means lose). It reads the message, goal score and rank_count from
 * the launching intent, and it reads and writes counters in the private "GameScore" preferences.
 * Views fade in one at a time on a timer, while a second timer keeps shaking one button. The
 * buttons either finish back to GameActivity by setting its static game_out or restart flag, open
 * ShopActivity, or share. The share button can instead open a popup that spends an archive item to
 * store the new goal.
 */
package lqs.kaisi.gfddx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dydcp.c.kaisi.Ma;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(5)
@SuppressLint("NewApi")
public class Next extends Activity implements View.OnClickListener {
	/**
	 * Holds only the repeating shake timer from goalscore_shake; btn_show uses its own local
	 * timer, so onDestroy cancels just this one.
	 */
	private Timer timer;
	private TextView text_m;
	private TextView text_goalScore;
	private TextView next_notice_text;
	private Button game_share;
	private Button btn_menu;
	private Button btn_next;
	private Animation transparent01;
	private Animation transparent02;
	private Animation transparent03;
	private Animation transparent04;
	private Animation transparent05;
	private Animation transparent06;
	private Animation shake01;
	private SharedPreferences gamePreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Null when the "adshow" preference is unset; null makes the share button always share, lets
	 * "next" continue for free and skips adshow.
	 */
	private String showAd;
	/**
	 * Worked example: 0, then share() makes it 1, then onResume grants one rank_count and makes it
	 * 2; another share makes it 3, which onResume ignores.
	 */
	private int share_succeed_count = 0;
	private int goalScore;
	private int rank_count;
	/**
	 * Static; game_archives refreshes it from preferences each time it runs.
	 */
	static int game_data_count;
	/**
	 * Highest archived goal, defaulting to 1000; while it is at least goalScore, the share button
	 * shares instead of offering the archive popup.
	 */
	private int game_data_goalScore;
	/**
	 * game_win_text picks one of these tips at random on each call, index 0 to length-1.
	 */
	private String[] notice_win_text = {"游戏中斜线也可以移动消除，你会吗？",
			"哎哟，看来还不错哦","下一关目标分数比较高哦，准备好充足的道具可更轻松的过关","不想重头开始？使用存档工具，保存数据，下次游戏直接挑战最高分数",
	        "在游戏商店里获取足够的道具可以更轻松的过关哦"};
	private String[] notice_lose_text = {"失败乃兵家常事，准备充足道具再战","游戏中斜线也可以移动消除哦，你会吗？",
		 "点击“吐槽”分享游戏分数，可以获得一个过关锦囊呢","不想重头开始？使用存档工具，保存数据，下次游戏直接挑战最高分数",
		 "在游戏商店里获取足够的道具可以更轻松的过关哦"};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitleBar();
		setContentView(R.layout.next);
		gamePreferences = getSharedPreferences("GameScore",Activity.MODE_PRIVATE);
		editor = gamePreferences.edit();

		showAd = gamePreferences.getString("adshow", null);
		game_data_goalScore = gamePreferences.getInt("game_data_goalScore", 1000);
		text_m = (TextView)findViewById(R.id.text_m);
		text_goalScore = (TextView)findViewById(R.id.text_goalScore);
		next_notice_text = (TextView)findViewById(R.id.next_notice_text);
		btn_menu = (Button)findViewById(R.id.menu_imgbtn);
		btn_next = (Button)findViewById(R.id.next_imgbtn);
		game_share=(Button)findViewById(R.id.game_share);
		btn_menu.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		game_share.setOnClickListener(this);
		
		shake01 = AnimationUtils.loadAnimation(this, R.anim.shake);
		transparent01 =  AnimationUtils.loadAnimation(this, R.anim.fade);
		transparent02 =  AnimationUtils.loadAnimation(this, R.anim.fade);
		transparent03 =  AnimationUtils.loadAnimation(this, R.anim.fade);
		transparent04 =  AnimationUtils.loadAnimation(this, R.anim.fade);
		transparent05 =  AnimationUtils.loadAnimation(this, R.anim.fade);
		transparent06 =  AnimationUtils.loadAnimation(this, R.anim.fade);
		
		// Started before the texts are filled in below; the first view is only revealed on the
		// second tick, about 500 ms later.
		btn_show();
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Assumes extras are present; the launcher must pass msg, goalScore and rank_count or this
		// line throws.
		String msg = bundle.getString("msg");
		goalScore = bundle.getInt("goalScore");
		rank_count = bundle.getInt("rank_count");
		text_m.setText(msg);
		
		// The share label changes only when sharing is the button's action; otherwise the layout's
		// own text stays.
		if (GameActivity.game_state) {
			
			game_lose_text();
			
			if (showAd == null||game_data_goalScore>=goalScore) {
				game_share.setText("吐槽");
			}
		}else if (!GameActivity.game_state) {
			
			game_win_text();
			
			if (showAd == null||game_data_goalScore>=goalScore) {
				game_share.setText("晒晒");
			}
			
		}
	}
	public void btn_show(){
		final Timer timer = new Timer();
		  TimerTask fadeInTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							// Tick 1 does nothing, and ticks 2 to 7 each reveal one view, so the
							// next button shows about 3 s in; then the timer stops and adshow runs
							// once.
							time_count++;
							if (time_count==2) {
								text_m.startAnimation(transparent01);
								text_m.setVisibility(View.VISIBLE);
							}else if (time_count==3) {
								text_goalScore.startAnimation(transparent02);
								text_goalScore.setVisibility(View.VISIBLE);
							}else if (time_count==4) {
								next_notice_text.startAnimation(transparent03);
								next_notice_text.setVisibility(View.VISIBLE);
							}else if (time_count==5) {
								btn_menu.startAnimation(transparent04);
								btn_menu.setVisibility(View.VISIBLE);
							}else if (time_count==6) {
								game_share.startAnimation(transparent05);
								game_share.setVisibility(View.VISIBLE);
							}else if (time_count==7) {
								btn_next.startAnimation(transparent06);
								btn_next.setVisibility(View.VISIBLE);
								timer.cancel();
								adshow();
							}
						}});}};timer.schedule(fadeInTask, 1, 500);}

	 /**
	  * Changed only inside runOnUiThread, so every tick increments it on the UI thread in order.
	  */
	 int time_count=0;
	 
	 public void game_lose_text(){
		 goalscore_shake();
		 next_notice_text.setText(notice_lose_text[(new Random()).nextInt(notice_lose_text.length)]);
		 // Shows the continue cost of 5 and the remaining count; relabeling next as the shop is
		 // only a hint, because onClick rereads the count from preferences.
		 text_goalScore.setText("很遗憾，你没有达到过关的目标分数，游戏即将结束。\n使用5个过关锦囊可继续本关。\n是否继续？" + "(剩余" + rank_count + "个)");
			text_goalScore.setTextSize(15);
			text_goalScore.setTextColor(Color.WHITE);
			btn_menu.setText("否");
			if (rank_count<5) {
				btn_next.setText("商店");
			}else {
				btn_next.setText("是");
			}
	 }
	 
	 public void game_win_text(){
		 goalscore_shake();
		 next_notice_text.setText(notice_win_text[(new Random()).nextInt(notice_win_text.length)]);
		 // Any "$" in the layout's text is replaced by the goal, e.g. goalScore 2000 puts "2000"
		 // where "$" was.
		 text_goalScore.setText("新目标 "+(text_goalScore.getText().toString().replace("$", String.valueOf(goalScore))));
	 }
	 
	/**
	 * Each tick checks game_state again, so the shared shake01 animation follows whichever screen
	 * the flag currently selects.
	 */
	public void goalscore_shake(){
	    // The first shake comes at 5 s and then one every 5 s. It shakes the next button on the
	    // lose screen (game_state true) and the share button on the win screen. Each resume of the
	    // lose screen calls this again, so the earlier timer is cancelled first.
	    if (timer != null) {
	    	timer.cancel();
	    }
	    timer = new Timer();
	    TimerTask shakeTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (GameActivity.game_state) {
							btn_next.startAnimation(shake01);
						
						}else if (!GameActivity.game_state) {
							game_share.startAnimation(shake01);
						}
						
					}});}};timer.schedule(shakeTask, 5000, 5000);}
	
	public void adshow(){
		// Runs only with showAd set and no "ad_remove" flag; it then calls showSp after 3000 ms
		// and advances the stored "count", e.g. from the default 1 to 2.
		String ad_remove = gamePreferences.getString("ad_remove", null);
		if (showAd != null&&ad_remove==null) {
			int count = gamePreferences.getInt("count", 1);
			if (count%1==0) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Ma.getInstance(Next.this.getApplicationContext()).showSp(Next.this.getApplicationContext());
					}
				}, 3000);
			}
			editor.putInt("count",count+=1);
			editor.commit();
		}
	}
	
	public void ad_change() {
    	
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_imgbtn:
			// Returns to GameActivity through its static game_out flag rather than a result
			// intent.
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			GameActivity.game_out=true;
			break;
		case R.id.game_share:
			// Share is offered when showAd is null or this goal or a higher one is already archived.
			// Otherwise the archive popup opens.
			if(showAd==null||game_data_goalScore>=goalScore){
			share();
			}else {
			game_archives_view();
			}
			break;
		
		case R.id.next_imgbtn:
			if (GameActivity.game_state) {
				if (showAd!=null) {
					// Rereads the stored count because the extra can be stale after a shop visit;
					// below 5 it opens the shop and keeps this screen open.
					rank_count = gamePreferences.getInt("rank_count",0);
					if (rank_count < 5) {
						Welcome.GameToast("锦囊不够哦，从商城获取吧~");
						startActivity(new Intent(Next.this, ShopActivity.class));
					}else {
						// Continuing costs 5: with 7 stored, 2 is committed before finishing and
						// setting restart.
						rank_count -= 5;
						editor.putInt("rank_count",rank_count).commit();
					
						finish();
						overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
						GameActivity.restart = true;
					}
				}else {
					finish();
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					GameActivity.restart = true;
				}
				
			}else if (!GameActivity.game_state) {
				
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				GameActivity.restart = true;
			}
			break;
		}
	}
	
	public void game_archives_view(){
		View root = getLayoutInflater().inflate(R.layout.game_archives_pop, null);
		   
		Display display=((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Full display width and 100 px tall, anchored at the bottom of next_view; the background
		// drawable lets outside touches dismiss it.
		final PopupWindow popup = new PopupWindow(root,display.getWidth(),100);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.showAtLocation((View) findViewById(R.id.next_view), Gravity.BOTTOM,0,0);
		
		TextView archives_text = (TextView)root.findViewById(R.id.archives_text);
		archives_text.setText("不想重头开始？使用存档工具，保存数据，下次游戏直接挑战新目标 "+goalScore+".");
		
		Button archives_btn = (Button)root.findViewById(R.id.archives_btn);
		archives_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The popup closes after the attempt whether or not archiving succeeded.
				game_archives();
				popup.dismiss();
			}
		});
		
		Animation transIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		root.startAnimation(transIn);
	}
	
	public void game_archives(){
		MobclickAgent.onEvent(this, "game_archives");
		game_data_count = gamePreferences.getInt("game_data_count",0);
		game_data_goalScore = gamePreferences.getInt("game_data_goalScore",1000);
		// Only a higher goal is archived: with 1000 stored and goalScore 2000, one item is spent
		// and 2000 stored; with goalScore 1000 it is refused and the button is relabeled.
		if(game_data_goalScore<goalScore){
			if(game_data_count>0){
				game_data_count -= 1;
    			editor.putInt("game_data_count",game_data_count).commit();
    			editor.putInt("game_data_goalScore",goalScore).commit();
    			Welcome.GameToast("游戏存档成功");
    			}else {
    				startActivity(new Intent(Next.this, ShopActivity.class));
    				Welcome.GameToast("道具不够用了，去商城兑换吧");
    			}
		}else {
			game_share.setText("分享");
			Welcome.GameToast("此分数已有存档，请勿重复操作！");
		}
	}
	public void share() {
		try {
			// Both branches count toward the one-time reward as soon as sharing starts, and any
			// exception is printed and dropped.
			ShareSample share = new ShareSample();
			if (GameActivity.game_state) {
				MobclickAgent.onEvent(this, "lose_share");
				share_succeed_count++;
				share.getShareList("分享标题", "唉，玩不下去了，目标分"+goalScore+"，我只得了"+GameView.gameScore+"分，不要鄙视俺... #高分对对碰# 重击下载→_→：http://download.example/app", this);
			}else {
				share_succeed_count++;
				share.getShareList("分享标题", "呀，玩过了"+GameView.gameScore+"分耶！下一关挑战"+goalScore+"分！ #高分对对碰# 重击下载→_→：http://download.example/app", this);
				MobclickAgent.onEvent(this, "win_share");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// the first share earns one reward, granted only once
		if (share_succeed_count==1) {
			rank_count += 1;
			editor.putInt("rank_count",rank_count).commit();
			share_succeed_count++;
		}
		// Reloads the stored count after any reward. On the lose screen it then redraws the texts
		// and restarts the shake timer.
		rank_count = gamePreferences.getInt("rank_count",0);
		if (GameActivity.game_state) {
			game_lose_text();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void hideTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Non-null here because onCreate calls goalscore_shake on both the win and lose paths.
		timer.cancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super bypasses the default Back handling, so this
			// screen is left through its buttons.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
