/*
 * Shows a list of Property items as stacked rows in a FrameLayout and lets the user reorder them
 * by dragging. setRankings inflates one row per item, places each row by its top margin and tags
 * it with its Property; setListItemLayoutId, and optionally setHandleId, must be called first. A
 * shared touch listener moves the dragged row and swaps rows' margins and rankingViews order as it
 * passes their centers. On release it snaps the row into its slot and renumbers. getRankings then
 * rebuilds the list from the row tags on demand.
 */
package com.beltato.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltato.R;
import com.beltato.api.Property;

import java.util.ArrayList;
import java.util.List;

public class RankSorter extends FrameLayout {
	private int listItemLayoutId;
	private int handleId;
	private int rowHeight = 126;
	private int bottomPadding = 12;
	private List<Property> rankings;
	private List<View> rankingViews;
	/**
	 * This is set when a drag ends, meaning rankingViews order may no longer match rankings.
	 */
	private boolean needsSort = false;

	public RankSorter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getListItemLayoutId() {
		return listItemLayoutId;
	}

	public void setListItemLayoutId(int listItemLayoutId) {
		this.listItemLayoutId = listItemLayoutId;
	}

	public int getHandleId() {
		return handleId;
	}

	public void setHandleId(int handleId) {
		this.handleId = handleId;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public List<Property> getRankings() {
		if (needsSort) {
			int i = 0;
			// Each row carries its Property as its tag, so copying tags in rankingViews order
			// gives the on-screen order. The list returned is the field itself.
			for (View view : rankingViews) {
				rankings.set(i++, (Property) view.getTag());
			}
			needsSort = false;
		}
		return rankings;
	}

	public void setRankings(List<Property> rankings) {
		// The list is stored as a copy, so getRankings reorders this list rather than the
		// caller's.
		this.rankings = rankings == null ? null : new ArrayList<Property>(rankings);

		removeAllViews();
		rankingViews = null;

		if (rankings == null || rankings.size() <= 0)
			return;

		rankingViews = new ArrayList<View>(rankings.size());
		LayoutInflater inf = LayoutInflater.from(getContext());
		int y = 0;
		int i = 1;
		for (Property ranking : rankings) {
			ViewGroup itemLayout = (ViewGroup) inf.inflate(listItemLayoutId, null);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Rows are placed by top margin. For example, with measured heights of 100 and
			// bottomPadding 12, the tops are 0, 112 and 224 and the container height becomes 336.
			layoutParams.setMargins(0, y, 0, bottomPadding);
			itemLayout.setLayoutParams(layoutParams);
			itemLayout.setTag(ranking);
			// With a handle, only the handle starts a drag. Its tag points back to the row, so
			// onTouch moves the whole row.
			if (handleId > 0) {
				View handleView = itemLayout.findViewById(handleId);
				handleView.setOnTouchListener(dragListener);
				handleView.setTag(itemLayout);
			} else {
				itemLayout.setOnTouchListener(dragListener);
			}

			TextView tvRank = (TextView) itemLayout.findViewById(R.id.tvRank);
			TextView tvPropertyName = (TextView) itemLayout.findViewById(R.id.tvPropertyName);
			tvRank.setText("#" + i++);
			tvPropertyName.setText(ranking.getPropertyName());

			addView(itemLayout);
			invalidate();
			rankingViews.add(itemLayout);
			itemLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			y += itemLayout.getMeasuredHeight() + bottomPadding;
		}

		// This needs existing layout params. It sets the container height to the summed row
		// heights plus padding.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = y;
		setLayoutParams(params);
	}

	private OnTouchListener dragListener = new OnTouchListener() {
		private ScrollView parentScrollView;
		private boolean dragging = false;
		private float startingEventY = 0;
		private int startingY = 0;
		private int prevY = 0;
		private int itemY = 0;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The enclosing ScrollView is found once and cached. During a drag it is told not to
			// intercept, so vertical moves drag the row instead of scrolling.
			if (parentScrollView == null) {
				ViewParent parent = getParent();
				while (parent != null) {
					if (parent instanceof ScrollView) {
						parentScrollView = (ScrollView) parent;
						break;
					}
					parent = parent.getParent();
				}
			}
			if (handleId > 0) {
				view = (View) view.getTag();
			}
			final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (parentScrollView != null) {
					parentScrollView.requestDisallowInterceptTouchEvent(true);
				}
				dragging = true;
				startingEventY = event.getRawY();
				startingY = view.getTop();
				itemY = prevY = startingY;
				// Removing and re-adding the row makes it the last child, so it draws above the
				// others. rankingViews order is unchanged.
				removeView(view);
				addView(view);
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					// The row follows the finger: the raw pointer movement since ACTION_DOWN is
					// added to the row's starting top.
					final int newY = (int) (event.getRawY() - startingEventY) + startingY;
					layoutParams.topMargin = newY;
					view.setLayoutParams(layoutParams);
					// itemY is the slot the dragged row takes on release. Moving up, a neighbor is
					// swapped when the dragged top crosses its center. For example, with rows at
					// 0, 112 and 224 of height 100, dragging the third row above 162 moves the
					// second row to 224 and sets itemY to 112.
					if (prevY > newY) {
						// Find which view to swap with
						final int rankingCount = RankSorter.this.rankingViews.size();
						for (int i = rankingCount - 2; i >= 0; i--) {
							final View rv = RankSorter.this.rankingViews.get(i);
							if (rv == view)
								continue;
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rv.getLayoutParams();
							final int rvCenter = lp.topMargin + rv.getHeight() / 2;
							if (prevY >= rvCenter && newY <= rvCenter) {
								final int rvTopMargin = lp.topMargin;
								lp.topMargin = itemY;
								itemY = rvTopMargin;
								rv.setLayoutParams(lp);
								RankSorter.this.rankingViews.set(i + 1, rv);
								RankSorter.this.rankingViews.set(i, view);
							}
						}
					} else if (prevY < newY) {
						// Find which view to swap with from top down
						final int rankingCount = RankSorter.this.rankingViews.size();
						for (int i = 1; i < rankingCount; i++) {
							final View rv = RankSorter.this.rankingViews.get(i);
							if (rv == view)
								continue;
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rv.getLayoutParams();
							final int rvCenter = lp.topMargin + rv.getHeight() / 2;
							// Moving down, the dragged row's bottom edge, not its top, is tested
							// against the neighbor's center.
							if ((prevY + view.getHeight()) <= rvCenter && (view.getHeight() + newY) >= rvCenter) {
								final int rvTopMargin = lp.topMargin;
								lp.topMargin = itemY;
								itemY = rvTopMargin;
								rv.setLayoutParams(lp);
								RankSorter.this.rankingViews.set(i - 1, rv);
								RankSorter.this.rankingViews.set(i, view);
							}
						}
					}
					prevY = newY;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (parentScrollView != null) {
					parentScrollView.requestDisallowInterceptTouchEvent(false);
				}
				dragging = false;
				startingEventY = 0;
				startingY = 0;
				prevY = 0;
				// getRankings reconciles the possibly changed row order the next time it is
				// called.
				needsSort = true;
				layoutParams.topMargin = itemY;
				view.setLayoutParams(layoutParams);
				int i = 1;
				for (View rankingView : rankingViews) {
					TextView tvRank = (TextView) rankingView.findViewById(R.id.tvRank);
					tvRank.setText("#" + i++);
				}
				break;
			}
			// Consuming every event keeps the following MOVE and UP events coming to this
			// listener.
			return true;
		}
	};
}
