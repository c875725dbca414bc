/*
 * Builds the emotion home screen from one GetEmotionsTask result: a banner carousel, six fixed
 * featured slots and one row per category. The listener passes an EmotionsVO to loadSuccess, which
 * fills the banner and slots, rebuilds the category rows and swaps the hint layer for the scroll
 * view. Banner taps are routed by target string to a detail, game or browser activity; slot and
 * category taps open EmotionDetailActivity with the pack. networkIsOk is set at each load and read
 * by the listener and by a receiver that, while the screen is resumed, reloads once connectivity
 * returns.
 */
package com.talvitia.ycy.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.talvitia.ycy.DataResult;
import com.talvitia.ycy.Global;
import com.talvitia.ycy.R;
import com.talvitia.ycy.controls.BannerView;
import com.talvitia.ycy.controls.CateEmotionsItemView;
import com.talvitia.ycy.controls.DialogBox;
import com.talvitia.ycy.controls.EmotionItemView;
import com.talvitia.ycy.controls.HintLayerView;
import com.talvitia.ycy.controls.OnClickListener2;
import com.talvitia.ycy.domain.Banner;
import com.talvitia.ycy.domain.EmotionPack;
import com.talvitia.ycy.tasks.GetEmotionsTask;
import com.talvitia.ycy.tasks.TaskListener;
import com.talvitia.ycy.vo.EmotionsVO;

import java.util.ArrayList;

public class EmotionListActivity extends Activity {	
	private HintLayerView hintLayer;
	private ScrollView scrollView;
	private BannerView bannerView;
	/**
	 * Exactly six slots, bound to layout ids in onCreate and released one by one in onDestroy.
	 */
	private EmotionItemView[] emotionItems;
	private LinearLayout catesLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emotion_list);
        View backView = findViewById(R.id.backView);
        backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

        hintLayer = (HintLayerView)findViewById(R.id.hintLayer);
		hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		scrollView.setVisibility(View.GONE);
		bannerView = (BannerView)findViewById(R.id.bannerView);
		emotionItems = new EmotionItemView[6];
		emotionItems[0] = (EmotionItemView)findViewById(R.id.emotionItem1);
		emotionItems[1] = (EmotionItemView)findViewById(R.id.emotionItem2);
		emotionItems[2] = (EmotionItemView)findViewById(R.id.emotionItem3);
		emotionItems[3] = (EmotionItemView)findViewById(R.id.emotionItem4);
		emotionItems[4] = (EmotionItemView)findViewById(R.id.emotionItem5);
		emotionItems[5] = (EmotionItemView)findViewById(R.id.emotionItem6);
		catesLayout = (LinearLayout)findViewById(R.id.catesLayout);
		
		loadData();
	}

	private boolean networkIsOk ;
	private int taskCount;
    
	private void loadData() {
		// Network state at each load, so a change missed while paused still counts. The receiver
		// reloads once connectivity returns.
		networkIsOk = Global.getInstance().networkIsOK();
		taskCount = 1;
		GetEmotionsTask task = new GetEmotionsTask();
		task.setTaskListener(getEmotionsListener);
		task.execute();	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("com.talvitia.ycy.broadcast.networkChanged");
		registerReceiver(networkStateReceiver, intentFilter);  
	}
	@Override
	public void onPause() {
		unregisterReceiver(networkStateReceiver);
		super.onPause();
	}
	@Override
    public void onDestroy() {
		// The banner and every slot are released through destroy() before the superclass teardown.
		if(bannerView!=null){
			bannerView.destroy();
		}
		if(emotionItems!=null){
			for(int i=0;i<emotionItems.length;i++){
				emotionItems[i].destroy();
			}
		}
		super.onDestroy();
    }
    
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {			
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires only on an offline-to-online change relative to the last load. Marking the
			// network as ok afterwards keeps repeated broadcasts from stacking reloads.
			if(!networkIsOk && Global.getInstance().networkIsOK()){				
				Toast.makeText(EmotionListActivity.this, "发现可用网络，努力加载中...", Toast.LENGTH_SHORT).show();
				loadData();
				networkIsOk = true;
			}
		}
	};

    private TaskListener getEmotionsListener = new TaskListener(this){
		@Override 
		protected void doComplete(DataResult result) {
			taskCount--;
			
			// loadSuccess needs both state 0 and error code 0. A non-zero code shows the server
			// message; a failed state shows the no-network hint if the load started offline,
			// otherwise a generic toast.
			if(result.state==0){
				if(result.getErrCode()==0){
					loadSuccess(result);
				}else{
					Toast.makeText(EmotionListActivity.this, result.getErrMsg(), Toast.LENGTH_SHORT).show();
				}
				
				// Even with a response, a load started offline gets a dialog whose second button
				// (index 1) reloads.
				if(!networkIsOk){
					DialogBox.show(EmotionListActivity.this, "断网了，请检查网络或刷新。", new String[]{"知道了","刷新"}, new DialogBox.OnClickListener() {
						@Override
						public void onClick(View v, int buttonIndex) {
							if(buttonIndex==1){
								loadData();
							}
						}
					});
				}
			}else{
				if(!networkIsOk){
					hintLayer.setNoNetwork();
				}else{
					Toast.makeText(EmotionListActivity.this, "访问异常，请重试", Toast.LENGTH_SHORT).show();
				}			
			}
		}
    };
    
	private void loadSuccess(DataResult result) {
		EmotionsVO vo = (EmotionsVO)result.data;
		ArrayList<BannerView.BannerItem> itemList = new ArrayList<BannerView.BannerItem>();
		// Each Banner becomes a BannerItem keyed by its id and carries itself as the tag, which
		// the click handler casts back.
		for(Banner b : vo.getBanners()){
			itemList.add(new BannerView.BannerItem(b.getId(),b));
		}
		bannerView.setBannerItems(itemList,Global.getInstance().getWindowWidth());
		bannerView.setOnItemClickListener(new BannerView.OnItemClickListener() {
			@Override
			public void OnItemClick(BannerView.BannerItem item,int position) {
				Banner ban = (Banner)item.getTag();
				// Targets are compared as "literal".equals(...), so a null or unknown target does
				// nothing. The "game" target ignores the banner's data, while the others pass it
				// as the id or url extra.
				if("emotion".equals(ban.getTarget())){
					Intent intn = new Intent();
					intn.setClass(EmotionListActivity.this, EmotionDetailActivity.class);
					intn.putExtra("emotionid", ban.getData());
					startActivity(intn);					
				}else if("handdrawn".equals(ban.getTarget())){
					Intent intn = new Intent();
					intn.setClass(EmotionListActivity.this, HanddrawnDetailActivity.class);
					intn.putExtra("handdrawnid", ban.getData());
					startActivity(intn);
				}else if("customization".equals(ban.getTarget())){
					Intent intn = new Intent();
					intn.setClass(EmotionListActivity.this, CustomizationDetailActivity.class);
					intn.putExtra("customizationid", ban.getData());
					startActivity(intn);					
				}else if("game".equals(ban.getTarget())){
					Intent intn = new Intent();
					intn.setClass(EmotionListActivity.this, GameActivity.class);
					startActivity(intn);					
				}else if("url".equals(ban.getTarget())){
					Intent intn = new Intent();
					intn.setClass(EmotionListActivity.this, BrowserActivity.class);
					intn.putExtra("url",ban.getData());
					startActivity(intn);					
				}
			}
		});

		// Only the first six emotions fill slots and the rest are ignored. With fewer than six,
		// e.g. four, slots 5 and 6 keep whatever they showed before.
		for(int i=0;i<vo.getEmotions().size();i++){
			if(i<emotionItems.length){
				emotionItems[i].setEmotion(vo.getEmotions().get(i));
				emotionItems[i].setOnClickListener(emotionItemClickListener);
				
			}
		}
		
		// A reload replaces the category rows of the load before.
		catesLayout.removeAllViews();
		for(EmotionsVO.CateEmotions ce : vo.getCateEmotionsList()){
			// Empty categories get neither a row nor a separator.
			if(ce.getEmotions().size()>0){
				CateEmotionsItemView itemView = new CateEmotionsItemView(this);
				itemView.setOnClickListener2(emotionClickListener);
				itemView.setCateEmotions(ce.getName(),ce.getCateId(),ce.getEmotions());
				catesLayout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// After each row comes an opaque light-grey separator whose height is the
				// px_margin20 dimension, truncated to whole pixels by the int cast.
				float height = getResources().getDimension(R.dimen.px_margin20);
				View view = new View(this);
				view.setBackgroundColor(Color.argb(0xff, 0xe9, 0xe9, 0xe9));
				catesLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)height));
			}
		}
		scrollView.setVisibility(View.VISIBLE);
		hintLayer.setVisibility(View.GONE);
	}

	/**
	 * Reads the pack back from the clicked slot, so it only works on slots that setEmotion has
	 * filled; the listener is attached in the same step.
	 */
	private View.OnClickListener emotionItemClickListener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EmotionItemView view = (EmotionItemView)v;
			EmotionPack pack = view.getEmotion();
			Intent intn = new Intent();
			intn.setClass(EmotionListActivity.this, EmotionDetailActivity.class);
			intn.putExtra("pack", pack); 
			startActivity(intn);
		}
	};
	

	/**
	 * Category rows report the tapped pack together with the view, so no lookup is needed here.
	 */
	private OnClickListener2<EmotionPack> emotionClickListener =  new OnClickListener2<EmotionPack>(){
		@Override
		public void onClick(View v, EmotionPack pack) {
			Intent intn = new Intent();
			intn.setClass(EmotionListActivity.this, EmotionDetailActivity.class);
			intn.putExtra("pack", pack); 
			startActivity(intn);
		}
	};

}
