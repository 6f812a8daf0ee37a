/*
 * Robolectric tests for the weibo screens. They cover binding and unbinding an account from the
 * account list, sharing an article through a bound or unbound account, showing a status with its
 * comments, and showing and saving a full picture. Each test starts with user u1 stored, and
 * account state is read back through DBHelper.select_one. Steps that finish off the main thread
 * are awaited with waitFor.
 */
package com.ellavel.weibo;

import static com.galbefen.TestSupport.waitFor;
import static com.galbefen.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.dao.DataSource;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeiboTest extends AppTest {
	/**
	 * Picture address shared by the status and picture tests; its cached file name comes from
	 * converPathToName.
	 */
	static final String BIG = "https://api.weibo.com/images/bmiddle/3580000000000102.png";

	@Before
	public void user() {
		PerfHelper.setInfo("set_user", "u1");
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// Builds the activity and runs it through its setup lifecycle before returning it.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent share() {
		// Share intent for article 1001 through the sina account; its title opens the generated
		// share text.
		return new Intent().putExtra("sname", "sina").putExtra("shortID", "").putExtra("aid", "1001")
				.putExtra("title", "歌手新专辑发布");
	}

	@Test
	public void accountsBindAndUnbind() throws Exception {
		WeiboGuanliActivity a = open(WeiboGuanliActivity.class, null);
		find(a, "腾讯微博");
		ListView lv = (ListView) a.findViewById(R.id.weiboguanli_list);
		// The first row is the sina account, which the clicks and database checks below rely on.
		TextView user = (TextView) lv.getChildAt(0).findViewById(R.id.st_weibo_title2);
		assertEquals("未绑定", user.getText().toString());
		// The first click binds: the row then shows the sina user name and the stored userid is
		// sinau1. The second click unbinds, and that finishes later, so the test waits for the
		// label before checking that userid is null again.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		find(a, "sina用户u1");
		assertEquals("sinau1", DBHelper.getDBHelper().select_one("sina").userid);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitFor(() -> "未绑定".equals(user.getText().toString()));
		assertNull(DBHelper.getDBHelper().select_one("sina").userid);
	}

	/**
	 * Inserts a bound sina account row directly, skipping the binding screen, then opens the share
	 * screen.
	 */
	static WeibofenxiangActivity bound(String userid) {
		WeiboUserInfor u = new WeiboUserInfor();
		u.sname = "sina";
		u.userid = userid;
		u.username = "sina用户u1";
		DBHelper.getDBHelper().insertObject(u, "weibouser");
		return open(WeibofenxiangActivity.class, share());
	}

	@Test
	public void shareSendsForBoundAccount() throws Exception {
		WeibofenxiangActivity a = bound("sinau1");
		assertEquals("sina用户u1", text(a, R.id.wb_bind_text));
		EditText e = (EditText) a.findViewById(R.id.wb_zhuanfa_conmment);
		// The share text, made of the title followed by the article address, is filled in
		// asynchronously, so the test waits for it before appending.
		waitFor(() -> e.getText().toString().equals(
				"歌手新专辑发布 http://nsns.vendor.example/api_v2.php?action=article&id=1001"));
		e.append(" 好听");
		a.findViewById(R.id.content_share).performClick();
		waitFor(a::isFinishing);
		assertEquals("分享成功", toast());
	}

	@Test
	public void shareRefusedSaysFailure() throws Exception {
		// With an empty userid the send fails; the screen shows the failure toast and stays open.
		WeibofenxiangActivity a = bound("");
		a.findViewById(R.id.content_share).performClick();
		waitFor(() -> "发送失败".equals(toast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void shareUnboundOpensAccounts() {
		// With no weibouser row, opening the share screen warns the user and starts the account
		// screen.
		WeibofenxiangActivity a = open(WeibofenxiangActivity.class, share());
		assertEquals("您还没有绑定该微博账号，请先绑定", toast());
		assertEquals(WeiboGuanliActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void statusShowsCommentsAndOpensPicture() throws Exception {
		// Takes the third status of the fetched timeline, which the assertions below expect to
		// carry a picture and comments.
		Object s = DataSource.weilist_FromNet("https://api.weibo.com/2/statuses/user_timeline.json?uid=",
				"1704582547", 0, 20).list.get(2);
		WeiboInfoActivity a = open(WeiboInfoActivity.class,
				new Intent().putExtra("weoboInfo", (WeiboItemInfor) s).putExtra("sname", "sina"));
		assertEquals("掌上娱乐", text(a, R.id.wb_user_name));
		assertEquals("新专辑封面曝光，你喜欢吗？", text(a, R.id.wb_text));
		find(a, "封面很好看！");
		a.findViewById(R.id.myimageview).performClick();
		// Clicking the picture starts the full-image screen with BIG as its path extra.
		assertEquals(BIG, shadowOf(a).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void pictureShowsAndSaves() throws Exception {
		WeiboShowImageActivity a = open(WeiboShowImageActivity.class, new Intent().putExtra("path", BIG));
		ImageView iv = (ImageView) a.findViewById(R.id.show_img);
		// The image loads asynchronously. Saving is tried only once it appears, and the file lands
		// under image/ with the converPathToName name.
		waitFor(() -> iv.getDrawable() != null);
		a.findViewById(R.id.down_btn).performClick();
		assertTrue(FileUtils.isFileExist("image/" + FileUtils.converPathToName(BIG)));
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void saveBeforeLoadAsksToWait() {
		// Appending 0 gives an address whose image has not loaded yet, so saving refuses with a
		// please-wait message.
		WeiboShowImageActivity a = open(WeiboShowImageActivity.class, new Intent().putExtra("path", BIG + "0"));
		a.findViewById(R.id.down_btn).performClick();
		assertEquals("图片尚未加载完成，请稍后再试", toast());
	}
}
