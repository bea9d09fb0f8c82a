/*
 * Drives two screen flows under Robolectric, each test starting from a reset server session. The
 * first chooses a region through three nested RegionActivity screens and a category in
 * MetadataActivity to fill the unit form. The second registers an observer through a form where
 * each missing field is refused with a toast before the next is filled in. Clicks do not open
 * screens here: each following activity is built by hand from the intent that next() returns. The
 * row and click helpers find and select list items once their adapter has loaded.
 */
package com.cynetor.easynotice;

import static com.cynetor.easynotice.ContactTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.Region;
import com.cynetor.easynotice.ui.BecomeObserverActivity;
import com.cynetor.easynotice.ui.EditOrganizationActivity;
import com.cynetor.easynotice.ui.MetadataActivity;
import com.cynetor.easynotice.ui.RegionActivity;
import com.cynetor.easynotice.ui.RegistObserverActivity;
import com.cynetor.easynotice.ui.RegistObserverNextActivity;
import com.cynetor.easynotice.ui.SelectAreaActivity;
import com.cynetor.easynotice.ui.SelectCityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** K: picking a region and a category for a unit; becoming an observer. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {

	/**
	 * TestServer.start resets the preferences singleton and logs out before each test, so neither
	 * test sees the other's user or session.
	 */
	@Before
	public void freshApp() throws Exception {
		TestServer.start();
	}

	/** Waits for the list to fill, then gives the row whose text (or Region name) is that. */
	static int row(ListView list, String name) throws Exception {
		// The adapter is null or empty until the app's HTTP answer is handled on the main looper;
		// searching earlier would wrongly report the name as not listed.
		TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			// Region items match by name; any other adapter matches by the area_name_tv text of a
			// freshly made row view, so that row layout must contain the id or the cast text read
			// throws.
			String text = item instanceof Region ? ((Region) item).getName()
					: ((TextView) a.getView(i, null, list).findViewById(R.id.area_name_tv)).getText().toString();
			// With duplicate names the first matching index wins.
			if (name.equals(text)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	static void click(ListView list, int i) {
		// The row view comes from the adapter rather than from the list's children, because the
		// list may never have been laid out; the position is passed again as the item id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** K1: the region tree and the category list fill the unit form. */
	@Test
	public void pickRegionAndCategoryForUnit() throws Exception {
		OrganizationTest.user("13900200001", "Region One");
		Organization org = new Organization();
		org.setId(1L);
		org.setName("Unit K");
		// The form receives the unit under the "parameter" extra.
		ActivityController<EditOrganizationActivity> edit = Robolectric.buildActivity(EditOrganizationActivity.class,
				new Intent().putExtra("parameter", org)).setup();
		edit.get().findViewById(R.id.rl_region).performClick();
		RegionActivity provinces = Robolectric.buildActivity(RegionActivity.class, next()).setup().get();
		ListView list = provinces.findViewById(R.id.list);
		// Tapping the row's ll_next control, not the row itself, descends one level; each level is
		// a new RegionActivity built from the started intent.
		list.getAdapter().getView(row(list, "广东省"), null, list).findViewById(R.id.ll_next).performClick();
		RegionActivity cities = Robolectric.buildActivity(RegionActivity.class, next()).setup().get();
		ListView cityList = cities.findViewById(R.id.list);
		cityList.getAdapter().getView(row(cityList, "广州市"), null, cityList).findViewById(R.id.ll_next).performClick();
		RegionActivity districts = Robolectric.buildActivity(RegionActivity.class, next()).setup().get();
		ListView districtList = districts.findViewById(R.id.list);
		int tianhe = row(districtList, "天河区");
		// A district row hides ll_next, so there is no deeper level and the choice is made by
		// clicking the row itself.
		assertEquals(View.GONE, districtList.getAdapter().getView(tianhe, null, districtList)
				.findViewById(R.id.ll_next).getVisibility());
		click(districtList, tianhe);
		// Choosing the district finishes all three region screens at once.
		assertTrue(provinces.isFinishing() && cities.isFinishing() && districts.isFinishing());
		// The choice is expected on the form only after it returns to the foreground, so the test
		// replays that return through the lifecycle; the text joins the three names with slashes
		// and the tag holds the numeric code.
		edit.pause().stop().restart().start().resume();
		TextView region = edit.get().findViewById(R.id.tv_region);
		assertEquals("广东省/广州市/天河区", region.getText().toString());
		assertEquals(440101L, region.getTag());

		edit.get().findViewById(R.id.rl_metadata).performClick();
		// Unlike the region screens, the category screen is started for a result, which has to be
		// handed back by hand below.
		ShadowActivity.IntentForResult forResult = shadowOf(edit.get()).getNextStartedActivityForResult();
		MetadataActivity meta = Robolectric.buildActivity(MetadataActivity.class, forResult.intent).setup().get();
		assertEquals("选择行政级别", ((TextView) meta.findViewById(R.id.tv_title)).getText().toString());
		ListView metaList = meta.findViewById(R.id.list);
		// Exactly three categories must load; index 1 picks the second one.
		TestServer.await(() -> metaList.getAdapter().getCount() == 3);
		click(metaList, 1);
		assertTrue(meta.isFinishing());
		// Robolectric does not deliver a finished activity's result by itself, so receiveResult
		// passes meta's result code and intent to the form.
		shadowOf(edit.get()).receiveResult(forResult.intent, shadowOf(meta).getResultCode(), shadowOf(meta).getResultIntent());
		TextView category = edit.get().findViewById(R.id.tv_metadata);
		assertEquals("市级", category.getText().toString());
		assertEquals(22L, category.getTag());
	}

	/** K2: profile fields, city and industries, then brands; each missing field is refused first; then the app knows the role. */
	@Test
	public void becomeObserver() throws Exception {
		OrganizationTest.user("13900200002", "Observer Two");
		BecomeObserverActivity become = Robolectric.buildActivity(BecomeObserverActivity.class).setup().get();
		become.findViewById(R.id.btn_become_observer).performClick();
		RegistObserverActivity regist = Robolectric.buildActivity(RegistObserverActivity.class, next()).setup().get();
		TextView sex = regist.findViewById(R.id.observer_sex_tv);
		// The sex field shows its value only once the profile has loaded; waiting for it means the
		// first press of next is judged on loaded data.
		TestServer.await(() -> "男".contentEquals(sex.getText()));
		regist.findViewById(R.id.btn_next).performClick();
		// Validation order is birthday, then city, then industry; each press of next shows only
		// the first field that is still missing.
		assertEquals("生日不能为空", ShadowToast.getTextOfLatestToast());

		regist.findViewById(R.id.observer_birthday_rl).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 means March, which is why the field then shows
		// 1990-03-15.
		picker.updateDate(1990, 2, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date listener's work is posted to the main looper, so it is idled before the field
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-03-15", ((TextView) regist.findViewById(R.id.observer_birthday_tv)).getText().toString());
		regist.findViewById(R.id.btn_next).performClick();
		assertEquals("所在城市不能为空", ShadowToast.getTextOfLatestToast());

		regist.findViewById(R.id.observer_city_rl).performClick();
		// Province and city screens both use the province_lv id for their list.
		SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, next()).setup().get();
		ListView provinces = area.findViewById(R.id.province_lv);
		click(provinces, row(provinces, "广东省"));
		SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, next()).setup().get();
		ListView cities = city.findViewById(R.id.province_lv);
		click(cities, row(cities, "深圳市"));
		// Picking a city closes both picker screens; here the names are joined with a space, not a
		// slash as on the unit form.
		assertTrue(area.isFinishing() && city.isFinishing());
		assertEquals("广东省 深圳市", ((TextView) regist.findViewById(R.id.observer_city_tv)).getText().toString());
		regist.findViewById(R.id.btn_next).performClick();
		assertEquals("请至少选中一个行业", ShadowToast.getTextOfLatestToast());

		GridView industries = regist.findViewById(R.id.interest_industry_gv);
		// More than one industry must load, but only the first is checked, so industryNames
		// carries just that one label.
		TestServer.await(() -> industries.getAdapter().getCount() > 1);
		CheckBox first = industries.getAdapter().getView(0, null, industries).findViewById(R.id.industry_cb);
		first.setChecked(true);
		regist.findViewById(R.id.btn_next).performClick();
		// A valid form starts the brand screen with the chosen industry names and city as extras.
		Intent toNext = next();
		assertEquals(first.getText().toString(), toNext.getStringExtra("industryNames"));
		assertEquals("广东省 深圳市", toNext.getStringExtra("city"));

		RegistObserverNextActivity brands = Robolectric.buildActivity(RegistObserverNextActivity.class, toNext).setup().get();
		ListView brandList = brands.findViewById(R.id.brand_lv);
		// The brand list holds exactly one group, and its row embeds a grid of brands.
		TestServer.await(() -> brandList.getAdapter() != null && brandList.getAdapter().getCount() == 1);
		brands.findViewById(R.id.btn_be_observer).performClick();
		assertEquals("请至少选择一个关注的品牌", ShadowToast.getTextOfLatestToast());
		GridView grid = brandList.getAdapter().getView(0, null, brandList).findViewById(R.id.interest_brand_gv);
		// The brand checkbox is clicked rather than set, so the click handler records the choice.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.industry_cb).performClick();
		brands.findViewById(R.id.btn_be_observer).performClick();
		// Submission completes only after the server answers; finishing the brand screen also
		// finishes the form and the become screen.
		TestServer.await(brands::isFinishing);
		assertTrue(regist.isFinishing() && become.isFinishing());

		// once the user's info is reloaded (the form loads it), the app knows the user is an observer
		BecomeObserverActivity again = Robolectric.buildActivity(BecomeObserverActivity.class).setup().get();
		again.findViewById(R.id.btn_become_observer).performClick();
		TextView reloaded = Robolectric.buildActivity(RegistObserverActivity.class, next()).setup().get().findViewById(R.id.observer_sex_tv);
		TestServer.await(() -> "男".contentEquals(reloaded.getText()));
		// After the reload, the same button refuses with a toast instead of opening the form.
		again.findViewById(R.id.btn_become_observer).performClick();
		assertEquals("您已是观察员了", ShadowToast.getTextOfLatestToast());
	}
}
