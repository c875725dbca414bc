/*
 * Shows the user's own contents in a pull-to-refresh list and lets them open one or, in selection
 * mode, tick several and delete them. initView wires the views and calls loadData, and
 * GetMyContentsListener then stores the returned list and builds a CustomAdapter over it.
 * changeMode switches between normal mode (0) and selection mode (1), shows the action bar and
 * creates a fresh checkedList. Item clicks, selectAll and getView all read and write that
 * checkedList, so selection only works after mode 1 has been entered. delete gathers the ticked
 * items into delMap and asks for confirmation, and DeleteContentListener drops those items from
 * the list when the server reports success.
 */
package com.talvitia.ycy.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvitia.utils.StringUtil;
import com.talvitia.ycy.DataResult;
import com.talvitia.ycy.Global;
import com.talvitia.ycy.R;
import com.talvitia.ycy.activity.UserContentDetailActivity;
import com.talvitia.ycy.controls.CacheableImageView;
import com.talvitia.ycy.controls.DialogBox;
import com.talvitia.ycy.controls.HintLayerView;
import com.talvitia.ycy.controls.MessageBox;
import com.talvitia.ycy.domain.UserContent;
import com.talvitia.ycy.tasks.DeleteContentsTask;
import com.talvitia.ycy.tasks.GetMyContentsTask;
import com.talvitia.ycy.tasks.TaskListener;

import java.util.HashMap;
import java.util.List;

/**
 * Relies on the inherited mode field, which this class reads as 0 for normal browsing and 1 for
 * selection.
 */
public class MyHanddrawnsFragment extends EditableFragment {
	private View rootView;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private HintLayerView hintLayer;

	private int page;
	private View contentLayout;
	
	private View actionLayout; //动作区域layout
	private TextView selectAllText; //全选
	private TextView deleteText; //删除
	/**
	 * Flips on each selectAll call and is reset to false whenever selection mode is entered.
	 */
	private boolean allchecked = false;
	
	/**
	 * Holds the list from the last successful load; the adapter wraps this same list, so removals
	 * here appear after notifyDataSetChanged.
	 */
	private List<UserContent> contentList;
	private CustomAdapter adapter;
	/**
	 * Maps each item to its checked flag; a missing key counts as unchecked.
	 */
	private HashMap<UserContent,Boolean> checkedList;
	
	/**
	 * Holds the items chosen for deletion, keyed by id, so two entries with the same id collapse
	 * into one; it is read again when the delete result arrives.
	 */
	private HashMap<Integer,UserContent> delMap;

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/* (non-Javadoc)
	 * @see com.talvitia.ycy.fragments.EditableFragment#getLayoutResId()
	 */
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_my_handdrawns;
	}

	/* (non-Javadoc)
	 * @see com.talvitia.ycy.fragments.EditableFragment#initView(android.view.View)
	 */
	@Override
	protected void initView(View view) {
		contentLayout = view.findViewById(R.id.contentLayout);
		// Stays hidden until a load returns a non-empty list.
		contentLayout.setVisibility(View.GONE);
		
		hintLayer = (HintLayerView) view.findViewById(R.id.hintLayer);
		
		actionLayout = view.findViewById(R.id.actionLayout);
		selectAllText = (TextView) view.findViewById(R.id.selectAllText);
		selectAllText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll();
			}
		});
		
		deleteText = (TextView) view.findViewById(R.id.deleteText);
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		
		pullListView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    
                    // Reloads only when the pull came from the header, which is the only direction
                    // PULL_FROM_START allows.
                    if(refreshView.getCurrentMode().showHeaderLoadingLayout()){
                    	loadData();
                    }
            }
    	});
    	pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            	
            }
    	});
    	
    	listView = pullListView.getRefreshableView();
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			/* (non-Javadoc)
			 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header occupies position 0
				int pos = position-1;
				// Shifts the list position down by one to index contentList, e.g. position 1 maps
				// to index 0.
				UserContent content = contentList.get(pos);
				if(mode==0){ //正常模式
					Intent intn = new Intent();
					intn.setClass(getActivity(), UserContentDetailActivity.class);
					intn.putExtra("content",content);
					startActivity(intn);
				}else{
					boolean checked;
					// Toggles the flag; an item not yet in the map becomes checked on its first
					// click. Only this row's icon is redrawn, not the whole list.
					if(checkedList.containsKey(content)){
						checked=!checkedList.get(content);
					}else{
						checked = true;
					}
					checkedList.put(content, checked);
					
					ItemHolder holder = (ItemHolder)view.getTag();
					holder.chooseImage.setImageResource(checked?R.drawable.xuanzhong:R.drawable.weixuan);
				}
			}
    	});
    	
		// Fetches the first load as soon as the views are wired.
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData(){
		GetMyContentsTask task = new GetMyContentsTask();
		task.setTaskListener(new GetMyContentsListener(getActivity()));
		task.execute(2);
	}
	/* (non-Javadoc)
	 * @see com.talvitia.ycy.fragments.EditableFragment#changeMode(int)
	 */
	@Override
	public int changeMode(int mode) {
		// With nothing loaded, entering mode 1 is refused and 0 is returned, so edit mode never
		// opens on an empty list; leaving it is always allowed.
		if(mode==1&&(contentList==null||contentList.size()==0)){
			// With no items, entering selection mode is refused and 0 is returned; leaving it is
			// always allowed.
			return 0;
		}
		// Asks the list to redraw so each row's choose and more icons follow the mode.
		adapter.notifyDataSetChanged();
		
		if(mode==1){
			actionLayout.setVisibility(View.VISIBLE);
			// A new map drops any ticks left from an earlier selection session.
			checkedList = new HashMap<UserContent,Boolean>();
			allchecked = false;
		}else{
			actionLayout.setVisibility(View.GONE);
		}
		
		return super.changeMode(mode);
	}
	
	/**
	 * 全选/全不选
	 */
	private void selectAll(){
		// Clears the map before flipping, so the first call ticks every item and the second call
		// unticks them all.
		checkedList.clear();
		allchecked=!allchecked;
		if(allchecked){
			for(int i=0;i<contentList.size();i++){
				checkedList.put(contentList.get(i), true);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除
	 */
	private void delete(){
		delMap=new HashMap<Integer,UserContent>();
		// Only entries whose flag is true are collected; unticked entries that are still in the
		// map are skipped.
		for(UserContent uc:checkedList.keySet()){
			if(checkedList.get(uc)){
				delMap.put(uc.getId(), uc);
			}
		}
		if(delMap.size()==0){
			// With nothing ticked, the message is shown and no task is started.
			MessageBox.show(getActivity(), "请选择要删除的记录。");
		}else{
			DialogBox.show(getActivity(), "温馨提示", "手绘作品删除后无法恢复！", new String[]{"取消","确定"},new DialogBox.OnClickListener() {
				@Override
				public void onClick(View v, int buttonIndex) {
					// Index 1 is the second button of the pair, so the first button only closes
					// the dialog.
					if(buttonIndex==1){
						// The delete action is disabled while the task runs, and
						// DeleteContentListener enables it again whatever the outcome.
						deleteText.setEnabled(false);
				    	DeleteContentsTask task=new DeleteContentsTask();
				    	task.setTaskListener(new DeleteContentListener(getActivity()));
				    	// Sends the ids joined with commas, e.g. ids 5 and 9 become "5,9"; HashMap
				    	// key order does not fix their sequence.
				    	task.execute("2",StringUtil.join(delMap.keySet(), ","));
					}
				}
			});
		}
	}
	
	/**
	 * 内容数据
	 */
	private class GetMyContentsListener extends TaskListener{

		public GetMyContentsListener(Activity activity) {
			super(activity);
		}

		/**
		 * @see com.talvitia.ycy.tasks.TaskListener#doComplete(com.talvitia.ycy.DataResult)
		 */
		@Override
		protected void doComplete(DataResult result) {
			// Only a result with state 0 and error code 0 changes the views. Any other result
			// leaves the views as they were.
			if ( result.state == 0 ) {
				if( result.getErrCode()==0 ){
					contentList = (List<UserContent>) result.data;
					// An empty result shows the no-data hint in place of the list.
					if(contentList.size()==0){
						hintLayer.setNoData();
						hintLayer.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
					}else{
						// A new adapter is built on every successful load. The resource id only
						// satisfies the ArrayAdapter constructor, because getView inflates its own
						// row layout.
						adapter = new CustomAdapter(getActivity(), android.R.layout.simple_list_item_1, contentList);
				    	listView.setAdapter(adapter);
				    	
				    	hintLayer.setVisibility(View.GONE);
				    	contentLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			// Runs after every outcome, so the refresh indicator always stops.
			pullListView.onRefreshComplete();
		}
	}
	
	/**
	 * 数据适配器
	 */
	private class CustomAdapter extends ArrayAdapter<UserContent>{
		private LayoutInflater mInflater;
		
		public CustomAdapter(Context ctx,int textViewResourceId,List<UserContent> objects){
	    	super(ctx,textViewResourceId,objects);
	    	// Caches the inflater so getView does not look it up for each row.
	    	mInflater = LayoutInflater.from(ctx);
	    }
		/**
		 * 所有项目可点
		 *
		 * @see android.widget.ArrayAdapter#areAllItemsEnabled()
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
	
		/**
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			
	        // Inflates and binds the holder only for new rows; recycled rows reuse the holder
	        // stored in their tag.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.listview_usercontent_item, null);
	            holder = new ItemHolder();
	            holder.imageView = (CacheableImageView) convertView.findViewById(R.id.image);
	            // Sets the image cache directory once for each inflated row.
	            holder.imageView.setCacheDir(Global.getInstance().getDataDir());
	            holder.textView = (TextView) convertView.findViewById(R.id.text);
	            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
	            holder.chooseImage = (ImageView) convertView.findViewById(R.id.chooseImage);
	            holder.moreImage = (ImageView) convertView.findViewById(R.id.moreImage);
	            
	            convertView.setTag(holder);
	        } else {
	            holder = (ItemHolder)convertView.getTag();
	        }
	
	        UserContent content = getItem(position);
	        
	        holder.imageView.setImageUrl(Global.getInstance().getImageUrl(content.getImageUrl()));
	        holder.textView.setText(content.getName());
	        // Shows the first ten characters of the add time, which assumes the string is at least
	        // that long.
	        holder.timeText.setText(content.getAddTime().substring(0, 10));
	        // The choose icon appears only in selection mode and the more icon only outside it, so
	        // the two swap places.
	        holder.chooseImage.setVisibility(mode==0?View.GONE:View.VISIBLE);
	        if(mode==1){
	        	boolean checked;
	        	if(checkedList.containsKey(content)){
					checked=checkedList.get(content);
				}else{
					checked = false;
				}
		        holder.chooseImage.setImageResource(checked?R.drawable.xuanzhong:R.drawable.weixuan);
	        }
	        holder.moreImage.setVisibility(mode==1?View.GONE:View.VISIBLE);

	        return convertView;
		}
	}
	
	/**
	 * Attached to each row through setTag and read back both by getView and by the item click
	 * handler.
	 */
	private class ItemHolder {
		private CacheableImageView imageView;
		private TextView textView;
		private TextView timeText;
        
        private ImageView chooseImage;
        private ImageView moreImage;
    }
	
	/**
	 * 删除回执
	 */
	private class DeleteContentListener extends TaskListener{

		public DeleteContentListener(Activity activity) {
			super(activity);
		}

		/**
		 * @see com.talvitia.ycy.tasks.TaskListener#doComplete(com.talvitia.ycy.DataResult)
		 */
		@Override
		protected void doComplete(DataResult result) {
			if ( result.state == 0 ) {
				if( result.getErrCode()==0 ){
					// Removes the same objects that were keys in checkedList, which come from
					// contentList itself.
					for(UserContent uc:delMap.values()){
						contentList.remove(uc);
						checkedList.remove(uc);
					}
					adapter.notifyDataSetChanged();
				}else{
					// Shows the server's error message; the list and selection stay as they were,
					// so the user can retry.
					MessageBox.show(getActivity(), result.getErrMsg());
				}
			}else{
				MessageBox.show(getActivity(), "访问异常，请重试");
			}
			// Enables the delete action again after success and after failure alike.
			deleteText.setEnabled(true);
		}
	}
}
