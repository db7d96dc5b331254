package com.valvozo.wentianji;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.github.mikephil.charting.charts.*;
import com.github.mikephil.charting.data.*;
import com.valvozo.wentianji.fragment.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchCTest {
	@Test
	public void main() throws Exception {
		TestSupport.touristLogin();
		StrategyTest.add("新能源", false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ThemeFragment themes = ThemeTest.child(StrategyTest.strategyTab(a), ThemeFragment.class, null);
		ListView lv = (ListView) themes.getView().findViewById(R.id.tab_lv);
		TestSupport.idleUntil(() -> StrategyTest.names(lv).size() == 1, 5000);
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.iv_index).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		System.out.println("INTENT " + i.getExtras());
		TianjinIndexActivity t = Robolectric.buildActivity(TianjinIndexActivity.class, i).setup().get();
		TestSupport.idleUntil(() -> false, 1500);
		LineChart lc = (LineChart) t.findViewById(R.id.lc);
		PieChart pc = (PieChart) t.findViewById(R.id.pc);
		System.out.println("LINE " + lc.getData().getXVals());
		for (Entry e : lc.getData().getDataSets().get(0).getYVals()) System.out.print(e.getVal() + " ");
		System.out.println("\nPIE " + pc.getData().getXVals());
		for (Entry e : pc.getData().getDataSets().get(0).getYVals()) System.out.print(e.getVal() + " ");
		ViewGroup rows = (ViewGroup) t.findViewById(R.id.ll_report_contrast);
		System.out.println("\nROWS " + rows.getChildCount());
		for (int k = 0; k < rows.getChildCount(); k++) System.out.println(" " + ((TextView) rows.getChildAt(k).findViewById(R.id.tv_report_contrast)).getText() + " w=" + rows.getChildAt(k).findViewById(R.id.v_report_contrast_total).getLayoutParams().width);
		System.out.println("TITLE " + ((TextView) t.findViewById(R.id.tv_index_header_title)).getText());
		t.findViewById(R.id.rl_share).performClick();
		TestSupport.idleUntil(() -> false, 1000);
		System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		t.findViewById(R.id.btn_report_1).performClick();
		System.out.println("POP " + shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
