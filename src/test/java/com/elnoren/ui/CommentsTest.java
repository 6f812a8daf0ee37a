/*
 * Drives the two comment screens through Robolectric: the list that shows an article's comments,
 * and the screen where a comment is written and sent. Each test starts an activity with the
 * article id as the "id" extra. Because rows arrive asynchronously, tests wait for them before
 * checking the rows, the toasts and the activity launched next. Sending only posts once a user row
 * has been stored by bind, so the posting tests call bind before the send click that should reach
 * the server.
 */
package com.elnoren.ui;

import static com.galbefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.weibo.WeiboGuanliActivity;
import com.ellavel.weibo.WeiboUserInfor;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.cache.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends AppTest {

	/**
	 * Runs the activity through setup, so onCreate, onStart and onResume have all run before the
	 * test touches its views.
	 */
	static <T extends android.app.Activity> T start(Class<T> c, String id) {
		return Robolectric.buildActivity(c, new Intent().putExtra("id", id)).setup().get();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The adapter must report at least one row before it is asked for one. The view for row 0 is
	 * built straight from the adapter, so the test does not depend on the ListView having laid out
	 * children.
	 */
	static View firstRow(ArticleCommentsActivity a) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.list_content);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		return lv.getAdapter().getView(0, null, lv);
	}

	/**
	 * Stores a user in the "weibouser" table. Without that row, a send click opens
	 * WeiboGuanliActivity instead of posting, as counterEmptyUnboundAndRefused shows.
	 */
	static void bind() {
		WeiboUserInfor u = new WeiboUserInfor();
		u.sname = "sina";
		u.userid = "s1";
		u.username = "小明";
		DBHelper.getDBHelper().insertObject(u, "weibouser");
	}

	@Test
	public void listShowsCommentsTotalAndButtons() throws Exception {
		ArticleCommentsActivity a = start(ArticleCommentsActivity.class, "1001");
		View row = firstRow(a);
		assertEquals("网友小林", text(row, R.id.article_comment_title));
		assertEquals("期待新专辑！", text(row, R.id.article_comment_des));
		assertEquals("2013-05-20 12:30", text(row, R.id.article_comment_time));
		// The total is shown in parentheses, so two comments read "(2)".
		assertEquals("(2)", a.how_text.getText().toString());
		a.findViewById(R.id.article_comment_img).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AritcleCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("id"));
		a.findViewById(R.id.comment_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void noCommentsShowsInvitation() throws Exception {
		ArticleCommentsActivity a = start(ArticleCommentsActivity.class, "5013");
		TextView nodata = (TextView) a.findViewById(R.id.nodata);
		waitFor(() -> nodata.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.article_comments_nodata), nodata.getText().toString());
	}

	@Test
	public void boundUserPostsAndSeesComment() throws Exception {
		bind();
		AritcleCommentActivity a = start(AritcleCommentActivity.class, "1003");
		a.mEditText.setText("好评abc");
		// The counter starts at 140. "好评abc" weighs 7 units in getCharacterNum, and the counter
		// shows 136, so 4 was deducted: half of 7, rounded up.
		assertEquals("136", a.zishu_textView.getText().toString());
		a.findViewById(R.id.send_btn).performClick();
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send clears the input box.
		assertEquals("", a.mEditText.getText().toString());
		// A new list screen for the same article shows the comment as stored on the server, titled
		// with the bound user's name.
		View row = firstRow(start(ArticleCommentsActivity.class, "1003"));
		assertEquals("小明", text(row, R.id.article_comment_title));
		assertEquals("好评abc", text(row, R.id.article_comment_des));
	}

	@Test
	public void counterEmptyUnboundAndRefused() throws Exception {
		AritcleCommentActivity a = start(AritcleCommentActivity.class, "9999");
		// The String built from a new char array holds 140 NUL characters, each replaced by a wide
		// character. That weighs 280 units, which uses up the whole counter, and the count turns
		// red at 0.
		a.mEditText.setText(new String(new char[140]).replace('\0', '字'));
		assertEquals("0", a.zishu_textView.getText().toString());
		assertEquals(a.getResources().getColor(R.color.red), a.zishu_textView.getCurrentTextColor());
		a.mEditText.setText("");
		// Empty input is refused with the data_not_null toast before any user check is made.
		a.findViewById(R.id.send_btn).performClick();
		assertEquals(a.getString(R.string.data_not_null), ShadowToast.getTextOfLatestToast());
		a.mEditText.setText("好");
		a.findViewById(R.id.send_btn).performClick();
		// With no bound user, the send click opens the binding screen and does not post.
		assertEquals(WeiboGuanliActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		bind();
		a.findViewById(R.id.send_btn).performClick();
		// Once a user is bound, the post for id 9999 fails, and the text stays in the box so it
		// can be sent again.
		waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("好", a.mEditText.getText().toString());
	}

	@Test
	public void characterNumCountsWideCharsTwice() {
		assertEquals(7, AritcleCommentActivity.getCharacterNum("好评abc"));
		// null counts as zero characters.
		assertEquals(0, AritcleCommentActivity.getCharacterNum(null));
	}
}
