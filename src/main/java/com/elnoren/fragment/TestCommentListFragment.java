/*
 * Comment list built on the generic ListFragment of Listitem rows, using the same
 * article_comment_items layout as the article comment list. It supplies the row view and saves and
 * restores parttype, and it overrides no data-loading method.
 */
package com.elnoren.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbefen.R;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;

public class TestCommentListFragment extends ListFragment<Listitem>{
	Drawable defaultimage;
	View listhead;
	
	private static final String KEY_CONTENT = "TestCommentListFragment:parttype";
	public static ListFragment<Listitem> newInstance(String type) {  
		TestCommentListFragment tf = new TestCommentListFragment();  
        tf.init(type);
        return tf;  
    }  
	

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup containers,
			Bundle savedInstanceState){
		// parttype comes from init in newInstance; it is read back from the bundle only when the
		// fragment was recreated without it.
		if ((parttype == null) && (savedInstanceState != null)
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
		// setSecond is set before super.onfindView, so the base setup runs with it already false.
		setSecond(false);
		super.onfindView(view);
	}
	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.article_comment_items, null); 
		}
		TextView title = (TextView) itemView.findViewById(R.id.article_comment_title);
		TextView content = (TextView) itemView.findViewById(R.id.article_comment_des);
		TextView time = (TextView) itemView.findViewById(R.id.article_comment_time);
		String des = item.des;
		// Only the literal text null is cleared; a null des goes to setText, which TextView shows
		// as empty text.
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		// The time line shows u_date, the field that TestListFragment fills from adddate.
		time.setText(item.u_date);
		return itemView;
	}

	@Override
	public View getListHeadview(final Listitem item) {
		return null;
	}
	
	@Override
	public void itemClick(Listitem item, int position) {
		
	}

}
