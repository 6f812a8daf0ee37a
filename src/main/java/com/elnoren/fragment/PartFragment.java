/*
 * Hosts the favorites screen: a FavoritSecondView holding two parts, article favorites and picture
 * favorites, defined by getParts and backed by fragments from initFragment. The part type string
 * is kept across recreation through the instance bundle. The view itself is held in a field, so it
 * is reused whenever the fragment's view is rebuilt.
 */
package com.elnoren.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.R;
import com.ellavel.entity.part;
import com.ellavel.view.SecondScrollView;

import java.util.ArrayList;
import java.util.List;

public class PartFragment extends Fragment{
	private static final String KEY_CONTENT = "PartFragment:parttype";
	String parttype;
	public static PartFragment newInstance(String type) {  
		PartFragment tf = new PartFragment();  
        tf.init(type);
        return tf;  
    }  
    public void init(String type){
    	this.parttype = type;
    }
    
    LinearLayout containers;
    FavoritSecondView main_view;
    @Override
	public View onCreateView(LayoutInflater inflater,final ViewGroup view,
			Bundle savedInstanceState){
    	if ((parttype == null) && (savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
    		parttype = savedInstanceState.getString(KEY_CONTENT);
        }
    	
    	// The view is created once per fragment instance. On later calls it still belongs to the
    	// old container, so that container is emptied first, because adding a view that already
    	// has a parent throws IllegalStateException.
    	if(main_view==null){
    		main_view = new FavoritSecondView(getActivity());
    		containers = new LinearLayout(getActivity());
    		containers.addView(main_view);
    	}else{
    		if(containers!=null){
    			containers.removeAllViews();
    		}
    		containers = new LinearLayout(getActivity());
    		containers.addView(main_view);
    	}
		return containers;
	}
	
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}
	
	public class FavoritSecondView extends SecondScrollView{

		
		
		public FavoritSecondView(Context context) {
			super(context);
		}
		

		@Override
		public void setHeaderView(int layout) {
			// Inflating with this as root attaches the header to this view and returns this view,
			// so the lookups below search the whole view.
			View h = LayoutInflater.from(getContext()).inflate(layout, this);
			ImageView back=(ImageView) h.findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			TextView textview=(TextView) h.findViewById(R.id.head_ttile);
			textview.setText(com.ellavel.R.string.setting_collect_title);
	
		}

		@Override
		public List<part> getParts() {
			List<part> parts = new ArrayList<part>();  
			part p = new part();   
			p.part_name = "文章收藏"; 
			// TestListFragment treats values with this prefix as favorites and strips the prefix
			// to name the local table, here listitemarticle.
			p.part_sa = "AbsFavoritesActivitylistitemarticle";
			p.part_type = "news";
			parts.add(p);
			
			part p1 = new part();   
			p1.part_name = "图片收藏"; 
			p1.part_sa = "AbsFavoritesActivitylistitempic";
			p1.part_type = "news";
			parts.add(p1);
			return parts;
		}

		@Override
		public Fragment initFragment(int index, String fragmentinfo) {
			System.out.println(fragmentinfo+"=============================");
			// Only index 0 uses fragmentinfo; any other index gets a TestWeiboListFragment with a
			// fixed id string.
			if(index==0){
				return TestListFragment.newInstance(fragmentinfo);
			}else{
				return TestWeiboListFragment.newInstance("1000000000");
			}
			
		}
		
	}
}
