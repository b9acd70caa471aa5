/*
 * Runs a bound service that takes download requests from clients through a Messenger and serves
 * them on three worker threads: one for pictures, one for document-list requests and one for all
 * other tasks. The incoming handler files each request in a map keyed by what is to be fetched,
 * collecting every distinct reply Messenger for that key. It starts the matching worker if none is
 * running and answers the sender at once with IN_PROGRESS. Each worker takes one key, downloads it
 * outside the lock, then under the lock sends the outcome to every listener gathered meanwhile and
 * removes the key, exiting once its map is empty.
 */
package com.dorsatix.velneria.core;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class BackgroundService extends Service {
	private Thread mTasksThread;
	private Thread mDocumentsThread;
	private Thread mPicturesThread;
	final Messenger mMessenger = new Messenger(new IncomingMessage());
	
	/**
	 * Values carried in Message.what: IN_PROGRESS acknowledges a request, PICTURE marks both a
	 * picture request and its reply, and HIGH_PRIORITY routes a document-list request to the
	 * general task queue.
	 */
	public static final int IN_PROGRESS = -1;
	public static final int HIGH_PRIORITY = -3;
	public static final int PICTURE = -2;
	/**
	 * Bundle keys used both in incoming requests and in the replies the workers send.
	 */
	public static final String REQUEST_NAME = "request_name";
	public static final String REQUEST_AUX_NAME = "request_aux_name";
	public static final String REQUEST_DOC_NAME = "request_doc_name";
	
	/**
	 * Each map is guarded by its own monitor; a key stays present from its first request until its
	 * listeners have been notified.
	 */
	private HashMap<String, ArrayList<Messenger>> mPictures = new HashMap<String, ArrayList<Messenger>>();
	private HashMap<TaskBundle, ArrayList<Messenger>> mTasks = new HashMap<TaskBundle, ArrayList<Messenger>>();
	private HashMap<String, ArrayList<Messenger>> mDocuments = new HashMap<String, ArrayList<Messenger>>();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Clients talk to the service only through Messages sent to this Messenger's binder.
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
	}

	class IncomingMessage extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String request = msg.getData().getString(BackgroundService.REQUEST_NAME);
			String aux = msg.getData().getString(BackgroundService.REQUEST_AUX_NAME);

			if (msg.what == BackgroundService.PICTURE) {
				synchronized (mPictures) {
					if (mPictures.containsKey(request)) {
						// A Messenger already waiting on this key is not added twice, so each
						// client gets one reply per download.
						if (!mPictures.get(request).contains(msg.replyTo)) {
							mPictures.get(request).add(msg.replyTo);
						}
					} else {
						ArrayList<Messenger> tempList = new ArrayList<Messenger>();
						tempList.add(msg.replyTo);
						mPictures.put(request, tempList);
						// The worker field is read under the same lock the worker uses to clear
						// it, so a new entry is either seen by the running worker or starts a new
						// one.
						if (mPicturesThread == null
								|| mPicturesThread.getState() == Thread.State.TERMINATED) {
							mPicturesThread = new Thread(new PicturesThread());
							mPicturesThread.start();
						}
					}
				}
			} 
			else if(request.startsWith("GetDocsByDocIDList") && msg.what != BackgroundService.HIGH_PRIORITY){
				synchronized (mDocuments) {
					String id = request.split("/")[1]; // request has the form "GetDocsByDocIDList/<id>"
					
					if (mDocuments.containsKey(id)) {
						Log.d("KOMM","OLD TASK NEW LISTENER"); 
						if (!mDocuments.get(id).contains(msg.replyTo)) {
							mDocuments.get(id).add(msg.replyTo);
						}
					} else {
						Log.d("KOMM","NEW TASK NEW LISTENER"); 
						ArrayList<Messenger> tempList = new ArrayList<Messenger>();
						tempList.add(msg.replyTo);
						mDocuments.put(id, tempList);
						if (mDocumentsThread == null
								|| mDocumentsThread.getState() == Thread.State.TERMINATED) {
							mDocumentsThread = new Thread(new DocumentsThread());
							mDocumentsThread.start();
						}
					}
				}
			}
			else {
				synchronized (mTasks) {
					// Two requests with the same type and aux build equal TaskBundles, so the
					// second joins the first's listener list instead of downloading again.
					TaskBundle mTaskBundle = new TaskBundle(request, aux);
					
					if (mTasks.containsKey(mTaskBundle)) {
						Log.d("KOMM","OLD TASK NEW LISTENER"); 
						if (!mTasks.get(mTaskBundle).contains(msg.replyTo)) {
							mTasks.get(mTaskBundle).add(msg.replyTo);
						}
					} else {
						Log.d("KOMM","NEW TASK NEW LISTENER"); 
						ArrayList<Messenger> tempList = new ArrayList<Messenger>();
						tempList.add(msg.replyTo);
						mTasks.put(mTaskBundle, tempList);
						if (mTasksThread == null
								|| mTasksThread.getState() == Thread.State.TERMINATED) {
							mTasksThread = new Thread(new TasksThread());
							mTasksThread.start();
						}
					}
				}
			}

			try {
				// Every sender is acknowledged, including one that only joined a download already
				// pending.
				msg.replyTo.send(Message.obtain(null, BackgroundService.IN_PROGRESS, 0, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	class TasksThread implements Runnable {
		@Override
		public void run() {
			String requestType;
			String aux;
			TaskBundle bundleTask;
			
			while (true) {
				synchronized (mTasks) {
					if (mTasks.size() == 0) {
						// Clearing the field inside the lock lets the handler know it must start a
						// fresh thread for the next request.
						mTasksThread = null;
						return;
					}
					// Picks whichever key the HashMap yields first, so pending tasks are not
					// served in arrival order.
					bundleTask = mTasks.entrySet().iterator().next()
							.getKey();					
                }
				requestType = bundleTask.requestType;
				aux = bundleTask.aux;
								
				Request request;
				
				// A null aux selects the Request constructor without the extra argument, matching
				// how the key was stored.
				if (aux != null) {
					request = new Request(BackgroundService.this, requestType, aux);
				} else {
					request = new Request(BackgroundService.this, requestType);
				}
				
				// The download runs outside the lock so the handler can keep adding listeners to
				// this key meanwhile.
				int result = request.downloader();
				
				synchronized (mTasks) {
					Bundle data = new Bundle();
					data.putString(BackgroundService.REQUEST_NAME, requestType);

					// The download's return code is passed to listeners as Message.what, with the
					// request type in the Bundle.
					Message message = Message.obtain(null, result, 0, 0);
					message.setData(data);
					
					for (int i = 0; i < mTasks.get(bundleTask).size(); i++){
						try {
							// Each listener gets its own copy because a Message instance can be
							// sent only once.
							mTasks.get(bundleTask).get(i).send(Message.obtain(message));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					
					// Removed only after notifying, so a request arriving after this point starts
					// a new download.
					mTasks.remove(bundleTask);
				}
			}
		}
	}
	
	class DocumentsThread implements Runnable {
		@Override
		public void run() {
			String id;
			
			while (true) {
				synchronized (mDocuments) {
					if (mDocuments.size() == 0) {
						mDocumentsThread = null;
						return;
					}
					id = mDocuments.entrySet().iterator().next()
							.getKey();
                }
								
				// The document id taken from the request becomes the Request's aux argument.
				Request request = new Request(BackgroundService.this, "GetDocsByDocIDList", id);
				
				int result = request.downloader();
				
				synchronized (mDocuments) {
					Bundle data = new Bundle();
					// The reply carries the bare id under REQUEST_NAME and the request type under
					// REQUEST_DOC_NAME.
					data.putString(BackgroundService.REQUEST_NAME, id);
					data.putString(BackgroundService.REQUEST_DOC_NAME, "GetDocsByDocIDList");

					Message message = Message.obtain(null, result, 0, 0);
					message.setData(data);
					
					for (int i = 0; i < mDocuments.get(id).size(); i++){
						try {
							
							mDocuments.get(id).get(i).send(Message.obtain(message));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					
					mDocuments.remove(id);
				}
			}
		}
	}
	
	class TaskBundle{
		String requestType;
		String aux;

		public TaskBundle(String requestType, String aux){
			this.requestType = requestType;
			this.aux = aux;
		}
		
	    @Override
	    public int hashCode() {
	        // Sums 1 with the field hashes, skipping a null aux; equal bundles always get equal
	        // hashes, while swapped values such as ("a","b") and ("b","a") collide but are told
	        // apart by equals.
	        int hash = 1;
	        
	        hash = hash + requestType.hashCode();
	        
	        if (aux != null){
	        	hash = hash + aux.hashCode();
	        }
	        
	        return hash;
	    }

	    @Override
	    public boolean equals(Object object) {
	        boolean equal = false;
	        if (object != null) {
	            if (object == this) {
	                equal = true;
	            } else if (this.getClass() == object.getClass()) {
	                TaskBundle other = (TaskBundle)object;
	                // Each field matches when both are null or both are non-null and equal.
	                equal = (this.requestType != null ? (other.requestType != null && this.requestType.equals(other.requestType)) : other.requestType == null) &&
	                		(this.aux != null ? (other.aux != null && this.aux.equals(other.aux)) : other.aux == null) ;
	            }
	        }
	        return equal;
	    }
	}
	
	class PicturesThread implements Runnable {
		@Override
		public void run() {
			URL url;
			HttpURLConnection conn;
			Message message;
			String request;

			while (true) {
				synchronized (mPictures) {
					if (mPictures.size() == 0) {
						mPicturesThread = null;
						return;
					}
					request = mPictures.entrySet().iterator().next()
							.getKey();
                }

				// reported back to listeners; null when the download failed
				String result = request;
				// A request such as "42|<url>" gives id 42 and that URL; a non-numeric first part
				// throws NumberFormatException.
				int id = Integer.valueOf(request.split("\\|")[0]);
				String path = request.split("\\|")[1];
				
				// The cache path names a file written directly by the download; if it already
				// exists no network call is made and result keeps the request string.
				File sdDir = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/" + String.valueOf(id));
				
				if(!sdDir.exists()){
					String proxyHost = Proxy.getDefaultHost();
	                int proxyPort = Proxy.getDefaultPort();
					try {
						Log.d("requestPicture = ", path);
						url = new URL(path);
						
						// A positive default port means a system proxy is configured, so the
						// connection goes through it as an HTTP proxy.
						if (proxyPort > 0) {
	                        InetSocketAddress sa = new InetSocketAddress(proxyHost, proxyPort);
	                        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
	                        conn = (HttpURLConnection) url.openConnection(proxy);
	                    } else {
	                        conn = (HttpURLConnection) url.openConnection();
	                    }

						conn.setDoInput(true);
						// Connect and read each give up after 10 seconds.
						conn.setReadTimeout(10000);
						conn.setConnectTimeout(10000);
						conn.connect();
	
						// Any status other than 200 counts as a failure and leaves no file behind.
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();
							try {
								Bitmap bitmap = BitmapFactory.decodeStream(is);
								
								FileOutputStream out = new FileOutputStream(sdDir);
								try {
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								} finally {
									out.close();
								}
							} finally {
								is.close();
								conn.disconnect();
							}
						} else result = null;
					} catch (Exception e) {
						e.printStackTrace();
						// Deleting a partly written file keeps the exists check from treating it
						// as cached on the next request.
						sdDir.delete();
						result = null;
					}
				}
				
				synchronized (mPictures) {
					Bundle data = new Bundle();
					// Listeners receive the original request string on success or null on failure,
					// always with what set to PICTURE.
					data.putString(BackgroundService.REQUEST_NAME, result);
					if (result != null)
						Log.d("BGservice", result);
					else
						Log.d("BGservice", "download picture failed");

					message = Message.obtain(null, BackgroundService.PICTURE, 0, 0);
					message.setData(data);
					for (int i = 0; i < mPictures.get(request).size(); i++){
						try {
							mPictures.get(request).get(i).send(Message.obtain(message));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					mPictures.remove(request);
				}
			}
		}
	}
}
