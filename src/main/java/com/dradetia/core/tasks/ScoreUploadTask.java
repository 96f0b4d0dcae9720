package com.dradetia.core.tasks;

import com.dradetia.core.helpers.StringUtils;

/**
 * Posts a scavenger hunt score to the score sheet's form, as FormPostTask posts any form: the
 * first parameter is the form's URL (the ScavGDocURL setting), the others are the fields in order.
 * An empty URL means the hunt has no score sheet, and nothing is sent (the result is then -1).
 */
public class ScoreUploadTask extends FormPostTask {

	@Override
	protected Object doInBackground(Object... params) {
		if (params.length == 0 || StringUtils.isEmpty((String) params[0])) {
			return Integer.valueOf(-1);
		}
		return super.doInBackground(params);
	}
}
