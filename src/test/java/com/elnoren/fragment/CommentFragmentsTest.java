/*
 * Checks the comment list fragments. A comment row cached in the database under a cid is shown by
 * the test fragment, with des holding the text "null" rendered as empty. An attached article
 * fragment lists comments for the id it was created with, even after another instance is made.
 * getJsonStringAbreast throws JSONException on a picture-list response.
 */
package com.elnoren.fragment;

import static com.galbefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.elnoren.entiy.Urls;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.cache.DBHelper;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CommentFragmentsTest extends AppTest {

	@Test
	public void cachedItemsShowAsCommentRows() {
		Listitem li = new Listitem();
		li.cid = "c9";
		li.title = "阿明";
		// The four characters "null", not a null reference, are stored here, and the row must show
		// them as empty text.
		li.des = "null";
		li.u_date = "2013-06-01";
		DBHelper.getDBHelper().insertObject(li, "listitemarticle");
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListFragment<Listitem> f = TestCommentListFragment.newInstance("c9");
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// executePendingTransactions runs the commit at once, so the fragment's list view and
		// adapter exist before getView is called on them.
		a.getSupportFragmentManager().executePendingTransactions();
		View row = f.listview.getAdapter().getView(0, null, f.listview);
		assertEquals("阿明", text(row, R.id.article_comment_title));
		assertEquals("", text(row, R.id.article_comment_des));
		assertEquals("2013-06-01", text(row, R.id.article_comment_time));
	}

	@Test
	public void eachFragmentListsItsOwnArticle() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListFragment<?> f = ArticleCommentListFragment.newInstance("1001");
		// A second instance for another article is created but never attached; the attached
		// fragment must still show the rows of its own article.
		ArticleCommentListFragment.newInstance("1002");
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// The served list fills after the fragment is attached, so the test waits for a first
		// child row instead of reading the adapter at once.
		waitFor(() -> f.listview.getChildCount() > 0);
		assertEquals("网友小林", text(f.listview.getChildAt(0), R.id.article_comment_title));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test(expected = JSONException.class)
	public void replyWithoutTotalsFails() throws Exception {
		ArticleCommentListFragment.getJsonStringAbreast(Urls.main + "/api_v2.php?action=piclist&sa=101&offset=0&count=1");
	}
}
