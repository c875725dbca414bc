package com.talvitia.ycy.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.talvitia.TalviTiaClient;
import com.talvitia.http.HttpRequest;
import com.talvitia.ycy.DataResult;
import com.talvitia.ycy.UserContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request to the server, with the logged-in user's id and token, and parses the answer
 * into DataResult.data when its ErrCode is 0.
 */
public abstract class BaseTask<P> extends AsyncTask<P, Integer, DataResult> {
	private TaskListener listener;

	public void setTaskListener(TaskListener listener) {
		this.listener = listener;
	}

	/** @return "_n=..." and its arguments */
	protected abstract String getQuery(P[] params);

	/** @return the fields of a POST form, or null for a GET */
	protected Map<String, String> getForm(P[] params) {
		return null;
	}

	/** @return a form of the names and values given in turn */
	protected static Map<String, String> form(String... namesAndValues) {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return form;
	}

	protected Object parse(JSONObject json) {
		return null;
	}

	@Override
	protected DataResult doInBackground(P... params) {
		DataResult result = new DataResult();
		String query = getQuery(params);
		UserContext user = UserContext.getInstance();
		if (user.isLogged()) {
			query += "&userid=" + user.getUserId() + "&token=" + user.getToken();
		}
		try {
			HttpRequest request = new HttpRequest();
			request.execute(TalviTiaClient.getInstance().buildRequestUrl(query), getForm(params));
			result.json = new JSONObject(request.getResponse());
			result.state = 0;
			if (result.getErrCode() == 0) {
				result.data = parse(result.json);
			}
		} catch (Exception e) {
			Log.e("ycy", query, e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(DataResult result) {
		if (listener != null) {
			listener.complete(result);
		}
	}
}
