/*
 * Lists the user's saved emotion items in a pull-to-refresh list, opens one in a detail screen
 * when tapped, and supports ticking several for bulk deletion. initView wires the buttons and list
 * and calls loadData; GetMyContentsTask delivers the list to GetMyContentsListener, which builds
 * CustomAdapter over contentList or shows the hint layer when nothing came back. changeMode
 * toggles view mode and choose mode, and in choose mode taps, selectAll and delete all work on
 * checkedList. delete fills delMap from the ticked entries, confirms with a dialog and runs
 * DeleteContentsTask, whose DeleteContentListener removes the same items from contentList and
 * checkedList when the server reports success.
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
import com.talvitia.ycy.activity.UserEmotionDetailActivity;
import com.talvitia.ycy.controls.CacheableGifImageView;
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

public class MyEmotionsFragment extends EditableFragment
{
	private View rootView;
	private HintLayerView hintLayer;
	private PullToRefreshListView  pullListView;
	private ListView listView;
	private View contentLayout;
	private View actionLayout;
	private List<UserContent> contentList;
	private CustomAdapter adapter;
	private TextView deleteText;
	private TextView selectAllText;
	/**
	 * Per-item tick flag used only in choose mode; changeMode(1) replaces it with an empty map,
	 * and an absent key counts as unticked.
	 */
	private HashMap<UserContent,Boolean> checkedList;
	/**
	 * Ticked items keyed by id, kept as a field because the dialog callback and
	 * DeleteContentListener use it after delete() has returned.
	 */
	private HashMap<Integer,UserContent> delMap;
	private boolean allchecked = false; //用来记录是否已经点击过“全选”
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.fragment_my_emotions;
	}

	/**
	 * The content area is hidden here and becomes visible only when a load returns at least one
	 * item.
	 */
	@Override
	protected void initView(View view)
	{
		contentLayout = view.findViewById(R.id.contentLayout);
		contentLayout.setVisibility(View.GONE);
		
		hintLayer = (HintLayerView) view.findViewById(R.id.hintLayer);
		
		actionLayout = view.findViewById(R.id.actionLayout);
		
		selectAllText = (TextView) view.findViewById(R.id.selectAllText);
		selectAllText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				selectAll();
			}
		});
		
		deleteText = (TextView) view.findViewById(R.id.deleteText);
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				delete();
			}
		});
		
		pullListView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// Set a listener to be invoked when the list should be refreshed.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            	
            	// Update the LastUpdatedLabel
            	refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            	
            	// Mode is fixed to PULL_FROM_START, so this check passes for the header pull that
            	// triggers a reload.
            	if(refreshView.getCurrentMode().showHeaderLoadingLayout())
            	{
    				loadData();
            	}
            }

        });
		
		pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible()
			{
			}
		});
		 
		listView = pullListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// the pull-to-refresh header occupies position 0
				int pos = position -1;
				// The list position is shifted by one; e.g. the first data row is position 1 and
				// maps to contentList index 0.
				UserContent content = contentList.get(pos);
				
				if(mode == 0) // view mode
				{
					Intent intn = new Intent();
					intn.setClass(getActivity(), UserEmotionDetailActivity.class);
					intn.putExtra("content", content);
					
					startActivity(intn);
				}
				else
				{
					// Flips the stored flag, with an absent key taken as false; only the tapped
					// row's tick image is updated, without notifyDataSetChanged.
					boolean checked = !(checkedList.containsKey(content) && checkedList.get(content));
					checkedList.put(content, checked);
					ItemHolder holder = (ItemHolder) view.getTag();
					holder.chooseImage.setImageResource(checked ? R.drawable.xuanzhong :R.drawable.weixuan); 
				}
			}
		});
		
		loadData();
	}
	
	/**
	 * Fetches asynchronously; the list is applied in GetMyContentsListener.doComplete, and this
	 * runs at start-up and after each pull to refresh.
	 */
	private void loadData()
	{
		GetMyContentsTask task = new GetMyContentsTask();
		task.setTaskListener(new GetMyContentsListener(getActivity()));
		task.execute(1);
	}

	
	/**
	 * Per-row cache of child views stored in the row's tag, filled once when the row is inflated.
	 */
	private class ItemHolder
	{
		private CacheableImageView imageView;
		private CacheableGifImageView gifImageView;
		private TextView textView;
		private TextView introView;
		private ImageView chooseImage;
		private ImageView moreImage;
	}
	
	private class CustomAdapter extends ArrayAdapter<UserContent>
	{
		private LayoutInflater mInflater;
		
		/**
		 * The layout id passed to ArrayAdapter plays no part in drawing, since getView inflates
		 * its own row; the adapter keeps contentList as its backing list, so edits to that list
		 * appear after notifyDataSetChanged.
		 */
		public CustomAdapter(Context context, int textViewResourceId,List<UserContent> objects)
		{
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public boolean areAllItemsEnabled()
		{
			return true;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemHolder holder = null;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.listview_emotion_item, null);
				holder = new ItemHolder();
				holder.imageView = (CacheableImageView) convertView.findViewById(R.id.image);
				holder.gifImageView = (CacheableGifImageView) convertView.findViewById(R.id.gifImage);
				holder.textView = (TextView) convertView.findViewById(R.id.text);
				holder.introView = (TextView) convertView.findViewById(R.id.intro);
				
				holder.chooseImage = (ImageView) convertView.findViewById(R.id.chooseImage);
				holder.moreImage = (ImageView) convertView.findViewById(R.id.moreImage);
				
				holder.imageView.setCacheDir(Global.getInstance().getDataDir());
				holder.gifImageView.setCacheDir(Global.getInstance().getDataDir());
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) convertView.getTag();
				// The intro text is cleared on reuse so a recycled row shows none of its previous
				// item's text.
				holder.introView.setText("");
			}
			
			UserContent content = getItem(position);
			
			// GIF items show a thumbnail from getGifThumbUrl and other items the normal image URL,
			// both in the static imageView.
			if(content.isGif())holder.imageView.setImageUrl(Global.getInstance().getGifThumbUrl(content.getImageUrl()));
			else holder.imageView.setImageUrl(Global.getInstance().getImageUrl(content.getImageUrl()));
			
			// Every bind shows the static image and hides the GIF view, including rows recycled
			// from other items.
			holder.imageView.setVisibility(View.VISIBLE);
			holder.gifImageView.setVisibility(View.GONE);
				
			holder.textView.setText(content.getName());
			
			holder.chooseImage.setVisibility(mode == 0 ? View.GONE :View.VISIBLE);
			if(mode == 1) // choose mode
			{
				// Recycled rows carry old tick images, so the image is set from checkedList each
				// time a row is bound in choose mode.
				boolean checked = checkedList.containsKey(content) && checkedList.get(content);
				holder.chooseImage.setImageResource(checked ? R.drawable.xuanzhong :R.drawable.weixuan); 
			}
			
			holder.moreImage.setVisibility(mode != 1 ? View.VISIBLE :View.GONE);
			
			return convertView;
		}
		
	}
	
	private class GetMyContentsListener extends TaskListener
	{
		public GetMyContentsListener(Activity activity)
		{
			super(activity);
		}
		
		@Override
		protected void doComplete(DataResult result)
		{
			// Any failed fetch leaves the current list and adapter as they were.
			if (result.state == 0
					&& result.getErrCode() == 0)
			{
				contentList = (List<UserContent>)result.data;
				
				if(contentList.size() == 0)
				{
					hintLayer.setNoData();
					hintLayer.setVisibility(View.VISIBLE);
					
					contentLayout.setVisibility(View.GONE);
				}
				else
				{
					adapter = new CustomAdapter(getActivity(),
							android.R.layout.simple_list_item_1,
							contentList);
					listView.setAdapter(adapter);
					hintLayer.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
				}
			}
			
			// Called whatever the outcome so the refresh header always finishes loading.
			pullListView.onRefreshComplete();
		}
	}
	
	/**
	 * Gives 0 when entering choose mode is refused for lack of data, otherwise the base class's
	 * result.
	 */
	@Override
	public int changeMode(int mode)
	{
		// With no data, entering choose mode is refused and 0 is returned without calling super.
		// The adapter may also still be null at this point; leaving is always allowed.
		if(mode == 1 && (contentList == null || contentList.size() == 0)) return 0;
		
		adapter.notifyDataSetChanged();
		
		if(mode == 1)
		{
			actionLayout.setVisibility(View.VISIBLE);
			// A fresh map and reset flag mean each choose session starts with no ticks and with
			// select-all off.
			checkedList = new HashMap<UserContent,Boolean>();
			allchecked = false;
		}
		else
		{
			actionLayout.setVisibility(View.GONE);
		}
		return super.changeMode(mode);
	}
	
	/**
	 * Clears all picks, then flips allchecked and, when it turns on, ticks every item. Example:
	 * with three items and one ticked, the first press ticks all three and the second press leaves
	 * none ticked.
	 */
	private void selectAll()
	{
		checkedList.clear();
		allchecked = !allchecked;
		if(allchecked)
		{
			for(int i=0;i<contentList.size();i++)
				checkedList.put(contentList.get(i), true);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	private void delete()
	{
		// Only true flags are copied, so an item ticked and then unticked is not sent; an empty
		// result shows a message instead of the dialog.
		delMap = new HashMap<Integer,UserContent>();
		
		for(UserContent uc :checkedList.keySet())
		{
			if(checkedList.get(uc))
			{
				delMap.put(uc.getId(), uc);
			}
		}
		
		if(delMap.size() == 0)
		{
			MessageBox.show(getActivity(), "请选择要删除的记录。");
		}
		else
		{
			DialogBox.show(getActivity(), "温馨提示", "表情包删除后无法恢复！", new String[]{"取消", "确定"},
					new DialogBox.OnClickListener() {
						@Override
						public void onClick(View v, int buttonIndex)
						{
							// Button index 1 is the second, confirm button; the delete button is
							// disabled until the task's listener finishes.
							if(buttonIndex == 1)
							{
								deleteText.setEnabled(false);
								DeleteContentsTask task = new DeleteContentsTask();
			    				task.setTaskListener(new DeleteContentListener(getActivity()));
			    				// The ids go out joined by commas in HashMap order, e.g. ids 4, 9
			    				// and 15 become "4,9,15".
			    				task.execute("1",StringUtil.join(delMap.keySet(), ","));
							}
						}
					});
		}
	}
	

	private class DeleteContentListener extends TaskListener
	{
		public DeleteContentListener(Activity activity)
		{
			super(activity);
		}
		
		@Override
		protected void doComplete(DataResult result)
		{
			// A successful reply removes each deleted item from contentList and checkedList and
			// redraws; otherwise the error message is shown, and the delete button is enabled
			// again either way.
			if (result.state == 0 )
			{
				if (result.getErrCode() == 0)
				{
					for(UserContent uc :delMap.values())
					{
						contentList.remove(uc);
						checkedList.remove(uc);
					}
					adapter.notifyDataSetChanged();
				}
				else MessageBox.show(getActivity(), result.getErrMsg());
			}
			else MessageBox.show(getActivity(), "访问异常，请重试");
			
			deleteText.setEnabled(true);
		}
	}
	
}
