/*
 * Builds protocol buffer request messages from method arguments and serializes each to bytes. It
 * publishes them as in-process broadcasts on "ConnectivityDown…" actions through
 * LocalBroadcastManager, and turns broadcasts arriving on "ConnectivityUp…" actions back into
 * parsed messages for a caller-supplied ModelReceiver. Every send method follows one path:
 * optionally build a RequestHeader, fill the message builder, write the message to a byte array
 * and put the bytes under the "data" extra. Callers register listeners with one of the addListener
 * methods and must keep the returned receiver to pass to the matching remove method. The only
 * state shared across calls is the stored Context.
 */
package velneria.android.ui.connectivitylayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds nothing but a Context, and each call looks up LocalBroadcastManager again. The three
 * listener classes are non-static inner classes with package-private constructors, so code outside
 * this package gets them only from the addListener methods of an instance.
 */
public class Connectivity {
	
	/**
	 * Tag for the debug line that each public send method writes before building its message.
	 */
	private static String mTAG = "Connectivity";
	
	/**
	 * Passed to LocalBroadcastManager.getInstance on every send, register and unregister. That
	 * manager is a per-process singleton reached through the application context, so any Context
	 * of the same app reaches the same set of receivers.
	 */
	private Context context;
	
	public Connectivity(Context ccontext) {
		context = ccontext;
	}
	
	
	/**
	 * Requests the rubricator model. Only fromCache is carried, inside the request header, and no
	 * viewID or other message field is set. This is the simplest instance of the request pattern
	 * shared by every send method below.
	 */
	public void sendRequestGetRubricator(Boolean fromCache) throws IOException {
		Log.d(mTAG, "sendRequestGetRubricator");
		
		Types.ModelRubricator.Builder requestBuilder = Types.ModelRubricator.newBuilder();
		
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
		
		// The header builder is passed rather than built. Protobuf builds the nested message when
		// the outer builder builds, so header fields set after this call but before build() would
		// still be included.
		requestBuilder.setRequestHeader(requestHeaderBuilder);
		
		// Serializing into an in-memory stream is why these methods declare IOException. writeTo
		// emits the message's wire bytes, and toByteArray copies them into the array that travels
		// in the intent.
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
		
		// The action string is the only routing key, so any component that handles this request
		// must filter on exactly "ConnectivityDownModelRubricator". The reply side uses the
		// separate "ConnectivityUpModelRubricator" action registered in addListenerWithType.
		Intent intent = new Intent("ConnectivityDownModelRubricator");
		intent.putExtra("data", binaryBuffer);
		// sendBroadcast only queues the intent, and LocalBroadcastManager delivers it later on the
		// main thread, so this method returns before any receiver runs. Broadcasts that find no
		// registered receiver are not kept for later, so listeners must be registered before the
		// reply can arrive.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	

	/**
	 * A single receiver class serves all 24 reply types. The type fixed at construction decides
	 * which message class the "data" bytes are parsed as. addListenerWithType creates it and
	 * registers it for the matching Up action.
	 */
	public class ConnectivityListener extends BroadcastReceiver {
		 
		/**
		 * Gets every parsed result as a plain Object, or null when parsing failed.
		 */
		private final ModelReceiver userReceiver;
		/**
		 * Must agree with the IntentFilter used at registration, and addListenerWithType sets both
		 * from the same argument. A listener built for ListenerForModelNews therefore sees only
		 * "ConnectivityUpModelNews" broadcasts and parses them as ModelNews.
		 */
		private final ConnectivityListenerType type;
		
		ConnectivityListener(ConnectivityListenerType cType, ModelReceiver cReceiver) {
			userReceiver = cReceiver;
			type = cType;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the stored type rather than on intent.getAction(), because
			// registration has already filtered the action. Each of the 24 enum constants has a
			// case, so the default branch is reached by no current constant.
			switch (type) {
				case ListenerForModelRubricator:
					getModelRubricatorFromIntent(intent);
					break;
				case ListenerForModelMaterials:
					getModelMaterialsFromIntent(intent);
					break;
				case ListenerForModelNews:
					getModelNewsFromIntent(intent);
					break;
				case ListenerForModelDocument:
					getModelDocumentFromIntent(intent);
					break;
				case ListenerForModelSearch:
					getModelSearchFromIntent(intent);
					break;
				case ListenerForModelInit:
					getModelInitFromIntent(intent);
					break;
				case ListenerForModelCacheControl:
					getModelCacheControlFromIntent(intent);
					break;
				case ListenerForModelSplashScreen:
					getModelSplashScreenFromIntent(intent);
					break;
				case ListenerForModelVideos:
					getModelVideosFromIntent(intent);
					break;
				case ListenerForModelGalleries:
					getModelGalleriesFromIntent(intent);
					break;
				case ListenerForModelSettings:
					getModelSettingsFromIntent(intent);
					break;
				case ListenerForModelRadio:
					getModelRadioFromIntent(intent);
					break;
				case ListenerForModelGallery:
					getModelGalleryFromIntent(intent);
					break;
				case ListenerForModelOneVideo:
					getModelOneVideoFromIntent(intent);
					break;
				case ListenerForModelPublishing:
					getModelPublishingFromIntent(intent);
					break;
				case ListenerForModelBuy:
					getModelBuyFromIntent(intent);
					break;
				case ListenerForModelFavoritesAddDel:
					getModelFavoritesAddDelFromIntent(intent);
					break;
				case ListenerForModelFavoritesList:
					getModelFavoritesListFromIntent(intent);
					break;
				case ListenerForModelAudio:
					getModelAudioFromIntent(intent);
					break;
				case ListenerForModelRestore:
					getModelRestoreFromIntent(intent);
					break;
				case ListenerForModelAdForView:
					getModelAdForViewFromIntent(intent);
					break;
				case ListenerForModelBanner:
					getModelBannerFromIntent(intent);
					break;
				case ListenerForModelSubscriptions:
					getModelSubscriptionsFromIntent(intent);
					break;
				case ListenerForModelAPNToken:
					getModelAPNTokenFromIntent(intent);
					break;
				default:
					break;
			}
		}
		
		
		/**
		 * Shared by every getModel…FromIntent method: read the "data" byte extra, parse it as this
		 * type's message class, and hand the result on. An InvalidProtocolBufferException is
		 * swallowed, leaving modelData null, so the receiver is still called, but with null.
		 */
		private void getModelRubricatorFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelRubricator modelData = null;
			try {
				modelData = Types.ModelRubricator.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			// Runs synchronously inside onReceive on the delivering thread, the main thread for
			// LocalBroadcastManager, so long work in the receiver delays every other local
			// broadcast.
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same read, parse and deliver steps, producing ModelMaterials. The receiver must cast the
		 * Object to that class, or handle null.
		 */
		private void getModelMaterialsFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelMaterials modelData = null;
			try {
				modelData = Types.ModelMaterials.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelNews, the reply to sendRequestGetNewsWithNode.
		 */
		private void getModelNewsFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelNews modelData = null;
			try {
				modelData = Types.ModelNews.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelDocument, the reply to sendRequestGetDocument.
		 */
		private void getModelDocumentFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelDocument modelData = null;
			try {
				modelData = Types.ModelDocument.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		/**
		 * Same steps for ModelSearch. Each search reply reaches every registered search listener,
		 * whatever viewID the request carried, because the action has no per-request suffix.
		 */
		private void getModelSearchFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelSearch modelData = null;
			try {
				modelData = Types.ModelSearch.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		/**
		 * Same steps for ModelInit, the reply to sendRequestInit.
		 */
		private void getModelInitFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelInit modelData = null;
			try {
				modelData = Types.ModelInit.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		/**
		 * Same steps for ModelCacheControl, the reply to sendRequestGetCacheInfo.
		 */
		private void getModelCacheControlFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelCacheControl modelData = null;
			try {
				modelData = Types.ModelCacheControl.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelSplashScreen.
		 */
		private void getModelSplashScreenFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelSplashScreen modelData = null;
			try {
				modelData = Types.ModelSplashScreen.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		/**
		 * Same steps for ModelVideos, the reply to sendRequestGetVideosBeforeID.
		 */
		private void getModelVideosFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelVideos modelData = null;
			try {
				modelData = Types.ModelVideos.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelGalleries, the reply to sendRequestGetGalleriesBeforeID.
		 */
		private void getModelGalleriesFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelGalleries modelData = null;
			try {
				modelData = Types.ModelGalleries.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelSettings.
		 */
		private void getModelSettingsFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelSettings modelData = null;
			try {
				modelData = Types.ModelSettings.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
                
                /**
                 * Same steps for ModelRadio, the reply to sendRequestRadioStartStop.
                 */
                private void getModelRadioFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelRadio modelData = null;
			try {
				modelData = Types.ModelRadio.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelGallery, the single-gallery reply, as opposed to ModelGalleries
		 * above.
		 */
		private void getModelGalleryFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelGallery modelData = null;
			try {
				modelData = Types.ModelGallery.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelOneVideo, the reply to sendRequestGetVideo.
		 */
		private void getModelOneVideoFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelOneVideo modelData = null;
			try {
				modelData = Types.ModelOneVideo.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelPublishing.
		 */
		private void getModelPublishingFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelPublishing modelData = null;
			try {
				modelData = Types.ModelPublishing.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelBuy, the reply to sendBuy. A malformed payload reaches the receiver
		 * as null, like every other type.
		 */
		private void getModelBuyFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelBuy modelData = null;
			try {
				modelData = Types.ModelBuy.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelFavoritesAddDel.
		 */
		private void getModelFavoritesAddDelFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelFavoritesAddDel modelData = null;
			try {
				modelData = Types.ModelFavoritesAddDel.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelFavoritesList.
		 */
		private void getModelFavoritesListFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelFavoritesList modelData = null;
			try {
				modelData = Types.ModelFavoritesList.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelAudio.
		 */
		private void getModelAudioFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelAudio modelData = null;
			try {
				modelData = Types.ModelAudio.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelRestore, the reply to sendRestoreTransactions.
		 */
		private void getModelRestoreFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelRestore modelData = null;
			try {
				modelData = Types.ModelRestore.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelAdForView.
		 */
		private void getModelAdForViewFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelAdForView modelData = null;
			try {
				modelData = Types.ModelAdForView.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelBanner, the reply to sendRequestOneBanner.
		 */
		private void getModelBannerFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelBanner modelData = null;
			try {
				modelData = Types.ModelBanner.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelSubscriptions.
		 */
		private void getModelSubscriptionsFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelSubscriptions modelData = null;
			try {
				modelData = Types.ModelSubscriptions.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
		
		
		/**
		 * Same steps for ModelAPNToken, the last listener type.
		 */
		private void getModelAPNTokenFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelAPNToken modelData = null;
			try {
				modelData = Types.ModelAPNToken.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
	}
	
	
	/**
	 * Requests a page of materials for a node. The header carries fromCache, viewID and
	 * lastChengeID. The message carries the node and the two before-values that page the result,
	 * and their meaning is left to the handler of the Down action.
	 */
	public void sendRequestGetMaterialsWithNode(String nodeID, int beforeDateUnixTime, int beforeDocumentID, 
							int viewID, String lastChengeID, Boolean fromCache) throws IOException {
		
		Log.d(mTAG, "sendRequestGetMaterialsWithNode");
			
		Types.ModelMaterials.Builder requestBuilder = Types.ModelMaterials.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
		requestHeaderBuilder.setViewID(viewID);
		requestHeaderBuilder.setLastChangeId(lastChengeID);
			
		// Generated protobuf string setters throw NullPointerException on null. A null nodeID
		// therefore fails here, before anything is broadcast.
		requestBuilder.setNodeID(nodeID);
		requestBuilder.setBeforeDateUnixTime(beforeDateUnixTime);
		requestBuilder.setBeforeDocumentId(beforeDocumentID);
		requestBuilder.setRequestHeader(requestHeaderBuilder);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        // A fresh array per call, so an intent never shares its payload with another request.
        byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelMaterials");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	
	
	
	
	/**
	 * Same shape as sendRequestGetMaterialsWithNode, field for field. Only the message class,
	 * ModelNews, and the action name differ.
	 */
	public void sendRequestGetNewsWithNode(String nodeID, int beforeDateUnixTime, int beforeDocumentID, 
			int viewID, String lastChengeID, Boolean fromCache) throws IOException {

		Log.d(mTAG, "sendRequestGetNewsWithNode");

		Types.ModelNews.Builder requestBuilder = Types.ModelNews.newBuilder();

		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
		requestHeaderBuilder.setViewID(viewID);
		requestHeaderBuilder.setLastChangeId(lastChengeID);

		requestBuilder.setNodeID(nodeID);
		requestBuilder.setBeforeDateUnixTime(beforeDateUnixTime);
		requestBuilder.setBeforeDocumentId(beforeDocumentID);
		requestBuilder.setRequestHeader(requestHeaderBuilder);

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();

		Intent intent = new Intent("ConnectivityDownModelNews");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * Requests one document by ID. fromStartNode goes into the message, while caching and change
	 * tracking go into the header as in the list requests.
	 */
	public void sendRequestGetDocument(int documentID, Boolean fromStartNode, 
			int viewID, String lastChengeID, Boolean fromCache) throws IOException {

		Log.d(mTAG, "sendRequestGetDocument");

		Types.ModelDocument.Builder requestBuilder = Types.ModelDocument.newBuilder();

		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
		requestHeaderBuilder.setViewID(viewID);
		requestHeaderBuilder.setLastChangeId(lastChengeID);

		requestBuilder.setDocumentId(documentID);
		requestBuilder.setFromStartNode(fromStartNode);
		requestBuilder.setRequestHeader(requestHeaderBuilder);

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();

		Intent intent = new Intent("ConnectivityDownModelDocument");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	
	/**
	 * Unlike the other content requests, the header carries only viewID, with no fromCache and no
	 * lastChangeId. The message field for the node is named Node here, not NodeID.
	 */
	public void sendRequestSearchWithQuery(String query, Types.SearchPeriod period, int offset, String nodeID, 
			int viewID) throws IOException {

		Log.d(mTAG, "sendRequestSearchWithQuery");

		Types.ModelSearch.Builder requestBuilder = Types.ModelSearch.newBuilder();

		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setViewID(viewID);
		
		requestBuilder.setQuery(query);
		requestBuilder.setPeriod(period);
		requestBuilder.setOffset(offset);
		requestBuilder.setNode(nodeID);
		requestBuilder.setRequestHeader(requestHeaderBuilder);

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();

		Intent intent = new Intent("ConnectivityDownModelSearch");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	/**
	 * Requests a picture by URL. The reply does not arrive on a fixed action:
	 * addListenerForPicture registers for "ConnectivityUpModelPicture" followed by the same URL. A
	 * listener must therefore be registered with the identical URL string before this call.
	 */
	public void sendRequestGetPicture(String url, int viewID, 
			Boolean fromCache) throws IOException {

		Log.d(mTAG, "sendRequestGetPicture");

		Types.ModelPicture.Builder requestBuilder = Types.ModelPicture.newBuilder();

		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
		requestHeaderBuilder.setViewID(viewID);
		
		requestBuilder.setURL(url);
		requestBuilder.setRequestHeader(requestHeaderBuilder);

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();

		Intent intent = new Intent("ConnectivityDownModelPicture");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * Separate receiver for picture replies. Its IntentFilter already contains the URL, so it
	 * needs no type switch and always parses ModelPicture.
	 */
	public class ConnectivityListenerForPicture extends BroadcastReceiver {
		 
		private final ModelReceiver userReceiver;

		ConnectivityListenerForPicture(ModelReceiver cReceiver) {
			userReceiver = cReceiver;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getModelPictureFromIntent(intent);
		}
			
			
	/**
	 * Same read, parse and deliver steps as ConnectivityListener, for ModelPicture. A bad payload
	 * reaches the receiver as null.
	 */
	private void getModelPictureFromIntent(Intent intent) {
		byte[] byteArrayExtra = intent.getByteArrayExtra("data");

		Types.ModelPicture modelData = null;
		try {
			modelData = Types.ModelPicture.parseFrom(byteArrayExtra);
		} catch (InvalidProtocolBufferException e) {}

		userReceiver.onReceive(modelData);
	}
	}
	
	

	/**
	 * Header carries only fromCache. androidTypeToSave is set on the message itself, so init and
	 * settings requests (sendRequestGetSettingsWithSaving) both carry an AndroidType.
	 */
	public void sendRequestInit(Boolean fromCache, Types.AndroidType androidTypeToSave) throws IOException {
		Log.d(mTAG, "sendRequestInit");
			
		Types.ModelInit.Builder requestBuilder = Types.ModelInit.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
			
		requestBuilder.setRequestHeader(requestHeaderBuilder);
		requestBuilder.setAndroidType(androidTypeToSave);
			
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelInit");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * Carries only a header with viewID, the same header field the content requests fill. Passing
	 * the viewID used in an earlier request puts that number in the cancel message. No listener
	 * type exists for a cancel reply.
	 */
	public void sendCancelForView(int viewID) throws IOException {
		Log.d(mTAG, "sendCancelForView");
		
		Types.ModelCancel.Builder requestBuilder = Types.ModelCancel.newBuilder();
		
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setViewID(viewID);
		
		requestBuilder.setRequestHeader(requestHeaderBuilder);
		
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
		
		Intent intent = new Intent("ConnectivityDownModelCancel");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	

	/**
	 * No request header is built. The two booleans are the whole message, and a request with both
	 * false still goes out.
	 */
	public void sendRequestGetCacheInfo(Boolean clear, Boolean clearFavorites) throws IOException {
		Log.d(mTAG, "sendRequestGetCacheInfo");
			
		Types.ModelCacheControl.Builder requestBuilder = Types.ModelCacheControl.newBuilder();
		requestBuilder.setClearCache(clear);
		requestBuilder.setClearFavorites(clearFavorites);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelCacheControl");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	/**
	 * No header. The count is sent as given, with no range check here, so zero or negative values
	 * are passed on unchanged.
	 */
	public void sendRequestGetSplashScreen(int picturesCount) throws IOException {
		Log.d(mTAG, "sendRequestGetSplashScreen");
			
		Types.ModelSplashScreen.Builder requestBuilder = Types.ModelSplashScreen.newBuilder();
		requestBuilder.setCount(picturesCount);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelSplashScreen");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	
	/**
	 * Pages videos by a string video ID plus a date, whereas sendRequestGetGalleriesBeforeID pages
	 * by an int gallery ID. The header is filled like the other list requests.
	 */
	public void sendRequestGetVideosBeforeID(String beforeVideoID, int beforeDateUnixTime, String node, int viewID, 
							String lastChengeID, Boolean fromCache) throws IOException {
			
		Log.d(mTAG, "sendRequestGetVideosBeforeID");
			
		Types.ModelVideos.Builder requestBuilder = Types.ModelVideos.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
		requestHeaderBuilder.setViewID(viewID);
		requestHeaderBuilder.setLastChangeId(lastChengeID);
			
		requestBuilder.setBeforeVideoId(beforeVideoID);
		requestBuilder.setBeforeDateUnixTime(beforeDateUnixTime);
		requestBuilder.setNode(node);
		requestBuilder.setRequestHeader(requestHeaderBuilder);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelVideos");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * Sends all three settings values even when saving is false. The flag travels in the message,
	 * and whether values are stored is decided by whoever handles the Down action. No request
	 * header is attached.
	 */
	public void sendRequestGetSettingsWithSaving(Boolean saving, int regionIDToSave, Types.DocFontSize docFontSizeToSave, 
			Types.AndroidType androidTypeToSave) throws IOException {
			
		Log.d(mTAG, "sendRequestGetSettingsWithSaving");
			
		Types.ModelSettings.Builder requestBuilder = Types.ModelSettings.newBuilder();
			
		requestBuilder.setRegionId(regionIDToSave);
		requestBuilder.setDocFontSize(docFontSizeToSave);
		requestBuilder.setSaveData(saving);
		requestBuilder.setAndroidType(androidTypeToSave);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelSettings");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
        
        /**
         * Sends a single message for both starting and stopping, with the URL carried either way.
         */
        public void sendRequestRadioStartStop(Boolean startWithTrue, String url) throws IOException {

		Log.d(mTAG, "sendRequestRadioStartStop");
			
		Types.ModelRadio.Builder requestBuilder = Types.ModelRadio.newBuilder();
			
		requestBuilder.setRadioUrl(url);
		// start and stop are always complements because stop is derived by negation. startWithTrue
		// = true gives start true, stop false, and false gives the reverse. Because of the
		// negation, a null Boolean throws NullPointerException on unboxing.
		requestBuilder.setStart(startWithTrue);
		requestBuilder.setStop(!startWithTrue);

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelRadio");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	
	/**
	 * Same header handling as the video paging request, but the gallery cursor is an int.
	 */
	public void sendRequestGetGalleriesBeforeID(int beforeGalleryID, int beforeDateUnixTime, String node, int viewID, 
							String lastChengeID, Boolean fromCache) throws IOException {

		Log.d(mTAG, "sendRequestGetGalleriesBeforeID");

		Types.ModelGalleries.Builder requestBuilder = Types.ModelGalleries.newBuilder();

		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
		requestHeaderBuilder.setViewID(viewID);
		requestHeaderBuilder.setLastChangeId(lastChengeID);

		requestBuilder.setBeforeGalleryId(beforeGalleryID);
		requestBuilder.setBeforeDateUnixTime(beforeDateUnixTime);
		requestBuilder.setNode(node);
		requestBuilder.setRequestHeader(requestHeaderBuilder);

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();

		Intent intent = new Intent("ConnectivityDownModelGalleries");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * Field order differs from the other list requests, but protobuf writes fields in field-number
	 * order, so setting nodeID last does not change the encoded bytes.
	 */
	public void sendRequestGetPublishingWithNode(String nodeID, int beforeDateUnixTime, int beforeIssueID, int viewID, 
			String lastChengeID, Boolean fromCache) throws IOException {
			
		Log.d(mTAG, "sendRequestGetPublishingWithNode");
			
		Types.ModelPublishing.Builder requestBuilder = Types.ModelPublishing.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
		requestHeaderBuilder.setViewID(viewID);
		requestHeaderBuilder.setLastChangeId(lastChengeID);
			
		requestBuilder.setBeforeDateUnixTime(beforeDateUnixTime);
		requestBuilder.setBeforeIssueId(beforeIssueID);
		requestBuilder.setRequestHeader(requestHeaderBuilder);
		requestBuilder.setNodeID(nodeID);
			
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelPublishing");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	
	/**
	 * Requests one gallery by its int ID, with the usual caching header.
	 */
	public void sendRequestGetGallery(int galleryID, int viewID, String lastChengeID, Boolean fromCache) throws IOException {
		Log.d(mTAG, "sendRequestGetGallery");
			
		Types.ModelGallery.Builder requestBuilder = Types.ModelGallery.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
		requestHeaderBuilder.setViewID(viewID);
		requestHeaderBuilder.setLastChangeId(lastChengeID);
			
		requestBuilder.setGalleryId(galleryID);
		requestBuilder.setRequestHeader(requestHeaderBuilder);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelGallery");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	/**
	 * Requests one video by its string ID. The reply arrives as ModelOneVideo, not ModelVideos.
	 */
	public void sendRequestGetVideo(String videoID, int viewID, String lastChengeID, Boolean fromCache) throws IOException {
		Log.d(mTAG, "sendRequestGetVideo");
			
		Types.ModelOneVideo.Builder requestBuilder = Types.ModelOneVideo.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
		requestHeaderBuilder.setViewID(viewID);
		requestHeaderBuilder.setLastChangeId(lastChengeID);
			
		requestBuilder.setVideoId(videoID);
		requestBuilder.setRequestHeader(requestHeaderBuilder);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelOneVideo");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	/**
	 * No header and no viewID, so a buy reply cannot be matched to a view through the header. The
	 * debug log line includes the purchase ID.
	 */
	public void sendBuy(String purchaseID, int issueID, int publishingID, String duration) throws IOException {
		Log.d(mTAG, "sendBuy. purchaseID: " + purchaseID);
			
		Types.ModelBuy.Builder requestBuilder = Types.ModelBuy.newBuilder();
			
		requestBuilder.setPurchaseID(purchaseID);
		requestBuilder.setIssueID(issueID);
		requestBuilder.setPublishingID(publishingID);
		requestBuilder.setDuration(duration);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelBuy");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	
	/**
	 * One message both adds and removes: addWithTrue chooses which. The item is a nested
	 * FavoriteItem, whose type, string ID and sub-ID are always set. subIdOrNull is an int, so a
	 * value is always sent.
	 */
	public void sendRequestAddDelInFavorites(Boolean addWithTrue, String stringID, 
			Types.FavoriteType type, int subIdOrNull) throws IOException {

		Log.d(mTAG, "sendRequestAddDelInFavorites");

		Types.ModelFavoritesAddDel.Builder requestBuilder = Types.ModelFavoritesAddDel.newBuilder();

		requestBuilder.setAdd(addWithTrue);

		Types.FavoriteItem.Builder favoriteItemBuilder = Types.FavoriteItem.newBuilder();
		favoriteItemBuilder.setType(type);
		favoriteItemBuilder.setId(stringID);
		favoriteItemBuilder.setSubId(subIdOrNull);
				
		requestBuilder.setItem(favoriteItemBuilder);

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();

		Intent intent = new Intent("ConnectivityDownModelFavoritesAddDel");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * Takes no arguments, so the header's viewID is the fixed 12345 rather than a caller's view.
	 * sendRequestDownloadIssue uses the same fixed number.
	 */
	public void sendRequestGetFavoritesList() throws IOException {
		Log.d(mTAG, "sendRequestGetFavoritesList");
			
		Types.ModelFavoritesList.Builder requestBuilder = Types.ModelFavoritesList.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setViewID(12345);
			
		requestBuilder.setRequestHeader(requestHeaderBuilder);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelFavoritesList");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * Requests one audio item by int ID, with the same header fields as the gallery and video
	 * requests.
	 */
	public void sendRequestGetAudio(int audioID, int viewID, String lastChengeID, Boolean fromCache) throws IOException {
		Log.d(mTAG, "sendRequestGetAudio");
			
		Types.ModelAudio.Builder requestBuilder = Types.ModelAudio.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setFromCache(fromCache);
		requestHeaderBuilder.setViewID(viewID);
		requestHeaderBuilder.setLastChangeId(lastChengeID);
			
		requestBuilder.setAudioId(audioID);
		requestBuilder.setRequestHeader(requestHeaderBuilder);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelAudio");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	/**
	 * Also uses a fixed viewID, here 123456, which differs from the 12345 used by the favorites
	 * list and issue download requests.
	 */
	public void sendRestoreTransactions() throws IOException {
		Log.d(mTAG, "sendRestoreTransactions");
			
		Types.ModelRestore.Builder requestBuilder = Types.ModelRestore.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setViewID(123456);
			
		requestBuilder.setRequestHeader(requestHeaderBuilder);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelRestore");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	/**
	 * Header carries only viewID. The target ID, request type and fromStartNode identify what the
	 * ad is for.
	 */
	public void sendRequestAdForView(int viewID, Types.AdForViewRequestType type, Boolean fromStartNode, int targetID) throws IOException {
		Log.d(mTAG, "sendRequestAdForView");
			
		Types.ModelAdForView.Builder requestBuilder = Types.ModelAdForView.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setViewID(viewID);
			
		requestBuilder.setTargetId(targetID);
		requestBuilder.setRequestType(type);
		requestBuilder.setFromStartNode(fromStartNode);
		requestBuilder.setRequestHeader(requestHeaderBuilder);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelAdForView");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * Zero is accepted for both the banner and platform IDs and is sent as is. Protobuf omits
	 * fields equal to their default from the encoding, so those IDs may be absent on the wire.
	 */
	public void sendRequestOneBanner(int bannerIDorZero, int platformIDorZero, int viewID, Types.BannerType bannerType, int targetID) throws IOException {
		Log.d(mTAG, "sendRequestOneBanner");
			
		Types.ModelBanner.Builder requestBuilder = Types.ModelBanner.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setViewID(viewID);
			
		requestBuilder.setTargetId(targetID);
		requestBuilder.setType(bannerType);
		requestBuilder.setId(bannerIDorZero);
		requestBuilder.setPlatformId(platformIDorZero);
		requestBuilder.setRequestHeader(requestHeaderBuilder);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelBanner");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	/**
	 * Reports shown news IDs. An empty iterable still sends a message with no IDs. Protobuf's
	 * addAll throws NullPointerException if any element is null, before any broadcast. No listener
	 * type exists for a reply.
	 */
	public void sendNewsShown(Iterable<? extends Integer> newsIds) throws IOException {
		Log.d(mTAG, "sendNewsShown");
			
		Types.ModelNewsShown.Builder requestBuilder = Types.ModelNewsShown.newBuilder();
			
		requestBuilder.addAllIds(newsIds);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelNewsShown");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	
	/**
	 * Carries the same banner identifiers as sendRequestOneBanner plus an event ID. It has no
	 * reply listener type, so it works as a one-way report.
	 */
	public void sendAdStatEvent(int eventID, int viewID, int bannerID, int platformID, Types.BannerType bannerType, int targetID) throws IOException {
		Log.d(mTAG, "sendAdStatEvent");
			
		Types.ModelStatEvent.Builder requestBuilder = Types.ModelStatEvent.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		requestHeaderBuilder.setViewID(viewID);
			
		requestBuilder.setEventId(eventID);
		requestBuilder.setTargetId(targetID);
		requestBuilder.setType(bannerType);
		requestBuilder.setBannerId(bannerID);
		requestBuilder.setPlatformId(platformID);
		requestBuilder.setRequestHeader(requestHeaderBuilder);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelStatEvent");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * The message holds only the publishing ID, with no header.
	 */
	public void sendRequestGetSubscriptionsForPublishing(int publishingID) throws IOException {
		Log.d(mTAG, "sendRequestGetSubscriptionsForPublishing");
			
		Types.ModelSubscriptions.Builder requestBuilder = Types.ModelSubscriptions.newBuilder();
			
		requestBuilder.setPublishingId(publishingID);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelSubscriptions");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * When token is null, neither token nor version is set, so an empty ModelAPNToken is still
	 * broadcast. version is sent only together with a non-null token.
	 */
	public void sendAPNToken(String token, String version) throws IOException {
		Log.d(mTAG, "sendAPNToken");
			
		Types.ModelAPNToken.Builder requestBuilder = Types.ModelAPNToken.newBuilder();
			
		if (token != null) {
			requestBuilder.setToken(token);
			requestBuilder.setVersion(version);
		}
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelAPNToken");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * One-way report of a shown document with no reply listener. paymentStatus goes through a
	 * string setter and must be non-null.
	 */
	public void sendDocShown(int documentID, Boolean fromStartNode, String paymentStatus, int issueID) throws IOException {
		Log.d(mTAG, "sendDocShown");
			
		Types.ModelDocShown.Builder requestBuilder = Types.ModelDocShown.newBuilder();
			
		requestBuilder.setId(documentID);
		requestBuilder.setFromStartNode(fromStartNode);
		requestBuilder.setPaymentStatus(paymentStatus);
		requestBuilder.setIssueID(issueID);
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelDocShown");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * A null issue node ID leaves nodeId unset instead of failing. The reply action uses the
	 * literal "null" for that case; see addListenerForDownloadIssues.
	 */
	public void sendRequestDownloadIssue(String issueNodeIDorNULL) throws IOException {
		Log.d(mTAG, "sendRequestDownloadIssue");
			
		Types.ModelDownloadIssues.Builder requestBuilder = Types.ModelDownloadIssues.newBuilder();
			
		Types.RequestHeader.Builder requestHeaderBuilder = Types.RequestHeader.newBuilder();
		// Fixed viewID, the same 12345 as sendRequestGetFavoritesList.
		requestHeaderBuilder.setViewID(12345);
			
		requestBuilder.setRequestHeader(requestHeaderBuilder);
		if (issueNodeIDorNULL != null) {
			requestBuilder.setNodeId(issueNodeIDorNULL);
		}
			
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		requestBuilder.build().writeTo(bos);
        final byte[] binaryBuffer = bos.toByteArray();
			
		Intent intent = new Intent("ConnectivityDownModelDownloadIssues");
		intent.putExtra("data", binaryBuffer);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * Receiver for issue-download replies. Like the picture listener, its action carries a
	 * per-issue suffix, so it always parses ModelDownloadIssues without a type switch.
	 */
	public class ConnectivityListenerForDownloadIssues extends BroadcastReceiver {
		private final ModelReceiver userReceiver;
		
		ConnectivityListenerForDownloadIssues(ModelReceiver cReceiver) {
			userReceiver = cReceiver;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getModelDownloadIssuesFromIntent(intent);
		}
		
		/**
		 * Same read, parse and deliver steps, yielding ModelDownloadIssues or null.
		 */
		private void getModelDownloadIssuesFromIntent(Intent intent) {
			byte[] byteArrayExtra = intent.getByteArrayExtra("data");
			
			Types.ModelDownloadIssues modelData = null;
			try {
				modelData = Types.ModelDownloadIssues.parseFrom(byteArrayExtra);
			} catch (InvalidProtocolBufferException e) {}
			
			userReceiver.onReceive(modelData);
		}
	}
	
	
	
	/**
	 * Selects the reply message class in ConnectivityListener.onReceive and the Up action in
	 * addListenerWithType, so a new reply type needs a constant plus a case in both switches.
	 * Picture and issue-download replies have their own listener classes instead of constants.
	 */
	public enum ConnectivityListenerType {
		ListenerForModelRubricator (1),
		ListenerForModelMaterials (2),
		ListenerForModelNews (3),
		ListenerForModelDocument (4),
		ListenerForModelSearch (5),
		ListenerForModelInit (6),
		ListenerForModelCacheControl (7),
		ListenerForModelSplashScreen (8),
		ListenerForModelVideos (9),
		ListenerForModelGalleries (10),
		ListenerForModelSettings (11),
		ListenerForModelRadio (12),
		ListenerForModelGallery (13),
		ListenerForModelOneVideo (14),
		ListenerForModelPublishing (15),
		ListenerForModelBuy (16),
		ListenerForModelFavoritesAddDel (17),
		ListenerForModelFavoritesList (18),
		ListenerForModelAudio (19),
		ListenerForModelRestore (20),
		ListenerForModelAdForView (21),
		ListenerForModelBanner (22),
		ListenerForModelSubscriptions (23),
		ListenerForModelAPNToken (24);
			
		private final int value;
		
		private int value() {
		    return value;
		}
			
		ConnectivityListenerType(int value) { 
		    this.value = value; 
		}
	}
	
	
	/**
	 * Registers for the action "ConnectivityUpModelPicture" with the URL appended verbatim. For
	 * URL "a.jpg" the filter is "ConnectivityUpModelPicturea.jpg". Only broadcasts with that exact
	 * action reach this listener.
	 */
	public ConnectivityListenerForPicture addListenerForPicture(String url, ModelReceiver receiver) {
		ConnectivityListenerForPicture listener = new ConnectivityListenerForPicture(receiver);
		LocalBroadcastManager.getInstance(context).registerReceiver(
							 listener, new IntentFilter("ConnectivityUpModelPicture" + url));
		return listener;
	}
	
	
	/**
	 * Registers for the action "ConnectivityUpModelDownloadIssues" with the issue appended. Both
	 * the returned listener and removeListenerForDownloadIssues are needed to stop delivery.
	 */
	public ConnectivityListenerForDownloadIssues addListenerForDownloadIssues(String issue, ModelReceiver receiver) {
		ConnectivityListenerForDownloadIssues listener = new ConnectivityListenerForDownloadIssues(receiver);
		// Mirrors the null case in sendRequestDownloadIssue. A null issue registers for
		// "ConnectivityUpModelDownloadIssuesnull", while issue "42" gives
		// "ConnectivityUpModelDownloadIssues42".
		if (issue == null) {issue = "null";}
		LocalBroadcastManager.getInstance(context).registerReceiver(
							 listener, new IntentFilter("ConnectivityUpModelDownloadIssues" + issue));
		return listener;
	}
	
	
	
	/**
	 * Creates the listener with the type, then registers it for the fixed Up action of that type.
	 * Each call makes a new receiver, so calling twice with the same type delivers each reply to
	 * the receiver twice until both are removed.
	 */
	public ConnectivityListener addListenerWithType(ConnectivityListenerType type, ModelReceiver receiver) {
		ConnectivityListener listener = new ConnectivityListener(type, receiver);
		
		// Has a case for each of the 24 constants and no default. A constant added without a case
		// here would return a listener that was never registered and so never fires.
		switch(type) {
			case ListenerForModelRubricator:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelRubricator"));
				break;
			case ListenerForModelMaterials:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelMaterials"));
				break;
			case ListenerForModelNews:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelNews"));
				break;
			case ListenerForModelDocument:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelDocument"));
				break;
			case ListenerForModelSearch:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelSearch"));
				break;
			case ListenerForModelInit:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelInit"));
				break;
			case ListenerForModelCacheControl:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelCacheControl"));
				break;
			case ListenerForModelSplashScreen:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelSplashScreen"));
				break;
			case ListenerForModelVideos:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelVideos"));
				break;
			case ListenerForModelGalleries:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelGalleries"));
				break;
			case ListenerForModelSettings:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelSettings"));
				break;
                        case ListenerForModelRadio:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelRadio"));
				break;
			case ListenerForModelGallery:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelGallery"));
				break;
			case ListenerForModelOneVideo:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelOneVideo"));
				break;
			case ListenerForModelPublishing:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelPublishing"));
				break;
			case ListenerForModelBuy:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelBuy"));
				break;
			case ListenerForModelFavoritesAddDel:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelFavoritesAddDel"));
				break;
			case ListenerForModelFavoritesList:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelFavoritesList"));
				break;
			case ListenerForModelAudio:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelAudio"));
				break;
			case ListenerForModelRestore:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelRestore"));
				break;
			case ListenerForModelAdForView:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelAdForView"));
				break;
			case ListenerForModelBanner:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelBanner"));
				break;
			case ListenerForModelSubscriptions:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelSubscriptions"));
				break;
			case ListenerForModelAPNToken:
				LocalBroadcastManager.getInstance(context).registerReceiver(
						 			listener, new IntentFilter("ConnectivityUpModelAPNToken"));
				break;
		}
		return listener;
	}
	
	
	/**
	 * Unregisters from every filter the listener was registered with. The listener must be the
	 * exact object returned by addListenerWithType.
	 */
	public void removeListener(ConnectivityListener listener) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
	}
	
	
	/**
	 * Same unregistration for a picture listener. Without it the listener stays registered for its
	 * URL.
	 */
	public void removeListenerForPicture(ConnectivityListenerForPicture listener) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
	}
	
	
	/**
	 * Same unregistration for an issue-download listener.
	 */
	public void removeListenerForDownloadIssues(ConnectivityListenerForDownloadIssues listener) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
	}
	
	
	/**
	 * Callback shared by all three listener classes. Data is typed Object, so implementations cast
	 * to the message class their listener parses, and must handle null from a failed parse.
	 */
	public static abstract class ModelReceiver {
		public abstract void onReceive(Object data);
	}
	
}
