package com.mivorio.dev614192.app669782;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Owns the audio cache map and exposes it through AudioCacheStore by delegation. Downloads run
 * through FileDownloader and cache files are saved and loaded through AudioCacheSaver and
 * AudioCacheLoader. Progress and results are reported by broadcasts.
 */
public class AudioCacheService extends Service implements AudioCacheStore
{
	private AudioCacheStore cache = new AudioCacheMap();
	private CacheStatusListener listener;
	private final Handler handler = new Handler();
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private boolean saving;
	private String savingFileName;
	private boolean loading;
	private String loadingFileName;
	/**
	 * An empty string means no cache file has been loaded yet.
	 */
	private String loadedFileName = "";
	/**
	 * An empty string means no load is waiting for a save to finish.
	 */
	private String pendingFileName = "";
	
	@Override
	public void onCreate()
	{
		// onDestroy leaves cache null, and EMPTY is a shared placeholder, so either case gets a
		// fresh writable map.
		if(cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
			
		// Every status change is both broadcast and passed on to the listener set through
		// setListener.
		cache.setListener(new CacheStatusListener()
		{
			@Override
			public final void onStatusChanged(String fromUri, CacheItem.Status status)
			{
				// broadcast a status change
				broadcastStatus(fromUri, status);
				
				// notify our listener
				if(listener != null)
					listener.onStatusChanged(fromUri, status);
			}
		});

		// create the downloader receiver, if needed
		if(downloaderReceiver == null)
		{
			// define the set of broadcasts the receiver will receive
			IntentFilter intentFilter = new IntentFilter(
					FileDownloaderReceiver.ACTION_DOWNLOADED);
			intentFilter.addAction(FileDownloaderReceiver.ACTION_DOWNLOADING);
			intentFilter.addAction(FileDownloaderReceiver.ACTION_CANCELLED);
			intentFilter.addAction(FileDownloaderReceiver.ACTION_ERROR);
				    
			// attach the default category so the broadcasts will be received
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    
			// create the downloader receiver and register it with the application
			downloaderReceiver = new FileDownloaderReceiver();
			if(downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, intentFilter);
		}
		
		// create the saver receiver, if needed
		if(saverReceiver == null)
		{
			// define the set of broadcasts the receiver will receive
			IntentFilter intentFilter = new IntentFilter(
					AudioCacheSaverReceiver.ACTION_CACHE_SAVED);
			intentFilter.addAction(AudioCacheSaverReceiver.ACTION_CANCELLED);
			intentFilter.addAction(AudioCacheSaverReceiver.ACTION_ERROR);
				    
			// attach the default category so the broadcasts will be received
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    
			// create the saver receiver and register it with the application
			saverReceiver = new AudioCacheSaverReceiver();
			if(saverReceiver != null)
			{
				registerAppReceiver(saverReceiver, intentFilter);
				// The saving state is reset only when the receiver is newly created.
				saving = false;
				savingFileName = "";
			}
		}

		// create the loader receiver, if needed
		if(loaderReceiver == null)
		{
			// define the set of broadcasts the receiver will receive
			IntentFilter intentFilter = new IntentFilter(
					AudioCacheLoaderReceiver.ACTION_CACHE_LOADED);
			intentFilter.addAction(AudioCacheLoaderReceiver.ACTION_CANCELLED);
			intentFilter.addAction(AudioCacheLoaderReceiver.ACTION_ERROR);
				    
			// attach the default category so the broadcasts will be received
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    
			// create the loader receiver and register it with the application
			loaderReceiver = new AudioCacheLoaderReceiver();
			if(loaderReceiver != null)
			{
				registerAppReceiver(loaderReceiver, intentFilter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	/**
	 * The overload with an export flag exists only from API 33 (TIRAMISU); earlier releases use
	 * the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter)
	{
		// only broadcasts from within this application are delivered
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		
		// see if this is a start request
		if(action.equals("com.mivorio.dev614192.app669782.AudioCache.action.START"))
			return START_NOT_STICKY;
		
		// see if this is a download request
		else if(action.equals("com.mivorio.dev614192.app669782.AudioCache.action.DOWNLOAD"))
		{
			// download the item to the cache
			String fromUri = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev614192.app669782.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev614192.app669782.extra.AUTOPLAY", false);
			download(fromUri, overwrite, autoplay);
		}
		
		// see if this is a delete item request
		else if(action.equals("com.mivorio.dev614192.app669782.AudioCache.action.DELETE"))
		{
			// delete the item from the cache
			String fromUri = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FROM_URI");
			deleteItem(fromUri);
		}
		
		// see if this is a create or update request
		else if(action.equals("com.mivorio.dev614192.app669782.AudioCache.action.SET_ITEM"))
		{
		}
		
		// see if this is a save cache request
		else if(action.equals("com.mivorio.dev614192.app669782.AudioCache.action.SAVE_CACHE"))
		{
			// save the cache using the saver service
			String fileName = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FILENAME");
			// A missing or empty file name falls back to the default cache file. The same default
			// is used for loading.
			if(fileName == null || fileName.length() == 0)
				fileName = "com.mivorio.dev614192.app669782_cache.dat";
			saveCache(fileName);
		}
		
		// see if this is a load cache request
		else if(action.equals("com.mivorio.dev614192.app669782.AudioCache.action.LOAD_CACHE"))
		{
			// load the cache using the loader service
			String fileName = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FILENAME");
			if(fileName == null || fileName.length() == 0)
				fileName = "com.mivorio.dev614192.app669782_cache.dat";
			loadCache(fileName);
		}
		
		// do not restart the service if it is killed
		return START_NOT_STICKY;
	}
	
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay)
	{
		if(cache != null && fromUri != null && fromUri.length() > 0)
		{
			// see if the file exists only if overwrite is not requested
			if(overwrite == false)
			{
				// see if the item has already been cached
				if(cache.isCached(fromUri))
				{
					// get the full path for this item
					String toPath = cache.getFilePath(fromUri);
					
					// get the file pointed to by the item's file path
					File file = new File(toPath);
					// If the item is marked cached but its file is gone, control falls through and
					// it is downloaded again.
					if(file.exists())
					{
						// item is cached, notify the user right away
						cache.setStatus(fromUri, CacheItem.Status.READY);
						
						// send the status change
						Intent intent = new Intent();
						intent.setAction("com.mivorio.dev614192.app669782.AudioCache.broadcast.ALREADY_IN_CACHE");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra("com.mivorio.dev614192.app669782.extra.FROM_URI", fromUri);
						intent.putExtra("com.mivorio.dev614192.app669782.extra.TO_PATH", toPath);
						intent.putExtra("com.mivorio.dev614192.app669782.extra.AUTOPLAY", autoplay);
						sendBroadcast(intent);
						return true;
					}
				}
			}
			
			// check external storage
			if(StorageUtil.isExternalStorageAvailable())
			{
				// queue the item for download
				cache.setStatus(fromUri, CacheItem.Status.QUEUED);
				
				// ensure the folders exist
				File folder = new File(cache.getCacheDirectory());
				// The result is not checked; an existing directory is left as is.
				folder.mkdirs();
				
				// create a file path and file name for the file
				String toPath = cache.createFileName(fromUri);
				cache.setFilePath(fromUri, toPath);
				
				// start the download
				Intent downloadIntent = new Intent(this, FileDownloader.class);
				downloadIntent.putExtra("com.mivorio.dev614192.app669782.extra.FROM_URI", fromUri);
				downloadIntent.putExtra("com.mivorio.dev614192.app669782.extra.TO_PATH", cache.getFilePath(fromUri));
				downloadIntent.putExtra("com.mivorio.dev614192.app669782.extra.ACCEPT_HEADER", "audio/*");
				downloadIntent.putExtra("com.mivorio.dev614192.app669782.extra.AUTOPLAY", autoplay);
				downloadIntent.putExtra("com.mivorio.dev614192.app669782.extra.OVERWRITE", false);
				// The downloader is told that text/html responses are unacceptable for this audio
				// download.
				ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
				unacceptableMimeTypes.add("text/html");
				downloadIntent.putStringArrayListExtra("com.mivorio.dev614192.app669782.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
				startService(downloadIntent);
				return true;
			}
		}
		return false;
	}
	
	public final boolean deleteItem(String fromUri)
	{
		if(cache != null && fromUri != null && fromUri.length() > 0)
		{
			// check external storage
			if(StorageUtil.isExternalStorageAvailable())
			{
				// see if this file is already cached
				if(cache.isCached(fromUri))
				{
					// get the full path for this item
					final String toPath = cache.getFilePath(fromUri);
					
					// deleteItem returns true for any cached item, even when the path is empty.
					// The outcome of an actual deletion arrives later as a DELETED or ERROR
					// broadcast.
					if(toPath != null && toPath.length() > 0)
					{
						// get the file pointed to by the item's file path
						File file = new File(toPath);
						if(file.exists())
						{
							// create a new delete task to delete the item
							FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback()
							{
								@Override
								public final void onComplete(boolean success)
								{
									if(success)
									{
										// set the item status
										cache.setComplete(fromUri, false);
										cache.setStatus(fromUri, CacheItem.Status.READY);
										
										// broadcast the file's deletion
										broadcastDeleted(fromUri, toPath);
									}
									else
									{
										// notify the user that we could not delete the file
										String error = getString(R.string.unable_to_delete_file, toPath);
										broadcastError(fromUri, error);
									}
								}
							});
							deleteTask.execute(toPath);
						}
						else
						{
							// file is missing, mark the item as ready for download
							cache.setComplete(fromUri, false);
							cache.setStatus(fromUri, CacheItem.Status.READY);
						}
					}
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Switches to another cache file. If one is already loaded and differs, it is saved first and
	 * the new name is held in pendingFileName; the saver receiver loads it once that save ends,
	 * whether it succeeded, was cancelled or failed. With nothing loaded yet, the file is loaded
	 * directly. fileName must not be null.
	 */
	public final void changeCache(String fileName)
	{
		if(fileName.length() > 0)
		{
			if(loadedFileName != null && loadedFileName.length() != 0)
			{
				// save the current cache first; the requested one is loaded once saving ends
				if(!fileName.equals(loadedFileName))
				{
					pendingFileName = fileName;
					saveCache(loadedFileName);
				}
				else
					pendingFileName = "";
			}
			else
				loadCache(fileName);
		}
	}
	
	public final void cancelDownload(String fromUri)
	{
		if(cache != null && fromUri != null && fromUri.length() > 0)
		{
			// only an active download is cancelled
			CacheItem.Status status = cache.getStatus(fromUri);
			// In effect only a DOWNLOADING item gets a cancel request; queued items are left as
			// they are.
			if(status != CacheItem.Status.QUEUED && status == CacheItem.Status.DOWNLOADING)
			{
				Intent cancelIntent = new Intent("com.mivorio.dev614192.app669782.FileDownloader.action.CANCEL", null,
						getApplicationContext(), FileDownloader.class);
				cancelIntent.putExtra("com.mivorio.dev614192.app669782.extra.FROM_URI", fromUri);
				startService(cancelIntent);
			}
		}
	}

	/**
	 * Each delegating method returns a neutral value or does nothing while cache is null, for
	 * example after onDestroy.
	 */
	@Override
	public final boolean contains(String fromUri)
	{
		return cache != null ? cache.contains(fromUri) : false;
	}

	@Override
	public final CacheItem getItem(String fromUri)
	{
		return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
	}

	@Override
	public final boolean isCached(String fromUri)
	{
		return cache != null ? cache.isCached(fromUri) : false;
	}

	@Override
	public final CacheItem.Status getStatus(String fromUri)
	{
		return cache != null ? cache.getStatus(fromUri) : CacheItem.Status.NONE;
	}

	@Override
	public final String getFilePath(String fromUri)
	{
		return cache != null ? cache.getFilePath(fromUri) : "";
	}

	@Override
	public final String getFileName(String fromUri)
	{
		return cache != null ? cache.getFileName(fromUri) : "";
	}

	@Override
	public final String getCacheDirectory()
	{
		return cache != null ? cache.getCacheDirectory() : "";
	}

	@Override
	public final String createFileName(String fromUri)
	{
		return cache != null ? cache.createFileName(fromUri) : "";
	}

	@Override
	public final void setListener(CacheStatusListener listener)
	{
		// The listener is kept on the service rather than on the map, so it survives the map being
		// replaced by a load.
		this.listener = listener;
	}

	@Override
	public final void setProgress(String fromUri, int progress)
	{
		if(cache != null)
			cache.setProgress(fromUri, progress);
	}

	@Override
	public final void setProgressAndStatus(String fromUri, int progress, CacheItem.Status status)
	{
		if(cache != null)
			cache.setProgressAndStatus(fromUri, progress, status);
	}

	@Override
	public final void setStatus(String fromUri, CacheItem.Status status)
	{
		if(cache != null)
			cache.setStatus(fromUri, status);
	}

	@Override
	public final void setFilePath(String fromUri, String filePath)
	{
		if(cache != null)
			cache.setFilePath(fromUri, filePath);
	}

	@Override
	public final void setComplete(String fromUri, boolean complete)
	{
		if(cache != null)
			cache.setComplete(fromUri, complete);
	}

	@Override
	public void onDestroy()
	{
		// unregister the broadcast receivers
		if(downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		// unregister the saver receiver if needed
		if(saverReceiver != null)
		{
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}

		// unregister the loader receiver if needed
		if(loaderReceiver != null)
		{
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		
		// save the cache to disk
		saveCache(loadedFileName);
		
		if(cache != null)
			cache.setListener(null);
		// After this, the delegating methods return their defaults (false, empty strings,
		// Status.NONE).
		cache = null;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder<>(this);
	}

	/**
	 * Sends an empty FILE extra and no ERROR_MESSAGE, so receivers cannot tell which item or file
	 * failed.
	 */
	final void broadcastError()
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev614192.app669782.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev614192.app669782.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastError(String fromUri, String message)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev614192.app669782.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev614192.app669782.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.mivorio.dev614192.app669782.extra.FILE", fromUri);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String fromUri)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev614192.app669782.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The name or URI travels in the FILENAME extra, the key used for both saver and loader
		// cancellations.
		intent.putExtra("com.mivorio.dev614192.app669782.extra.FILENAME", fromUri);
		sendBroadcast(intent);
	}
	
	final void broadcastSaved(String filePath)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev614192.app669782.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev614192.app669782.extra.FILENAME", filePath);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String filePath)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev614192.app669782.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev614192.app669782.extra.FILENAME", filePath);
		sendBroadcast(intent);
	}
	
	final void broadcastStatus(String fromUri, CacheItem.Status status)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev614192.app669782.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent as its enum name, so receivers turn it back with Status.valueOf.
		intent.putExtra("com.mivorio.dev614192.app669782.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev614192.app669782.extra.FILE", fromUri);
		sendBroadcast(intent);
	}
	
	final void broadcastDeleted(String fromUri, String toPath)
	{
		// send the deletion notice
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev614192.app669782.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev614192.app669782.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev614192.app669782.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	
	private void saveCache(String filePath)
	{
		// create the intent to start the saver service
		if(filePath != null && filePath.length() > 0)
		{
			// see if we are already busy saving
			if(cache != null && !filePath.equals(savingFileName))
			{
				// save the cache using the saver service
				Intent intent = new Intent(this, AudioCacheSaver.class);
				// The cast holds because cache is only ever assigned AudioCacheMap instances,
				// either from this class or from the loader's reply.
				intent.putExtra("com.mivorio.dev614192.app669782.extra.AUDIO_CACHE", (AudioCacheMap)cache);
				intent.putExtra("com.mivorio.dev614192.app669782.extra.FILENAME", filePath);
				saving = true;
				savingFileName = filePath;
				startService(intent);
			}
		}
	}
	
	/**
	 * An inner class, so it reads and resets the service's save state and pending name. Its
	 * onReceive runs on the main thread, like the service callbacks.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		public static final String ACTION_CACHE_SAVED
				= "com.mivorio.dev614192.app669782.AudioCacheSaver.broadcast.SAVED";

		public static final String ACTION_CANCELLED
				= "com.mivorio.dev614192.app669782.AudioCacheSaver.broadcast.CANCELLED";
		
		public static final String ACTION_ERROR
				= "com.mivorio.dev614192.app669782.AudioCacheSaver.broadcast.ERROR";
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(ACTION_CACHE_SAVED.equals(action))
			{
				// extract the file name
				String fileName = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FILENAME");
				// Replies for any file other than savingFileName are ignored, so a reply from an
				// earlier save does not clear the state or start the pending load.
				if(fileName != null && fileName.equals(savingFileName))
				{
					// notify subscribers
					broadcastSaved(fileName);
					saving = false;
					savingFileName = "";
					
					// see if we need to load another cache
					if(pendingFileName != null && pendingFileName.length() > 0)
					{
						// load the requested cache now
						loadCache(pendingFileName);
						// Also clears the name when loadCache skipped it because that file was
						// already loading.
						pendingFileName = "";
					}
				}
			}
			else if(ACTION_CANCELLED.equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FILENAME");
				if(fileName != null && fileName.equals(savingFileName))
				{
					// notify subscribers
					broadcastCancelled(fileName);
					saving = false;
					savingFileName = "";
					
					// see if we need to load another cache
					if(pendingFileName != null && pendingFileName.length() > 0)
					{
						// load the requested cache now
						loadCache(pendingFileName);
						pendingFileName = "";
					}
				}
			}
			else if(ACTION_ERROR.equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FILENAME");
				if(fileName != null && fileName.equals(savingFileName))
				{
					// notify subscribers
					broadcastError();
					saving = false;
					savingFileName = "";
					
					// see if we need to load another cache
					if(pendingFileName != null && pendingFileName.length() > 0)
					{
						// load the requested cache now
						loadCache(pendingFileName);
						pendingFileName = "";
					}
				}
			}
		}
	}
	
	final void loadCache(String filePath)
	{
		// create the intent to start the loader service
		if(filePath != null && filePath.length() > 0)
		{
			// see if we are already busy loading
			if(cache != null && !filePath.equals(loadingFileName))
			{
				// load the cache using the loader service
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.mivorio.dev614192.app669782.extra.FILENAME", filePath);
				loading = true;
				// Only the loader reply for the most recent file is accepted, since the receiver
				// matches on loadingFileName.
				loadingFileName = filePath;
				startService(intent);
				
				// see if this was a pending load request
				if(filePath.equals(pendingFileName))
					pendingFileName = "";
			}
		}
	}
	
	public class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		public static final String ACTION_CACHE_LOADED
			= "com.mivorio.dev614192.app669782.AudioCacheLoader.broadcast.LOADED";

		public static final String ACTION_CANCELLED
			= "com.mivorio.dev614192.app669782.AudioCacheLoader.broadcast.CANCELLED";
		
		public static final String ACTION_ERROR
			= "com.mivorio.dev614192.app669782.AudioCacheLoader.broadcast.ERROR";
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(ACTION_CACHE_LOADED.equals(action))
			{
				// extract the file name
				final String fileName = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FILENAME");
				if(fileName != null && fileName.equals(loadingFileName))
				{
					// assign our cache to the loaded file
					loadedFileName = fileName;
					AudioCacheMap loadedCache = intent.getParcelableExtra("com.mivorio.dev614192.app669782.extra.AUDIO_CACHE");
					// The whole map is replaced by the loaded one. loadedFileName is set first so
					// a later changeCache or onDestroy saves back under this name.
					cache = loadedCache;
					
					// see if this was a pending load request
					if(fileName.equals(pendingFileName))
						pendingFileName = "";
					
					// since the cache was recreated, we need to also rehook our status listener
					cache.setListener(new CacheStatusListener()
					{
						@Override
						public final void onStatusChanged(String fromUri, CacheItem.Status status)
						{
							// broadcast a status change
							broadcastStatus(fromUri, status);
							
							// notify our listener
							if(listener != null)
								listener.onStatusChanged(fromUri, status);
						}
					});
					
					// notify subscribers
					broadcastLoaded(fileName);
					loading = false;
					loadingFileName = "";
				}
			}
			else if(ACTION_CANCELLED.equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FILENAME");
				// On cancel or error the current map and loadedFileName stay unchanged.
				if(fileName != null && fileName.equals(loadingFileName))
				{
					// notify subscribers
					broadcastCancelled(fileName);
					loading = false;
					loadingFileName = "";
				}
			}
			else if(ACTION_ERROR.equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FILENAME");
				if(fileName != null && fileName.equals(loadingFileName))
				{
					// notify subscribers
					broadcastError();
					loading = false;
					loadingFileName = "";
				}
			}
		}
	}
	
	public class FileDownloaderReceiver extends BroadcastReceiver 
	{
		public static final String ACTION_DOWNLOADED
				= "com.mivorio.dev614192.app669782.FileDownloader.broadcast.DOWNLOADED";

		public static final String ACTION_DOWNLOADING
				= "com.mivorio.dev614192.app669782.FileDownloader.broadcast.DOWNLOADING";

		public static final String ACTION_CANCELLED
				= "com.mivorio.dev614192.app669782.FileDownloader.broadcast.CANCELLED";
		
		public static final String ACTION_ERROR
				= "com.mivorio.dev614192.app669782.FileDownloader.broadcast.ERROR";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// check if the data is downloading
			if(ACTION_DOWNLOADING.equals(action))
			{
				// update the cache with this download information as long
				// as the item exists in the cache
				String fromUri = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FROM_URI");
				// Progress for URIs not in the current map is ignored, such as items belonging to
				// a map that has since been replaced by a load.
				if(fromUri != null && fromUri.length() > 0 && cache.contains(fromUri))
				{
					// get the destination path
					String toPath = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.TO_PATH");
					
					// set the status of this item to downloading
					cache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
					
					// broadcast the status change
					Intent downloadingIntent = new Intent();
					downloadingIntent.setAction("com.mivorio.dev614192.app669782.AudioCache.broadcast.DOWNLOADING");
					downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
					downloadingIntent.putExtra("com.mivorio.dev614192.app669782.extra.FROM_URI", fromUri);
					downloadingIntent.putExtra("com.mivorio.dev614192.app669782.extra.TO_PATH", toPath);
					sendBroadcast(downloadingIntent);
				}
			}
			
			// check if the data is complete
			if(ACTION_DOWNLOADED.equals(action))
			{
				// get the from uri and to file path strings and notify any callbacks
				String fromUri = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && cache.contains(fromUri))
				{
					// get the file path and download status
					String toPath = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.TO_PATH");
					// The item is marked complete before its status changes to DOWNLOADED.
					cache.setComplete(fromUri, true);
					cache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
					boolean autoPlay = 
						intent.getBooleanExtra("com.mivorio.dev614192.app669782.extra.AUTOPLAY", false);

					// send the status change
					Intent downloadedIntent = new Intent();
					downloadedIntent.setAction("com.mivorio.dev614192.app669782.AudioCache.broadcast.DOWNLOADED");
					downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					downloadedIntent.putExtra("com.mivorio.dev614192.app669782.extra.FROM_URI", fromUri);
					downloadedIntent.putExtra("com.mivorio.dev614192.app669782.extra.TO_PATH", toPath);
					downloadedIntent.putExtra("com.mivorio.dev614192.app669782.extra.AUTOPLAY", autoPlay);
					sendBroadcast(downloadedIntent);
				}
			}
			else if(ACTION_CANCELLED.equals(action))
			{
				// mark the cache item as cancelled
				String fromUri = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0
						&& cache.contains(fromUri))
				{
					cache.setStatus(fromUri, CacheItem.Status.CANCELLED);
				}
			}
			else if(ACTION_ERROR.equals(action))
			{
				// mark the cache item as failed
				String fromUri = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0
						&& cache.contains(fromUri))
				{
					cache.setStatus(fromUri, CacheItem.Status.ERROR);
					
					// get the error message and broadcast it
					String errorMessage = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.ERROR_MESSAGE");
					if(errorMessage != null && errorMessage.length() > 0)
					{
						Intent errorIntent = new Intent();
						errorIntent.setAction("com.mivorio.dev614192.app669782.AudioCache.broadcast.ERROR");
						errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
						errorIntent.putExtra("com.mivorio.dev614192.app669782.extra.ERROR_MESSAGE", errorMessage);
						errorIntent.putExtra("com.mivorio.dev614192.app669782.extra.FILE", fromUri);
						sendBroadcast(errorIntent);
					}
					else
						broadcastError();
				}
			}
		}
	}
}
