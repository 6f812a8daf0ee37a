/*
 * Shows the comment list for the article id taken from the "id" extra, hosting
 * ArticleCommentListFragment in R.id.content under a count label. The fragment reports totals
 * through OnReflashTotal, which writes data.date into the label in parentheses, and the image
 * button opens AritcleCommentActivity with the same id so that a new comment can be written.
 */
package com.elnoren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.R;
import com.elnoren.entiy.Data;
import com.elnoren.fragment.ArticleCommentListFragment;

public class ArticleCommentsActivity extends FragmentActivity {

	public ImageView comment_view;
	public FragmentManager fragmentManager = null;
	private ArticleCommentListFragment.OnReflashTotal mOnReflashTotal = new ArticleCommentListFragment.OnReflashTotal() {
		@Override
		public void onReflash(Data data) {
			// The total is carried in data.date and shown as, for example, "(12)".
			how_text.setText("(" + data.date + ")");
		}
	};
	private String mId;
	public TextView how_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mId = getIntent().getStringExtra("id");
		setContentView(R.layout.article_comments);
		comment_view = (ImageView) findViewById(R.id.article_comment_img);
		how_text = (TextView) findViewById(R.id.how_comments);
		// Placeholder until the fragment's first callback.
		how_text.setText("(0)");
		comment_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", mId);
				intent.setClass(ArticleCommentsActivity.this,
						AritcleCommentActivity.class);
				startActivity(intent);
			}
		});

		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ArticleCommentListFragment fragment = ArticleCommentListFragment
				.newInstance(mId);
		fragment.setNotDataCoast(R.string.article_comments_nodata);
		fragment.setOnReflashTotal(mOnReflashTotal);
		fragmentTransaction.add(R.id.content, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * Only comment_back is handled; any other id does nothing.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.comment_back == id) {
			finish();
		}
	}

}
