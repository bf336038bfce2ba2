/*
 * Entry screen for the question-and-answer feature: it holds a search box and opens the ask,
 * search-results and my-questions screens. The answer and search handlers both pass the box's
 * current text to ActivitySearchList as "key".
 */
package com.lorlania.kangxi.activity.zhidao;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;

public class ActivitySearch extends KangxiBaseActivity {
	private EditText et_kangxi_zhidao_search_text;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_kangxi_zhidao_search);
		leftBack();
		setTitleString(getResStr(R.string.kangxizhidao));
		intiview();
		super.initUI();
	}

	private void intiview() {
		et_kangxi_zhidao_search_text = getEditText(R.id.et_kangxi_zhidao_search_text);
	}

	@Override
	public void regUIEvent() {
		super.regUIEvent();
	}

	// 我要提问
	public void TiWen(View v) {
		startActivity(new Intent(context, ActivityTiWen.class));
	}

	// 问题回答
	public void HuiDa(View v) {
		// Same target and extra as Search, so both buttons open the results list for the typed
		// text.
		startActivity(new Intent(context, ActivitySearchList.class).putExtra(
				"key", getEditTextString(et_kangxi_zhidao_search_text)));
	}

	// 我的提问
	public void MyTiWen(View v) {
		startActivity(new Intent(context, ActivityMyTiWen.class));
	}

	// 搜索
	public void Search(View v) {
		startActivity(new Intent(context, ActivitySearchList.class).putExtra(
				"key", getEditTextString(et_kangxi_zhidao_search_text)));
	}

}
