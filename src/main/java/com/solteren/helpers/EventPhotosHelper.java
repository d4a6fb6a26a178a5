package com.solteren.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solteren.casamentos.R;
import com.solteren.utils.ContextSingleton;
import com.solteren.utils.EndlessScrollListener;
import com.solteren.utils.Photo;
import com.solteren.utils.PhotosLocalService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper de suporte a tarefas assíncronas que buscam as fotografias do evento.
 */
public class EventPhotosHelper {

	private ListView mListView;
	
	private Activity mContext;
	
	private EventPhotosAdapter mAdapterEventPhotos; // Adaptador das fotografias do evento
	
	/**
	 * This becomes false once the first page holds between 1 and 9 photos. Each new first fetch
	 * sets it back to true.
	 */
	private boolean mMorePicturesToFetch = true; // booleano que indica a aplicação se é para tentar carregar mais fotografias
	
	/**
	 * The offset advances by 10 on each onLoadMore, matching a page size of 10, and each new first
	 * fetch starts it again from 0.
	 */
	private int mOffset = 0;
	
	public EventPhotosHelper(Activity activity) {
		this.mContext = activity;
	}
	
	/**
	 * Faz fetch às fotografias do evento.
	 * 
	 * @param inflater LayoutInflater usado para colocar a View.
	 * @param container ViewGroup usado para colocar a View.
	 * @param listView ListView onde as fotografias devem ser colocadas.
	 */
	public void fetchPicturesFromEvent(LayoutInflater inflater, ViewGroup container, ListView listView) {
		
		mListView = listView;
		// limpar cache de cores
        mListView.setCacheColorHint(0);
        
        // ativar fast scroll
        mListView.setFastScrollEnabled(true);
        
        // desativar cache de scroll
        mListView.setScrollingCacheEnabled(false);
        
        // A new list starts again from the first page.
        mOffset = 0;
        mMorePicturesToFetch = true;
        if (mMorePicturesToFetch)
        	new fetchPicturesTask().execute(); // executar tarefa que busca as fotografias do evento
        
	}
	
	/**
	 * Tarefa assíncrona que faz pedidos ao servidor para obter mais fotografias do evento.
	 */
	private class fetchMorePicturesTask extends AsyncTask<Integer, Void, JSONObject> {

		TextView mTotalTextView;
		
		@Override
		protected void onPreExecute() {
			
	        mTotalTextView = (TextView) mContext.findViewById(R.id.activity_layout_my_event_photos_total);
	        // mostrar a mensagem de carregamento
	    	mTotalTextView.setVisibility(View.VISIBLE);
	        mTotalTextView.setText("A carregar...");
			
			super.onPreExecute();
		}
		
		protected JSONObject doInBackground(Integer... input) {
        	
        	if(ContextSingleton.serviceIsBound) {
        		// The offset comes from onLoadMore, already advanced past the photos loaded so
        		// far.
        		String call = "{'type':'"+PhotosLocalService.returnEncodedCallType("download")+"', 'data':{'eventId':"+ContextSingleton.CURRENT_EVENT_ID+", 'userId':'"+ContextSingleton.profileUserId+"', 'offset':"+input[0]+"}}";
        		return ContextSingleton.service.makeCallFromTask(call);
        	}
    		
			return null;

        }

        protected void onPostExecute(JSONObject result) {
           
        	try {
            	if (result != null && result.getInt("status") == 0) {
            		JSONArray photosArray = result.getJSONArray("data");
            		
            		int size = photosArray.length();
            		for (int counter = 0; counter < size; counter++) {
            			
            			// Criação das fotografias e adição à lista de adaptação
            			Photo p = new Photo(photosArray.getJSONObject(counter).getString("photo"),  photosArray.getJSONObject(counter).getString("username"), photosArray.getJSONObject(counter).getString("avatar"), photosArray.getJSONObject(counter).getString("date"), photosArray.getJSONObject(counter).getString("title"),photosArray.getJSONObject(counter).getString("photoId"));
            			// Each photo goes through the adapter's add, so its count grows with the
            			// list.
            			mAdapterEventPhotos.add(p);
                    }
            		
            		mAdapterEventPhotos.notifyDataSetChanged();
            	}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
        	// The loading text is hidden whatever the outcome.
        	mTotalTextView.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
        
    }
	
	/**
	 * Tarefa assíncrona que faz um pedido ao servidor para obter a lista de fotografias do evento.
	 */
	private class fetchPicturesTask extends AsyncTask<Void, Void, JSONObject> {
		
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
        	progressDialog = new ProgressDialog(mContext);
        	progressDialog.setMessage("Aguarde...");
        	progressDialog.show();
        	super.onPreExecute();
        }
        
        protected JSONObject doInBackground(Void... nothing) {
        	
        	if(ContextSingleton.serviceIsBound) {
        		String call = "{'type':'"+PhotosLocalService.returnEncodedCallType("download")+"', 'data':{'eventId':'"+ContextSingleton.CURRENT_EVENT_ID+"', 'userId':'"+ContextSingleton.profileUserId+"', 'offset':"+mOffset+"}}";
        		return ContextSingleton.service.makeCallFromTask(call);
        	}
    		
			return null;

        }

        protected void onPostExecute(JSONObject result) {
        
        	try {
        		
        		// The result is null when the service was not bound or the server did not answer; a
        		// refused call (status not 0) gets the same message.
        		if (result == null || result.getInt("status") != 0) { // não foi possível obter as fotografias
        			TextView totalTextView = (TextView) mContext.findViewById(R.id.activity_layout_my_event_photos_total);
        			totalTextView.setText("Ocorreu um erro na ligação! Verifique a sua internet.");
        			totalTextView.setVisibility(View.VISIBLE);
        		} else if (result.getInt("status") == 0) {
            		JSONArray photosArray = result.getJSONArray("data");
            		
            		ArrayList<Photo> photos = new ArrayList<Photo>();
            		int size = photosArray.length();
            		for (int counter = 0; counter < size; counter++) {
            			
            			// Criação da fotografia e adição ao array de fotografias a colocar no adaptador
            			Photo p = new Photo(photosArray.getJSONObject(counter).getString("photo"),  photosArray.getJSONObject(counter).getString("username"), photosArray.getJSONObject(counter).getString("avatar"), photosArray.getJSONObject(counter).getString("date"), photosArray.getJSONObject(counter).getString("title"),photosArray.getJSONObject(counter).getString("photoId"));
            			photos.add(p);
                    }
            		
            		// No fotografias
            		if (photosArray.length() == 0) {
            			TextView totalTextView = (TextView) mContext.findViewById(R.id.activity_layout_my_event_photos_total);
            			totalTextView.setText("Ainda não há fotos no evento, seja o primeiro! Carregue na câmara para fotografar!");
            			totalTextView.setVisibility(View.VISIBLE);
            		} else if (photosArray.length() < 10) {
            			mMorePicturesToFetch = false;
            		}
            		
            		// Each first fetch builds a new adapter and scroll listener, replacing any
            		// previous ones.
            		EventPhotosAdapter adapter = new EventPhotosAdapter(mContext, photos);
	            	mListView.setAdapter(adapter);
            		
	            	mAdapterEventPhotos = adapter;
	            	
	            	// criação de um scroll listener para carregar as fotografias
	            	mListView.setOnScrollListener(new EndlessScrollListener() {
	        			
	        			@Override
	        			public void onLoadMore(int page, int totalItemsCount) {
	        				// The offset grows before the check, so it keeps rising to 10, 20 and
	        				// so on even after paging has stopped.
	        				mOffset = mOffset + 10;
	        				if (mMorePicturesToFetch)
	        					new fetchMorePicturesTask().execute(mOffset);
	        			}
	        		});
            	}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
			// fechar ProgressDialog
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
        
    }
	
	/**
	 * Carrega mais dados da Web (não usado).
	 * 
	 * @param offset Offset dos dados.
	 */
	public void customLoadMoreDataFromApi(int offset) {
	}
}
