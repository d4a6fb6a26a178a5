/*
 * Fetches the current event's details on a background thread and fills the screen's title, date,
 * description and coordinates views. addEvents starts the task, and onPreExecute shows a progress
 * dialog. doInBackground sends an "event" call for ContextSingleton.CURRENT_EVENT_ID through the
 * bound service and turns a status-0 reply into an EventData. onPostExecute writes that to the
 * activity, or writes a connection-error text into the title, then dismisses the dialog. The
 * activity must already hold the views looked up by id.
 */
package com.solteren.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.solteren.casamentos.EventData;
import com.solteren.casamentos.R;
import com.solteren.utils.ContextSingleton;
import com.solteren.utils.PhotosLocalService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper de suporte à tarefa assíncrona que busca os detalhes do evento atual.
 */
public class MyNextEventHelper {

	private Activity mContext;

	public MyNextEventHelper(Activity activity) {
		this.mContext = activity;
	}

	/**
	 * Faz fetch aos detalhes do evento e mostra-os.
	 */
	public void addEvents() {
		// A new task object is made on each call, since an AsyncTask instance can be executed only
		// once.
		new fetchEventTask().execute();
	}

	/**
	 * Tarefa assíncrona que pede ao servidor os detalhes do evento.
	 */
	private class fetchEventTask extends AsyncTask<Void, Void, EventData> {

		/**
		 * Created on the UI thread in onPreExecute and dismissed in onPostExecute, so it stays up
		 * for the whole request.
		 */
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("Aguarde...");
			progressDialog.show();
			super.onPreExecute();
		}

		protected EventData doInBackground(Void... nothing) {

			// If the service is not bound yet, no call is made and null is returned, so the title
			// shows the connection-error text.
			if (ContextSingleton.serviceIsBound) {
				// The call is a string with single-quoted keys; the type is the encoded form of
				// "event", and the event id is placed inside the quotes as it stands.
				String call = "{'type':'"+PhotosLocalService.returnEncodedCallType("event")+"', 'data':{'eventId':'"+ContextSingleton.CURRENT_EVENT_ID+"'}}";
				JSONObject result = ContextSingleton.service.makeCallFromTask(call);
				try {
					// Only status 0 counts as success; a null reply or any other status falls
					// through to the null return.
					if (result != null && result.getInt("status") == 0) {
						JSONObject data = result.getJSONObject("data");
						// The first two numbers of "coordinates" become the pair; a missing key or
						// a shorter array throws JSONException, which is printed and also ends in
						// null.
						JSONArray coords = data.getJSONArray("coordinates");
						return new EventData(data.getString("title"), data.getString("date"), data.getString("description"),
								new double[] { coords.getDouble(0), coords.getDouble(1) });
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		protected void onPostExecute(EventData event) {
			TextView titleView = (TextView) mContext.findViewById(R.id.activity_next_events_title);
			// A null result covers an unbound service, a failed reply and a malformed reply alike.
			if (event == null) { // não foi possível obter o evento
				titleView.setText("Ocorreu um erro na ligação! Verifique a sua internet.");
			} else {
				titleView.setText(event.getTitle());
				((TextView) mContext.findViewById(R.id.activity_next_events_date)).setText(event.getDate());
				((TextView) mContext.findViewById(R.id.activity_next_events_description)).setText(event.getDescription());
				((TextView) mContext.findViewById(R.id.activity_next_events_coordinates)).setText(event.getCoords()[0] + ", " + event.getCoords()[1]);
			}
			// fechar ProgressDialog
			progressDialog.dismiss();
			super.onPostExecute(event);
		}
	}
}
