/*
 * Binds a list of videos to recycled videos_list_item rows, keeping its own videoItems list that
 * add and addAll fill alongside the base ArrayAdapter. Each row shows an icon, the English title,
 * the Arabic name when it differs, a favourite button, a delete checkbox and an optional download
 * progress bar. Checkbox changes go through checkedChanged into the delete lists, and
 * deleteCheckedItems removes those items from videoItems and starts DeleteItemsTask with this
 * adapter. Download bars are shown per position by pairing viewDownLoadProgress with
 * removeDownLoadProgress.
 */
package com.solrivo.videodownloaderforfacebook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrivo.videodownloaderforfacebook.R;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.solrivo.videodownloaderforfacebook.model.VedioItem;
import com.solrivo.videodownloaderforfacebook.tasks.AddOrRemoveFavoriateTask;
import com.solrivo.videodownloaderforfacebook.tasks.DeleteItemsTask;

import java.util.ArrayList;

public class VideoItemsAdapter extends ArrayAdapter<VedioItem>
{
	private Context context;
	private ArrayList<VedioItem> videoItems;
	/**
	 * Items ticked for deletion, filled by checkedChanged and setVideoToDelete and subtracted from
	 * videoItems by deleteCheckedItems.
	 */
	private ArrayList<VedioItem> videoItemsToDelete= new ArrayList<VedioItem>(1);
	private Boolean visableCheckBox=false;
	/**
	 * Row views kept in step with videoItemsToDelete by checkedChanged.
	 */
	private ArrayList<View> viewsToDelete= new ArrayList<View>(1);
	private int fromWhere=StringsData.FromMYDownloads;
	private boolean showDownLoadProgress;
	private boolean isFromStaticCategory=false;
	/**
	 * One entry per viewDownLoadProgress call, so a position added twice stays listed until it has
	 * been removed twice.
	 */
	private ArrayList<Integer> downloadPositionsList=new ArrayList<Integer>(1);
	public VideoItemsAdapter(Context context, int fromWhere)
	{
		// Resource 0 is passed because getView inflates the row layout itself.
		super(context, 0);
		this.context = context;
        videoItems = new ArrayList<VedioItem>();
        this.fromWhere=fromWhere;

	}
	
	public VideoItemsAdapter(Context context, int fromWhere,boolean isFromStaticCategory)
	{
		this(context,fromWhere);
		this.isFromStaticCategory=isFromStaticCategory;
	}
	
	@Override
	public void add(VedioItem object)
	{
		// getCount and getItem read only videoItems, so items must reach it as well as the base
		// list.
		super.add(object);
		videoItems.add(object);
	}
	
	@Override
	public void addAll(VedioItem ... items)
	{
		super.addAll(items);
		for(int i=0;i<items.length;i++)
			videoItems.add(items[i]);
	}
	
	 /**
	  * The position indexes videoItems, so it must still point at the item that was drawn when the
	  * row was bound; for example, ticking row 2 adds videoItems.get(2).
	  */
	 protected void checkedChanged(int position,View  view,boolean isChecked) 
	 {
		 if(isChecked)
		 {
			 videoItemsToDelete.add(videoItems.get(position));
			 viewsToDelete.add(view);
		 }
		 else
		 {
			 videoItemsToDelete.remove(videoItems.get(position));
			 viewsToDelete.remove(view);
		 }

	 }

	
	@Override
	public int getCount() 
	{
		return videoItems.size();
	}
	
	
	public int getFromWhere()
	{
		return fromWhere;
	}
	
	@Override
	public VedioItem getItem(int position) 
	{
		return videoItems.get(position);
	}
	
	/**
	 * The id is the position, so ids shift after deleteCheckedItems shortens videoItems.
	 */
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	public ArrayList<VedioItem> getVideosToDelete()
	{
		return videoItemsToDelete;
	}
	
	@Override
	public View getView(final int position, View currentView, ViewGroup parent) 
	{
		View view;
		ViewHolder vh;
		final View viewdelete;
		// A new row is inflated only when there is no recycled view; its holder is stored as the
		// tag and read back for every later bind.
		if(currentView==null)
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.videos_list_item, null);
			vh=new ViewHolder();

			vh.imgIcon=view.findViewById(R.id.icon);
			vh.imgFavorite=view.findViewById(R.id.favoriteIcon);
			vh.txtTitle=view.findViewById(R.id.name);
			vh.txtdescription=view.findViewById(R.id.description);
			vh.deleteCheckBox=view.findViewById(R.id.deleteCheckBox);
			vh.downProgressBar=view.findViewById(R.id.downloadProgress);
			view.setTag(vh);
		}
		else
		{
			view=currentView;
		}
		
	viewdelete=view;
	vh=(ViewHolder)view.getTag();

	final VedioItem item = getItem(position);
	
	// The image is cleared first so that a recycled row shows no stale icon when this item has no
	// link or no bitmap yet.
	vh.imgIcon.setImageDrawable(null);
	if(item.getVideoIconLink()!=null && !item.getVideoIconLink().equals(""))
	{
		Bitmap icon=item.getIcon();
		
		if(icon!=null)
		{
		   vh.imgIcon.setImageBitmap(icon);
		}
	}
	vh.txtTitle.setText(item.getNameEnglish());
	
	// getNameEnglish must be non-null here, since equals is called on it.
	if(item.getNameEnglish().equals(item.getNameArabic()))
	{
		 vh.txtdescription.setVisibility(View.GONE);
	}
	else
	{
	 vh.txtdescription.setText(item.getNameArabic());	
	 vh.txtdescription.setVisibility(View.VISIBLE); 
	}
	 
	if(fromWhere==StringsData.FromSelectedVideos || fromWhere==StringsData.FromLater)
	{
		// The favourite button is hidden in the selected and later lists; otherwise its drawable
		// follows isfavorite.
		vh.imgFavorite.setVisibility(View.GONE);
	}
	else
	{
		if (item.isfavorite()) 
		{
			vh.imgFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_fav_pressed));
		} 
		else 
		{
			vh.imgFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_fav_normal));
		}
	}
	
	
	CheckBox deleteCheckBox=view.findViewById(R.id.deleteCheckBox);
	// Visibility follows visableCheckBox, which setAllCheckBoxesVisability sets before redrawing
	// every row.
	if(visableCheckBox)
	{
		deleteCheckBox.setVisibility(View.VISIBLE);
	}
	else
	{
		deleteCheckBox.setVisibility(View.GONE);
	}
	

	 // Recycled rows carry the previous row's checkbox state, so the state is taken from
	 // videoItemsToDelete membership on every bind, with no listener to hear it.
	 deleteCheckBox.setOnCheckedChangeListener(null);
	 deleteCheckBox.setChecked(videoItemsToDelete.contains(item));

	 //set checked state for current video
	 deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	 {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	        {
	        	// The position and row view are those captured at this bind.
	        	VideoItemsAdapter.this.checkedChanged(position,viewdelete, isChecked);
	             
	        }

	    });
	 
	 
	 vh.imgFavorite.setOnClickListener(new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
				// The task gets the adapter and the row position.
				new AddOrRemoveFavoriateTask(context,VideoItemsAdapter.this,position).execute();
		}
	});
	 
	// The bar shows only when the flag is set and the position is listed; after
	// viewDownLoadProgress(3), only row 3 shows it.
	if(!showDownLoadProgress || !downloadPositionsList.contains(position))
	{
		vh.downProgressBar.setVisibility(View.GONE);
	}
	else
	{
		vh.downProgressBar.setVisibility(View.VISIBLE);
	}
	 
	return view;
	}
	
	public ArrayList<View> getViewsToDelete()
	{
		return viewsToDelete;
	}
	
	/**
	 * The parameter is Integer so that List.remove(Object) removes the position value, not the
	 * element at that index. The flag stays set while other positions still download.
	 */
	public void removeDownLoadProgress(Integer position)
	{
		downloadPositionsList.remove(position);
		this.showDownLoadProgress=!downloadPositionsList.isEmpty();
	}
	
	
	public void setAllCheckBoxesVisability(Boolean visability)
	{
		this.visableCheckBox=visability;
		// Both notifications force every visible row through getView, so the checkbox visibility
		// takes effect at once.
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}
	 
	 
	public void setFromWhere(int fromWhere)
	{
		this.fromWhere=fromWhere;
	}
	
	public void setVideoToDelete(VedioItem video)
	{
		videoItemsToDelete.add(video);
	}
	 
	private class ViewHolder
	{
		ImageView imgIcon;
		ImageView imgFavorite;
		TextView txtTitle;
		TextView txtdescription;
		CheckBox deleteCheckBox;
		ProgressBar downProgressBar;
	}

	public void viewDownLoadProgress(Integer position)
	{
		this.showDownLoadProgress=true;
		downloadPositionsList.add(position);
	}
	
	/**
	 * Only videoItems is trimmed here; getCount reads it, so the list shrinks after the redraw
	 * while DeleteItemsTask runs with this adapter.
	 */
	public void deleteCheckedItems()
	{
		videoItems.removeAll(videoItemsToDelete);
		new DeleteItemsTask(context, this, fromWhere).execute();
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}
	/**
	 * The live list is returned, so changes to it change what the adapter shows.
	 */
	public ArrayList<VedioItem> getAllVideos()
	{
		return videoItems;
	}
}
