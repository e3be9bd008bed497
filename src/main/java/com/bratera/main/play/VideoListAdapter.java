/*
 * Shows a list of videos as rows and keeps one row marked as selected. bindItem stores the item
 * and its holder as tags on each row and installs a shared click listener. onItemClick reads those
 * tags back, moves the selected state from the old holder to the new one, records the position and
 * hands the item to the select listener. getSelectedVideo, getNextVideo and clickNext all work
 * from selectedPosition, and clickNext advances by clicking the next attached row so the normal
 * click path runs. setHorizontal restyles rows already on screen, while bindItem applies the same
 * flag to rows bound later.
 */
package com.bratera.main.play;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;
import app.callback.Callback2;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.bean.VideoInfo;

public class VideoListAdapter extends ItemAdapter<VideoInfo> {

	/**
	 * Receives the tapped VideoInfo; when it is null, taps still move the selection.
	 */
	private Callback2 selectListener;
	/**
	 * The holder currently drawn as selected; bindItem clears it when that holder is rebound to a
	 * different position.
	 */
	private ItemViewHolder selectedHolder;
	private int selectedPosition;
	private RecyclerView recyclerView;
	private boolean horizontal;

	public VideoListAdapter(Context context, RecyclerView recyclerView) {
		super(context);
		this.recyclerView = recyclerView;
	}

	public void setSelectListener(Callback2<VideoInfo> selectListener) {
		this.selectListener = selectListener;
	}

	/**
	 * One listener instance is shared by every row; the row's tags tell it which item was tapped.
	 */
	private View.OnClickListener clickListener = v -> onItemClick(v);

	private void onItemClick(View v) {
		ItemViewHolder holder = (ItemViewHolder) v.getTag(R.id.id_data);
		// Tapping the row that is already selected does nothing and does not notify the listener
		// again.
		if (holder == selectedHolder) {
			return;
		}
		holder.itemView.setSelected(true);
		if (null != selectedHolder) {
			selectedHolder.itemView.setSelected(false);
		}
		selectedPosition = holder.getAdapterPosition();
		selectedHolder = holder;
		Object tag = v.getTag();
		// The plain tag is the bound VideoInfo, set by bindItem.
		if (tag instanceof VideoInfo) {
			if (null != selectListener) {
				selectListener.invoke(tag);
			}
		}
	}

	public VideoInfo getSelectedVideo() {
		// Guards against a list shorter than the stored position, for example 3 items with
		// selectedPosition 3, which returns null.
		if (selectedPosition < items.size()) {
			return items.get(selectedPosition);
		}
		return null;
	}

	public VideoInfo getNextVideo() {
		// With 3 items and row 2 selected, positionTemp is 3, which is not below 3, so the last
		// video has no next and null is returned.
		int positionTemp = selectedPosition + 1;
		if (positionTemp < items.size()) {
			return items.get(positionTemp);
		}
		return null;
	}

	public void clickNext(){
		int nextPosition = selectedPosition + 1;
		if(nextPosition < items.size()){
			// A row that is not attached (null holder) gets no click.
			RecyclerView.ViewHolder child = recyclerView.findViewHolderForAdapterPosition(nextPosition);
			if(null != child){
				child.itemView.performClick();
			}
		}
	}

	/**
	 * Only rows currently laid out are changed here; rows bound afterwards pick up the flag in
	 * bindItem. The name color comes from a color state list, so it can differ by row state.
	 */
	public void setHorizontal(boolean horizontal){
		this.horizontal = horizontal;
		int childCount = recyclerView.getChildCount();
		for(int i = 0; i < childCount; i++){
			View child = recyclerView.getChildAt(i);
			View lineView = child.findViewById(R.id.im_line);
			TextView tvName = child.findViewById(R.id.tv_video_name);
			if(horizontal){
				lineView.setVisibility(View.GONE);
				tvName.setTextColor(context.getResources().getColorStateList(R.color.kk_video_play_color_hori));
			}else {
				lineView.setVisibility(View.VISIBLE);
				tvName.setTextColor(context.getResources().getColorStateList(R.color.kk_video_play_color));
			}
		}
	}

	@Override
	protected void bindItem(ItemViewHolder holder, VideoInfo item, int position) {
		holder.setText(R.id.tv_video_name, item.name);
		holder.itemView.setTag(item);
		holder.itemView.setOnClickListener(clickListener);
		holder.itemView.setTag(R.id.id_data, holder);
		holder.setVisible(R.id.course_status, item.hasWatch);
		// Row 0 is selected by default, without calling the listener; every bind restyles the holder.
		boolean selected = position == selectedPosition;
		holder.itemView.setSelected(selected);
		if (selected) {
			selectedHolder = holder;
		} else if (holder == selectedHolder) {
			selectedHolder = null;
		}
		// In vertical mode only the last row hides its divider; with 5 items, position 4 hides it.
		View lineView = holder.findView(R.id.im_line);
		if(horizontal){
			lineView.setVisibility(View.GONE);
		}else {
			if(position == items.size() - 1){
				lineView.setVisibility(View.GONE);
			}else {
				lineView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.kk_video_item;
	}
}
