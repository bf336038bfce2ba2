package com.lorlania.kangxi.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Claim (理赔) record rows of a policy: maps with claim_time, claim_reason and claim_money.
 */
public class PlicyGetAdapter2 extends PlicyGetAdapter {

	public PlicyGetAdapter2(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list, "claim_time", "claim_reason", "claim_money");
	}
}
