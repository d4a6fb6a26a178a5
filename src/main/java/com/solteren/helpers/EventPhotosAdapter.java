package com.solteren.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solteren.casamentos.MainActivity;
import com.solteren.casamentos.R;
import com.solteren.utils.ContextSingleton;
import com.solteren.utils.Photo;
import com.solteren.utils.PhotosLocalService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adaptador de fotografias de um evento. Previnse como o método atualizar fotografias
 * obtenha mais fotografias, estas estejam atualizadas na interface gráfica.
 */
public class EventPhotosAdapter extends ArrayAdapter<Photo> implements View.OnClickListener{

	/** Identificador do URI da fotografia. */
	public static final String IMAGE_URI_ID = "image_uri";

	private int mTotal = 0;
	
	private ArrayList<Photo> mEventPhotos;
	
	private Activity mContext;
	
	private boolean mOverlayClickSet = false;

	private String mPhotoSelectedId, mPhotoComment, mPhotoLikes, mLikeCall;
	
	private boolean mPrivatePhotoLiked = false;
	
	private ProgressDialog mProgressDialog;

	public EventPhotosAdapter(Activity context, ArrayList<Photo> myPhotos) {
		super(context, R.layout.activity_my_photos_list_item);
		
		// Receção das fotografias do evento
		mContext = context;
		mEventPhotos = myPhotos;
		// mTotal starts as the size of the list passed in, and getCount returns it. New photos
		// must go through add(), which appends to this same list and raises mTotal; items put into
		// the list any other way are not shown.
		mTotal = mEventPhotos.size();
	}
	
	@Override
	public int getCount() {
		// The count comes from mTotal, not from the superclass, because the superclass constructor
		// receives no items.
		return mTotal;
	}
	
	@SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // reutilizar views
        if (rowView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate(R.layout.activity_my_event_photos_list_view_item, null, true);
            
            // configuração do view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.userIcon = (ImageView) rowView.findViewById(R.id.activity_my_event_photos_list_user_icon);
            viewHolder.username = (TextView) rowView.findViewById(R.id.activity_my_event_photos_list_username);
            viewHolder.date = (TextView) rowView.findViewById(R.id.activity_my_event_photos_date);
            viewHolder.commentText = (TextView) rowView.findViewById(R.id.activity_my_event_photos_comment);
            viewHolder.photo = (ImageView) rowView.findViewById(R.id.activity_my_event_photos_photo);
            rowView.setTag(viewHolder);
        }
        
        // preencher view holder via cache
        ViewHolder holder = (ViewHolder) rowView.getTag();
        
        String avatar = mEventPhotos.get(position).getAuthorAvatarByteArray();
        // a recycled row shows no avatar of its previous author
        holder.userIcon.setImageDrawable(null);
        // verificação de URL
        if (Patterns.WEB_URL.matcher(avatar.substring(1)).matches()) { 
        	// Avatars are fetched only while the service is bound.
        	if (ContextSingleton.serviceIsBound) // verificação do estado do serviço
        		fetchDrawableOnThread(holder.userIcon, avatar.substring(1));
        }
            
        String photoAuthor = mEventPhotos.get(position).getAuthor();

        // limitar nome do utilizador ao espaço disponível
        if (photoAuthor.length() > 25) {
        	// A 30-character name becomes its first 25 characters plus "...", so it is 28
        	// characters long.
        	photoAuthor = photoAuthor.substring(0, 25) + "...";
        }
        holder.username.setText(photoAuthor);
        
        holder.date.setText(mEventPhotos.get(position).getDateTime());
        
        String comment = mEventPhotos.get(position).getComment();
        
        // verificar se existem comentários
        if (comment.length() > 0) {
        	holder.commentText.setText(mEventPhotos.get(position).getComment());
        	holder.commentText.setVisibility(View.VISIBLE);
        } else {
        	holder.commentText.setVisibility(View.GONE);
        }
        // onClick reads this view's tag as the photo id. setDrawableOnThread sets that tag at once,
        // before the bitmap is decoded.
        holder.photo.setOnClickListener(this);
        
        setDrawableOnThread(holder.photo, mEventPhotos.get(position).getPhotoByteArray(),mEventPhotos.get(position).getPhotoId());
          
        // acesso ao layout que contém a fotografia em ecrã inteiro
        if (!mOverlayClickSet) {
        	RelativeLayout overlayLayout = (RelativeLayout) mContext.findViewById(R.id.activity_fullscreen_overlay_layout);
        	overlayLayout.setOnClickListener(this);
        	
        	ImageView likeButton = (ImageView) overlayLayout.findViewById(R.id.like_button);
        	likeButton.setOnClickListener(this);
        	
        	ImageView unlikeButton = (ImageView) overlayLayout.findViewById(R.id.unlike_button);
        	unlikeButton.setOnClickListener(this);
        	
        	mOverlayClickSet = true;
        }
        
        return rowView;
    }
	
	/**
	 * Permite que os caracteres especiais aceites por Java sejam mostrados corretamente.
	 * @param s String com página unicode em formato legível.
	 * @return String novamente convertida.
	 */
	private String unescape(String s) {
        int length = s.length();
        int i = 0;
        StringBuffer out = new StringBuffer(length);
        while(i < length) {
            char c = s.charAt(i++);
            if (c == '\\' && i < length) {
                c = s.charAt(i++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i, i+4), 16);
                    i += 4;
                }
            }
            out.append(c);
        }
        return out.toString();
    }
	
	/**
	 * Adiciona fotografias à lista de fotografias.
	 */
	@Override
	public void add(Photo object) {
		// This appends to the caller's list, which getView reads, and keeps mTotal equal to its
		// size. super.add keeps the superclass's own copy in step and notifies the list of the
		// change.
		mEventPhotos.add(object);
		mTotal++;
		super.add(object);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves the row photos, the overlay and both vote buttons, and it dispatches
		// on the view id.
		switch (v.getId()) {
		
		// Passa a interface para a lista de fotografias e remove a fotografia atual
		case R.id.activity_fullscreen_overlay_layout:
			// This flag is set back to true when fetchFullscreenPhotoTask shows the overlay.
			MainActivity.viewEventPhoto = false;
			RelativeLayout overlayLayout = (RelativeLayout) mContext.findViewById(R.id.activity_fullscreen_overlay_layout);
			overlayLayout.setVisibility(View.GONE);
			
			// Mostra a lista de fotos no tab do evento
			ListView photosListView = (ListView) mContext.findViewById(R.id.activity_layout_my_event_photos_list_view);
      	  	photosListView.setVisibility(View.VISIBLE);
      	  	
      	  	TextView textView = (TextView) mContext.findViewById(R.id.activity_layout_my_event_photos_total);
      	  	textView.setVisibility(View.VISIBLE);
			break;
			
		case R.id.like_button:
			// metodo de gostar
			Toast.makeText(mContext, "Gostou desta foto", Toast.LENGTH_SHORT).show();
			  
			  if (ContextSingleton.serviceIsBound) {
				  // Both buttons are hidden after one vote, so the same photo cannot be voted on
				  // again while it is open.
				  v.setVisibility(View.GONE);
				  
				  ImageView unlike = (ImageView) mContext.findViewById(R.id.unlike_button);
				  unlike.setVisibility(View.GONE);
				  
				  // atualizar GUI
				  TextView likes = (TextView) mContext.findViewById(R.id.activity_fullscreen_photo_likes);
				  // o texto tem o formato "<número> like(s)"
				  int number = Integer.parseInt(likes.getText().toString().split(" ")[0]);
				  number++;
				  if (number > 1) {
					  likes.setText(number + " likes");
				  } else {
					  likes.setText(number + " like");
				  }
				  
				  // A like sends +1. The confirmed unlike sends -1 for the same mPhotoSelectedId.
				  ContextSingleton.service.makeLikeOnPhoto(mPhotoSelectedId, 1);
			  }
			break;
			
		case R.id.unlike_button:
			if (ContextSingleton.serviceIsBound) {
				// An unlike is not sent straight away. The -1 is sent only from the OK button of
				// the confirmation dialog.
				showAlertDialog();
			}
			break;
		
		// mostra a fotografia em ecrã inteiro
		case R.id.activity_my_event_photos_photo:
			
			// Pedido da fotografia
			String call = "{'type':'"+PhotosLocalService.returnEncodedCallType("download_photo")+"', 'data':{'eventId':'"+ContextSingleton.CURRENT_EVENT_ID+"', 'photoId':"+ v.getTag() +", 'userId':'"+ContextSingleton.profileUserId+"'}}";
			// This is kept so the later like or unlike calls target the photo that was opened.
			mPhotoSelectedId = v.getTag().toString();
			new fetchFullscreenPhotoTask().execute(call);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Mostra a AlertDialog com botões de Cancelar e OK
	 */
	private void showAlertDialog() {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Deseja votar esta fotografia como indesejada? Após 3 votos ela será removida!")
		       .setTitle("Fotografia Indesejada")
		       .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // User cancelled the dialog
		           }
		       })
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
					  // Desativar botão de unlike
					  ImageView unlike = (ImageView) mContext.findViewById(R.id.unlike_button);
					  unlike.setVisibility(View.GONE);
					  
					  // Desativar botão de like
					  ImageView like = (ImageView) mContext.findViewById(R.id.like_button);
					  like.setVisibility(View.GONE);
					  
					  // Desativar contador de likes
					  TextView likes = (TextView) mContext.findViewById(R.id.activity_fullscreen_photo_likes);
					  likes.setVisibility(View.GONE);
					  
					  // The buttons and the counter are hidden before the vote is sent.
					  ContextSingleton.service.makeLikeOnPhoto(mPhotoSelectedId, -1);
				   }
		       });
		
		// 2. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Atualiza a imagem de perfil dos utilizadores das fotografias do evento.
	 * 
	 * @param avatarImageView ImageView para onde o avatar deverá ser colocado.
	 * @param url URL do avatar.
	 */
	public static void fetchDrawableOnThread(final ImageView avatarImageView, final String url) {
	    // The Handler binds to the calling thread's Looper, so this must be called from a thread
	    // that has one, as getView's thread does. handleMessage then sets the ImageView on that
	    // thread.
	    final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message message) {
	            Bitmap image = (Bitmap) message.obj;
	            avatarImageView.setImageBitmap(image);
	        }
	    };
	    Thread thread = new Thread() {
	        @Override
	        public void run() {
	        	Bitmap image = null;
	        	// The service state is checked again on the worker thread. If it is not bound, a
	        	// null bitmap is still posted to the handler.
	        	if (ContextSingleton.serviceIsBound) {
	        		image = ContextSingleton.service.makeCallToGetAvatarFromTask(url);
				}
	            Message message = handler.obtainMessage(1, image);
	            handler.sendMessage(message);
	        }
	    };
	    thread.start();
	}
	
	/**
	 * Coloca a imagem na ImageView através da descodificação do conteúdo em formato Base64.
	 * 
	 * @param photoImageView ImageView onde a imagem dece ser colocada.
	 * @param photoByteArray String com o conteúdo em binário.
	 * @param photoId Identificador da fotografia, guardado como tag da ImageView.
	 */
	@SuppressLint("HandlerLeak")
	public void setDrawableOnThread(final ImageView photoImageView,final String photoByteArray, final String photoId) {
	    final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message message) {
	            Bitmap image = (Bitmap) message.obj;
	            // A row recycled for another photo meanwhile keeps that photo's bitmap.
	            if (photoId.equals(photoImageView.getTag()))
	            	photoImageView.setImageBitmap(image);
	        }
	    };
	    photoImageView.setTag(photoId);
	    Thread thread = new Thread() {
	        @Override
	        public void run() {
	        	// BitmapFactory returns null when the decoded bytes are not an image. That null is
	        	// posted as well.
	        	byte[] imageAsBytes = Base64.decode(photoByteArray, Base64.DEFAULT);
	        	Bitmap image = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
	            Message message = handler.obtainMessage(1, image);
	            handler.sendMessage(message);
	        }
	    };
	    thread.start();
	}
	
	/**
	 * Reduz uma imagem para reduzir o número de bytes.
	 * 
	 * @param url Caminho da imagem.
	 * @param reqWidth Largura desejada.
	 * @param reqHeight Altura desejada.
	 * @return Bitmap reduzido.
	 */
	public Bitmap decodeSampledBitmapFromUri(String url, int reqWidth, int reqHeight) {

	    // 1. Get the dimensions of the bitmap
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // The bounds-only pass fills outWidth and outHeight without allocating pixels.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(url,options);

	    // 2. Determine how much to scale down the image
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	 
	    // 3. Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    // This second pass decodes the pixels at 1/inSampleSize of each dimension.
	    Bitmap bitmap = BitmapFactory.decodeFile(url, options);
	    
	    return bitmap;
	}
	
	/**
	 * Reduz uma imagem para um tamanho especificado por parâmetros.
	 * @param options Opções de inserção.
	 * @param reqWidth Largura desejada.
	 * @param reqHeight Altura desejada.
	 * @return Fator que a imagem deve ser reduzida.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // If the image is already within both requested sizes, the factor stays 1.
	    if ((height > reqHeight) || (width > reqWidth)) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            // The factor stays a power of two. For a 4000x3000 image with 500x500 requested:
	            // 2000/1 and 1500/1 give 2, 1000 and 750 give 4, then 500 is not greater than 500,
	            // so the result is 4 and the image decodes to 1000x750.
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}
	
	/**
	 * Permite através de Views no Design um acesso direto e mais eficiente.
	 */
    static class ViewHolder {
		/**
		 * Holds the row's views so findViewById runs only when a row is inflated.
		 */
		public TextView commentText, date, username;
		public ImageView photo, userIcon;
    }
    
    /**
     * Executa o pedido assíncrono GetLike para o servidor
     */
    class getLike extends AsyncTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... input) {
			// If the service is not bound, the server does not answer or the status is not 0, the
			// photo counts as not voted on.
			mPrivatePhotoLiked = false;
			if(ContextSingleton.serviceIsBound) {

            	JSONObject returnData = ContextSingleton.service.makeCallFromTask(input[0]);
            	try {
					if (returnData != null && returnData.getInt("status") == 0) {
						JSONObject returnJSONData = returnData.getJSONObject("data");
						
						// Atualiza variável de controlo da não permissão de multiplos likes/unlikes
						if (returnJSONData.getString("photoLike").equals("YES")) {
							mPrivatePhotoLiked = true;
						} else {
							mPrivatePhotoLiked = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void dummy) {
			ImageView likeButton = (ImageView) mContext.findViewById(R.id.like_button);
			ImageView unlikeButton = (ImageView) mContext.findViewById(R.id.unlike_button);
			
			if (mPrivatePhotoLiked) {
				likeButton.setVisibility(View.GONE);
				unlikeButton.setVisibility(View.GONE);
			} else {
				likeButton.setVisibility(View.VISIBLE);
				unlikeButton.setVisibility(View.VISIBLE);
			}
			
			// This closes the dialog opened in fetchFullscreenPhotoTask.onPreExecute. The wait
			// lasts until both tasks have finished.
			mProgressDialog.dismiss();
			
			super.onPostExecute(dummy);
		}
		
	}
	
    /**
     * Tarefa assíncrona para obter a fotografia em ecrã inteiro.
     */
    class fetchFullscreenPhotoTask extends AsyncTask<String, Void, Bitmap> {
	
    	@Override
    	protected void onPreExecute() {
    		mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("Aguarde...");
			mProgressDialog.show();
    		super.onPreExecute();
    	}
    	
		@Override
		protected Bitmap doInBackground(String... input) {
			
			if(ContextSingleton.serviceIsBound) {

            	JSONObject returnData = ContextSingleton.service.makeCallFromTask(input[0]);
            	
            	try {
					if (returnData != null && returnData.getInt("status") == 0) {
						JSONObject returnJSONData = returnData.getJSONObject("data");
						
						byte[] bitmapdata = Base64.decode(returnJSONData.getString("photo_high"), Base64.DEFAULT);
		            	Bitmap bmp = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
		            	
		            	mPhotoComment = returnJSONData.getString("title");
		            	mPhotoLikes = returnJSONData.getString("likes_num");
		            	
		            	// Preparação do pedido assícrono do like
		            	mLikeCall = "{'type':'"+PhotosLocalService.returnEncodedCallType("get_like")+"', 'data':{'photoId':"+returnJSONData.getString("photo_id")+", 'userId':'"+ContextSingleton.profileUserId+"'}}";

		            	return bmp;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// null is returned when the service is unbound, the server does not answer, the status
			// is not 0, or the JSON cannot be read.
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// no photo: nothing is shown, not even the previous photo's data
			if (result == null) {
				mProgressDialog.dismiss();
				return;
			}
			
			// Executar tarefa de pedido da permissão de like/unlike
			new getLike().execute(mLikeCall);
			
			// getLike has already been started and updates the buttons later. Its result decides
			// which buttons stay visible.
			MainActivity.viewEventPhoto = true;
			
			// obtenção da imagem full screen
        	ImageView imageView = (ImageView) mContext.findViewById(R.id.activity_fullscreen_photo_view);
			
			imageView.setImageBitmap(result);
			
			// desaparecimento do layout atual de informações de evento
			RelativeLayout overlayLayout = (RelativeLayout) mContext.findViewById(R.id.activity_fullscreen_overlay_layout);
			
        	// preenchimento do comentário da fotografia
        	TextView commentTextView = (TextView) mContext.findViewById(R.id.activity_fullscreen_photo_comment);
        	commentTextView.setText(mPhotoComment);
        	
        	RelativeLayout buttonsLayout = (RelativeLayout) mContext.findViewById(R.id.like_buttons_layout);
        	
        	// Número de likes da fotografia
        	TextView likesTextView = (TextView) mContext.findViewById(R.id.activity_fullscreen_photo_likes);
        	// "0" gives "0 likes" and "1" gives "1 like". A negative number leaves the previous
        	// text in place.
        	int likes = Integer.parseInt(mPhotoLikes);
        	
        	if (likes == 1) {
        		likesTextView.setText(mPhotoLikes + " like");
        	} else if (likes == 0 || likes > 1) {
        		likesTextView.setText(mPhotoLikes + " likes");
        	}
        	// This shows the button container. getLike then decides the visibility of each button.
        	buttonsLayout.setVisibility(View.VISIBLE);
        	
			overlayLayout.setVisibility(View.VISIBLE);
			
			// Esconder a lista de fotos para a certezas
			ListView photosListView = (ListView) mContext.findViewById(R.id.activity_layout_my_event_photos_list_view);
      	  	// The list and its total text stay hidden while the overlay is open. Tapping the
      	  	// overlay shows them again.
      	  	photosListView.setVisibility(View.GONE);
      	  	
      	  	TextView textView = (TextView) mContext.findViewById(R.id.activity_layout_my_event_photos_total);
      	  	textView.setVisibility(View.GONE);
			
			super.onPostExecute(result);
		}
	}

}
