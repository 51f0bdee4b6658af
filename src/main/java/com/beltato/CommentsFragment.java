/*
 * Builds a collapsible comment section from the comments the host activity supplies, and lets the
 * user post new comments and report existing ones. onCreateView stores the inflater, fills the
 * list through addComment and sets the count label. Posting hands the text to the activity's API
 * client, and the success callback calls addComment again to put the returned comment at the top
 * and raise the shared count. The host activity must be both an APIActivity and a CommentActivity,
 * since both casts are made without checks. Each report link gets its own ReportAbuseListener
 * bound to one comment's id and row.
 */
package com.beltato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltato.api.APIClient;
import com.beltato.api.Comment;

import java.util.List;

public class CommentsFragment extends Fragment {
	
	/**
	 * Number of comments shown in the label. It is seeded from the initial list and raised only
	 * for comments posted here, so comments hidden by a report are still counted.
	 */
	int count;
	ViewGroup commentList;
	/**
	 * Kept from onCreateView so addComment can inflate rows later, including from the post
	 * callback; addComment must not run before onCreateView.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
        // Keeps the soft keyboard from opening by itself for the comment box when the screen
        // appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		final View v = inflater.inflate(R.layout.fragment_comments, container, false);
		final TextView tvNumComments = (TextView)v.findViewById(R.id.tvNumComments);
		final ImageView ivExpandComments = (ImageView)v.findViewById(R.id.ivExpandComments);
		commentList = (ViewGroup)v.findViewById(R.id.comment_list);
		
		ivExpandComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the list between GONE and VISIBLE, showing the minus icon when expanded
				// and the plus icon when collapsed; the starting state comes from the layout.
				if(commentList.getVisibility() == View.GONE) {
					ivExpandComments.setImageResource(R.drawable.icon_minus_circle);
					commentList.setVisibility(View.VISIBLE);
				}
				else {
					ivExpandComments.setImageResource(R.drawable.icon_plus_circle);
					commentList.setVisibility(View.GONE);
				}
			}
		});
		
		final EditText editComment = (EditText)v.findViewById(R.id.editComment);
		View clickPostComment = v.findViewById(R.id.clickPostComment);
		clickPostComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				// The target id and id type come from the host activity, so the same fragment
				// serves whatever item that activity is showing.
				APIClient api = ((APIActivity)getActivity()).apiClient;
				api.postComment(((CommentActivity)getActivity()).getId(), ((CommentActivity)getActivity()).getIdType(),
						editComment.getText().toString(), new ProgressAPIResponse<Comment>(getActivity()) {
					@Override
					public void onSuccess(Comment c) {
						// Runs only after the server returns the saved comment; passing true
						// inserts it at the top and updates the counter label.
						addComment(c, true);
					}
				});
				// The box is cleared as soon as the request is issued, not when it succeeds.
				editComment.setText("");
			}
		});
		
		List<Comment> comments = ((CommentActivity)getActivity()).getComments();
		// Null and an empty list both mean no comments. For example, three comments give count 3
		// and a label of "3 " plus the plural string, while exactly one uses the singular string.
		if(comments == null || comments.size() == 0) {
			count = 0;
			
			tvNumComments.setText(getActivity().getString(R.string.no_comments));
		}
		else {
			count = comments.size();
			
			if(comments.size() == 1)
				tvNumComments.setText(getActivity().getString(R.string.one_comment));
			else
				tvNumComments.setText(comments.size()+" "+getActivity().getString(R.string.comments));
			
			for(Comment comment:comments) {
				// Passing false appends in list order and leaves the counter set above untouched.
				addComment(comment, false);
			}
		}

		return v;
	}
	
	/**
	 * Inflates one row and fills it from the comment. A new comment goes to index 0 and raises the
	 * count: with count 1, posting gives 2, and the label switches from the singular string to "2
	 * " plus the plural string. Initial comments are appended at the end.
	 */
	private void addComment(Comment comment, boolean newComment) {
		final View commentView = inflater.inflate(R.layout.listitem_comment, null, false);
		TextView tvUsername = (TextView)commentView.findViewById(R.id.tvUsername);
		TextView tvDateTime = (TextView)commentView.findViewById(R.id.tvDateTime);
		TextView tvCommentText = (TextView)commentView.findViewById(R.id.tvCommentText);
		TextView tvReportAbuse = (TextView)commentView.findViewById(R.id.tvReportAbuse);
		
		tvUsername.setText(comment.getScreenName());
		tvDateTime.setText(comment.getCommentDate());
		tvCommentText.setText(comment.getText());
		tvReportAbuse.setOnClickListener(new ReportAbuseListener(comment.getCommentId(), commentView));
		
		if(newComment) {
			commentList.addView(commentView, 0);
			
			// The label is looked up again through getView() because onCreateView's local is not
			// kept, so the fragment's view must still exist when the callback arrives.
			TextView tvNumComments = (TextView)getView().findViewById(R.id.tvNumComments);
			count++;
			if(count == 1)
				tvNumComments.setText(getActivity().getString(R.string.one_comment));
			else
				tvNumComments.setText(count+" "+getActivity().getString(R.string.comments));
		}
		else
			commentList.addView(commentView);
	}
	
	/**
	 * Serves both as the row's report-link click handler and as the confirmation dialog's button
	 * handler, so one instance opens the dialog and then handles the answer.
	 */
	class ReportAbuseListener implements View.OnClickListener, DialogInterface.OnClickListener {
		private String commentId;
		private View commentView;
		
		ReportAbuseListener(String commentId, View commentView) {
			this.commentId = commentId;
			this.commentView = commentView;
		}

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.report_abuse)
				.setPositiveButton(R.string.ok, this)
				.setNegativeButton(R.string.cancel,  this)
				.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// On OK the row is hidden at once, before the report request goes out, and the Boolean
			// in the response is not read; Cancel only dismisses.
			if(which == DialogInterface.BUTTON_POSITIVE) {
				commentView.setVisibility(View.GONE);
				
				APIClient api = ((APIActivity)getActivity()).apiClient;
				api.postSaveReportAbuse(commentId, new ProgressAPIResponse<Boolean>(getActivity()));
			}
			else
				dialog.dismiss();
		}
	}
}
