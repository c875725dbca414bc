/*
 * Shows the emotion packs of one category in a grid. onCreate reads the category id and title from
 * the launching intent, then calls loadData, which runs GetEmotionList2Task and reports to
 * getEmotionListListener. A result with state 0 and error code 0 goes to loadSuccess, which binds
 * the list to the grid through EmotionGridAdapter and swaps the hint layer for the scroll view.
 * Tapping a cell opens EmotionDetailActivity with that pack. networkIsOk is shared by loadData,
 * the listener and networkStateReceiver; the receiver is registered only between onResume and
 * onPause and reloads when connectivity returns.
 */
package com.talvitia.ycy.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitia.ycy.DataResult;
import com.talvitia.ycy.Global;
import com.talvitia.ycy.R;
import com.talvitia.ycy.controls.CacheableGifImageView;
import com.talvitia.ycy.controls.CacheableImageView;
import com.talvitia.ycy.controls.DialogBox;
import com.talvitia.ycy.controls.ExTextView;
import com.talvitia.ycy.controls.HintLayerView;
import com.talvitia.ycy.domain.EmotionPack;
import com.talvitia.ycy.tasks.GetEmotionList2Task;
import com.talvitia.ycy.tasks.TaskListener;

import java.util.List;

public class EmotionList2Activity extends Activity {	
	private HintLayerView hintLayer;
	private ScrollView scrollView;
	private GridView emotionGrid;
	
	/**
	 * Set only by loadSuccess. The grid click handler indexes it by position, which lines up with
	 * the cells because the adapter wraps this same list.
	 */
	private List<EmotionPack> emotions;
	/**
	 * Kept so that every reload path (hint-layer refresh, dialog button, network receiver) fetches
	 * the same category that onCreate read.
	 */
	private int cateId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emotion_list2);
		
        View backView = findViewById(R.id.backView);
        backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
        TextView titleText = (TextView)findViewById(R.id.titleText);

        hintLayer = (HintLayerView)findViewById(R.id.hintLayer);
		hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {
			@Override
			public void onRefresh() {
				loadData(cateId);
			}
		});
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		// Stays hidden until a load succeeds; until then the hint layer fills the screen.
		scrollView.setVisibility(View.GONE);
		
		emotionGrid = (GridView)findViewById(R.id.emotionGrid);
		emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				EmotionPack pack = emotions.get(position);
				Intent intn = new Intent();
				intn.setClass(EmotionList2Activity.this, EmotionDetailActivity.class);
				intn.putExtra("pack", pack);
				startActivity(intn);				
			}
		});
		
		
		// getExtras() must not be null, so the launcher has to pass extras; a missing "cateId"
		// reads as 0 through Bundle.getInt.
		cateId = getIntent().getExtras().getInt("cateId");
		String name = getIntent().getExtras().getString("name");
		titleText.setText(name);
	
		loadData(cateId);
	}

	private boolean networkIsOk ;
	private int taskCount;
    
	private void loadData(int cateId) {
		// Network state at each load, so a change missed while paused still counts.
		networkIsOk = Global.getInstance().networkIsOK();
		// Each load starts exactly one task, and doComplete decrements this once when it finishes.
		taskCount = 1;
		GetEmotionList2Task task = new GetEmotionList2Task();
		task.setTaskListener(getEmotionListListener);
		task.execute(cateId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("com.talvitia.ycy.broadcast.networkChanged");
		// Paired with unregisterReceiver in onPause, so network broadcasts reach this screen only
		// while it is in the foreground.
		registerReceiver(networkStateReceiver, intentFilter);  
	}
	@Override
	public void onPause() {
		unregisterReceiver(networkStateReceiver);
		super.onPause();
	}
	@Override
    public void onDestroy() {

		super.onDestroy();
    }
    
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {			
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to an offline-to-online change relative to the last load. Setting the
			// flag afterwards stops later broadcasts that arrive while still online from starting
			// more loads.
			if(!networkIsOk && Global.getInstance().networkIsOK()){				
				Toast.makeText(EmotionList2Activity.this, "发现可用网络，努力加载中...", Toast.LENGTH_SHORT).show();
				loadData(cateId);
				networkIsOk = true;
			}
		}
	};

    private TaskListener getEmotionListListener = new TaskListener(this){
		@Override 
		protected void doComplete(DataResult result) {
			taskCount--;
			
			// loadSuccess needs both state 0 and error code 0. State 0 with a non-zero code shows
			// only the server's message. Any other state shows either the no-network hint or a
			// generic toast.
			if(result.state==0){
				if(result.getErrCode()==0){
					loadSuccess(result);
				}else{
					Toast.makeText(EmotionList2Activity.this, result.getErrMsg(), Toast.LENGTH_SHORT).show();
				}
				
				// A response can still arrive when the network was down at load time. In that case
				// a two-button dialog opens, and only the second button (index 1) reloads.
				if(!networkIsOk){
					DialogBox.show(EmotionList2Activity.this, "断网了，请检查网络或刷新。", new String[]{"知道了","刷新"}, new DialogBox.OnClickListener() {
						@Override
						public void onClick(View v, int buttonIndex) {
							if(buttonIndex==1){
								loadData(cateId);
							}
						}
					});
				}
			}else{
				// The no-network hint keeps the screen blank, and its refresh action calls
				// loadData again through the listener set in onCreate.
				if(!networkIsOk){
					hintLayer.setNoNetwork();
				}else{
					Toast.makeText(EmotionList2Activity.this, "访问异常，请重试", Toast.LENGTH_SHORT).show();
				}			
			}
		}
    };
    
	private void loadSuccess(DataResult result) {
		// Unchecked cast, so result.data must be a List of EmotionPack for this task.
		emotions = (List<EmotionPack>)result.data;
		EmotionGridAdapter adapter = new EmotionGridAdapter(this, emotions);
		emotionGrid.setAdapter(adapter );
		scrollView.setVisibility(View.VISIBLE);
		hintLayer.setVisibility(View.GONE);
	}
	
	
	private class EmotionGridAdapter extends BaseAdapter{

		private List<EmotionPack> itemList;
		private Context mContext;
		private LayoutInflater mInflater;
			
			
		public EmotionGridAdapter(Context context,List<EmotionPack> items) {
			super();
			itemList = items;
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
	      
		
		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, which matches the index-based lookup in the click handler.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;

			// Inflates and looks up the child views only for a new cell. Recycled cells reuse the
			// ItemHolder stored in their tag.
			if(convertView == null){
	
				convertView = mInflater.inflate(R.layout.view_emotion_item, null);
				
				holder = new ItemHolder();
				
				holder.imageView = (CacheableImageView)convertView.findViewById(R.id.image);
				holder.gifImageView = (CacheableGifImageView)convertView.findViewById(R.id.gifImage);
		        
				holder.textView = (ExTextView)convertView.findViewById(R.id.text);
				
				convertView.setTag(holder);
				
			}else{
			
				holder = (ItemHolder)convertView.getTag();
			}

			EmotionPack pack = (EmotionPack)getItem(position);
			// GIF packs still load their cover into the static image view, from the GIF thumbnail
			// URL. Because the GIF view is hidden on every bind, each cell shows a still cover.
			if(pack.isGif()){
				holder.imageView.setImageUrl(Global.getInstance().getGifThumbUrl(pack.getCover()));
			}else{
				holder.imageView.setImageUrl(Global.getInstance().getImageUrl(pack.getCover()));
			}

			holder.imageView.setVisibility(View.VISIBLE);
			holder.gifImageView.setVisibility(View.GONE);
					
			holder.textView.setText(pack.getName());
						
		    return convertView;
		}

	}
	
	
	private class ItemHolder{
		private CacheableImageView imageView;
		private CacheableGifImageView gifImageView;
		private ExTextView textView;
	}	
	
	
}
