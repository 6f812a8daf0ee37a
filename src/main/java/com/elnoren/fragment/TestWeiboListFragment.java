/*
 * Shows a timeline of posts loaded only from the network, since the DB loader returns null.
 * `getListItemview` uses a view holder and fills in each row's author, avatar, time, text, source
 * and counts. It also shows an optional thumbnail and an optional retweet block. Rows are
 * recycled, so each optional part is shown or hidden again on every bind. Tapping a row opens
 * `WeiboInfoActivity` with the post serialized into the intent. As in the picture list, `parttype`
 * is saved and restored through the instance state.
 */
package com.elnoren.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.elnoren.entiy.Data;
import com.ellavel.fragment.ListFragment;
import com.ellavel.weibo.WeiboImageView;
import com.ellavel.weibo.WeiboInfoActivity;
import com.ellavel.weibo.WeiboItemInfor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TestWeiboListFragment extends ListFragment<WeiboItemInfor> {
	private static final String KEY_CONTENT = "TestWeiboListFragment:parttype";
	Drawable defaultimage;
	public static ListFragment<WeiboItemInfor> newInstance(String type) {
		TestWeiboListFragment tf = new TestWeiboListFragment();
		tf.init(type);
		return tf;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// Restores the saved type only when `init` has not already set one.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}
	@Override
	public void onfindView(View view) {
		getResources();
		setSecond(false);
	}
	@Override
	public void itemClick(WeiboItemInfor item, int position) {
		// `putSerializable` makes the whole WeiboItemInfor travel in the intent's extras, along
		// with the fixed `sname` value "sina".
		Intent intent = new Intent(getActivity(),
				WeiboInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("weoboInfo", item);
		intent.putExtra("sname", "sina");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@Override
	public View getListHeadview(WeiboItemInfor item) {
		return null;
	}
	
	@Override
	public View getListItemview(View itemView,
			WeiboItemInfor info,int position) {
		Viewitem holder;
		// A new row is inflated once and its child views are cached in the tag; recycled rows
		// reuse the cached holder.
		if (itemView==null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.wb_list_items, null);
			holder = new Viewitem();
			holder.create_time = (TextView) itemView.findViewById(R.id.wb_create_time);
			holder.nopic = (ImageView) itemView.findViewById(com.galbefen.R.id.wb_no_pc);
			holder.user_img = (ImageView) itemView
					.findViewById(com.galbefen.R.id.wb_user_img);
			holder.user_name = (TextView) itemView
					.findViewById(com.galbefen.R.id.wb_user_name);
			holder.text = (TextView) itemView.findViewById(com.galbefen.R.id.wb_text);
			holder.text_img = (WeiboImageView) itemView
					.findViewById(com.galbefen.R.id.myimageview);
			
			holder.retweeted = (LinearLayout) itemView
					.findViewById(com.galbefen.R.id.wv_retweeted);
			holder.status = (TextView) itemView
					.findViewById(com.galbefen.R.id.wb_status);
			holder.img = (WeiboImageView) itemView
					.findViewById(com.galbefen.R.id.wb_img);
			holder.source = (TextView) itemView.findViewById(com.galbefen.R.id.wb_source);
			holder.ccount = (TextView) itemView
					.findViewById(com.galbefen.R.id.wb_pinglun_count);
			holder.rcount = (TextView) itemView
					.findViewById(com.galbefen.R.id.wb_zhuanfa_count);
			holder.zf_username = (TextView)itemView.findViewById(R.id.wb_zf_username);
			itemView.setTag(holder);
		} else {
			holder = (Viewitem) itemView.getTag();
		}
		if (info != null) {
			String img = info.getThumbnail_pic();
			// With no thumbnail, both the picture and the `nopic` view are hidden, so a recycled
			// row does not keep the previous post's image.
			if ("".equals(img) || img == null) {
				holder.text_img.setVisibility(View.GONE);
				holder.nopic.setVisibility(View.GONE);
			} else {
				// Loads the thumbnail into the inner view and makes the picture visible again,
				// which undoes a GONE left by an earlier bind.
				downImg(holder.text_img.txt_view,holder.text_img, img, "thumb_");
				holder.text_img.setImg(img, info.getBmiddle_pic());
				holder.nopic.setVisibility(View.VISIBLE);
			}
			ShareApplication.mImageWorker.loadImage(info.getProfile_image_url(), holder.user_img);
			holder.text_img.isThumb = true;
			holder.img.isThumb = true;
			holder.user_name.setText(info.getName());
			Date createdAt = info.getCreated_at();
			// Formats to minute precision with the shared `sdf` pattern.
			holder.create_time.setText(sdf.format(createdAt));
			holder.text.setText(info.getText());
			// The retweet block is made visible only when the post quotes another post, and then
			// it is filled with that post's author, text and optional thumbnail.
			if (info.getRetweeted() != null) {
				holder.retweeted.setVisibility(View.VISIBLE);
				holder.zf_username.setText(info.getRetweeted().getName());
				holder.status.setText(info.getRetweeted().getText());
				String retweetThumb = info.getRetweeted().getThumbnail_pic();
				if ("".equals(retweetThumb) || retweetThumb == null) {
					holder.img.setVisibility(View.GONE);
				} else {
					downImg(holder.img.txt_view,holder.img, retweetThumb, "thumb_");
					holder.img.setImg(retweetThumb, info.getRetweeted().getBmiddle_pic());
					holder.nopic.setVisibility(View.VISIBLE);
				}
			} else {
				// Hidden explicitly because a recycled row may still show a previous post's
				// retweet.
				holder.retweeted.setVisibility(View.GONE);
			}
			holder.ccount.setText(info.getcCount());
			holder.rcount.setText(info.getrCount());
			// `fromHtml` strips the source's markup. Joining it to a String uses its plain text,
			// so any link styling is lost.
			holder.source.setText("来自"
					+ Html.fromHtml(info.getSource()));
		}
		return itemView;
	}
	
	/**
	 * One formatter per fragment, used by every row.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	static class Viewitem {
		ImageView nopic;
		ImageView user_img;
		TextView user_name;
		TextView zf_username;
		TextView create_time;
		TextView ccount;
		TextView rcount;
		TextView source;
		TextView status;
		TextView text;
		WeiboImageView text_img;
		LinearLayout retweeted;
		WeiboImageView img;
	}
	/**
	 * Does nothing for a null or empty URL. Otherwise it starts the image load and shows the outer
	 * picture view.
	 */
	private void downImg(final ImageView imageView,
			final WeiboImageView mainView, String url, String type) {
		if (!"".equals(url) && url != null) {
			ShareApplication.mImageWorker.loadImage(url, imageView);
			mainView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {
		// This list has no local copy, so it is filled only from the network.
		return null;
	}
	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst,String wbparttype) throws Exception {
		// The page size is passed through unchanged, unlike the picture list, which multiplies it
		// by the row width.
		Data d = DataSource.weilist_FromNet("https://api.weibo.com/2/statuses/user_timeline.json?source=YOUR_APP_KEY&uid=",oldtype, page, count);
		return d;
	} 
	
}
