package com.mivorio.dev614192.app669782;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager is responsible for loading, saving and expanding playlists 
 */
public class Audio196495_PlaylistManager extends IntentService {
	
	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistStore store;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static so the playlist outlives each service instance, which stops once its queue is empty.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Gets the current playlist
	 * @return the current playlist, or null if none is set
	 */
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	/**
	 * Sets the current playlist
	 * @param playList - playlist to set
	 */
	static void setCurrentPlaylist(Playlist playList){
		currentPlaylist = playList;
	}

	/**
	 * Constructor - IntentService uses string passed here for debugging purposes
	 */
	public Audio196495_PlaylistManager() {
		super("Audio196495_PlaylistManager");
	}

	/**
	 * Reads the current status of the playlist manager
	 */
	static PlaylistStatus readStatus(ContextWrapper context){
		// UNKNOWN is returned when no status has ever been stored.
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		// This preferences file name and the "STATUS" key must match those used in setStatus.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")){
			String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			readStatus = PlaylistStatus.valueOf(status);
		}
		return readStatus;
	}
	
	/**
	 * Checks whether a playlist expansion is currently in progress
	 */
	static boolean isExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks whether a playlist save or expansion is currently in progress
	 */
	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks whether a playlist load or expansion is currently in progress
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Setup before service is used
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Clean up the service
	 */
	@Override
	public void onDestroy() {
		// Force stop of the store unless a save is in progress
		if (status != PlaylistStatus.SAVING && 
			 store != null && 
			 (store.isPending() || store.isRunning())){
			store.state = Playlist.PlaylistStore.StoreState.CANCELLED;
		}
		
		// Force stop of expand
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())){
			this.expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handle an incoming intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// LOAD
			if ("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String loadFilename = intent.getStringExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME");
				// Defaults to one day: 1000 * 60 * 60 * 24 = 86,400,000 ms.
				final long maxAgeMs = intent.getLongExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				if (loadFilename == null || "".equals(loadFilename)){
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(loadFilename, null);
				}else{
					final Playlist playlist = loadPlaylist(loadFilename, maxAgeMs);
					// Cancellation wins even if a playlist was loaded; the result is discarded and
					// currentPlaylist is left unchanged.
					if(cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())){
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(loadFilename, null);
					}else if(playlist != null){
						if (playlist != null){
							final Intent broadcastItn = new Intent();
							broadcastItn.setAction("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastItn.addCategory(Intent.CATEGORY_DEFAULT);
							// Store the playlist for future use
							Audio196495_PlaylistManager.currentPlaylist = playlist;
							
							broadcastItn.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME", loadFilename);
							sendBroadcast(broadcastItn);
						}
					}else{
						final Intent broadcastItn = new Intent();
						broadcastItn.setAction("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastItn.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell why nothing was loaded.
						broadcastItn.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.STATUS", status.name());
						broadcastItn.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME", loadFilename);
						sendBroadcast(broadcastItn);
					}
				}
			// EXPAND
			} else if ("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist currentPlaylist = getCurrentPlaylist();
				Playlist expandedPlaylist = null;
				String playlistId = (currentPlaylist != null) ? currentPlaylist.id : null;
				if (currentPlaylist == null){
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}else{
					// Resource IDs default to 0, and Resources.getStringArray throws for an ID
					// that does not exist, so all four extras must be supplied.
					final int filesResId = intent.getIntExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResId = intent.getIntExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME");
					// A missing FILENAME extra is null, which is not equal to "", so saving can
					// still be requested; savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					// Checked before any resources are read, so a cancel that arrives first skips
					// the expansion entirely.
					if(this.cancelled){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
					}else if(currentPlaylist != null){
						final Resources res = getResources();
						if (res != null){
							this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
							if (this.expander != null){
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descs = res.getStringArray(descsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								
								expander.author = currentPlaylist.author;
								expander.imageUrl = currentPlaylist.imageUrl;
								expander.description = currentPlaylist.description;
								expander.copyright = currentPlaylist.copyright;
								
								expandedPlaylist = expander.expand(files, titles, descs, trackTypes).build();
							}
						}
					}
					// Uses the id captured before expansion, so the error still names the playlist
					// when no expanded playlist was built.
					if (this.expander != null && this.expander.isCancelled()){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}else if(expandedPlaylist != null){
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null){
							final Intent broadcastItn = new Intent();
							broadcastItn.setAction("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastItn.addCategory(Intent.CATEGORY_DEFAULT);
							// Store the playlist for future use
							Audio196495_PlaylistManager.currentPlaylist = expandedPlaylist;
							
							broadcastItn.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							sendBroadcast(broadcastItn);
						}
						// If requested, save the expanded playlist
						if (saveAfterExpanding){
							// Runs after the EXPANDED broadcast, so the stored status moves on to
							// SAVED or ERROR_SAVING and EXPANDED is only seen briefly.
							savePlaylist(expandedPlaylist, filename);
						}
					}else if (!this.cancelled){
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			// SAVE 
			} else if("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist currentPlaylist = getCurrentPlaylist();
				final String filename = intent.getStringExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME");
				
				savePlaylist(currentPlaylist, filename);
			// CANCEL is handled in onStartCommand
			} else if("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	/**
	 * Starts the service with the request (intent)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL can interrupt work
		// already running on the worker thread; the intent is still passed to super and later
		// reaches onHandleIntent as a no-op.
		if(intent != null && "com.mivorio.dev614192.app669782.Audio196495.PlaylistManager.action.CANCEL".equals(intent.getAction())){
			this.cancelled = true;
			if (this.store != null){
				this.store.state = Playlist.PlaylistStore.StoreState.CANCELLED;
			}
			if (this.expander != null){
				this.expander.cancel();
			}
			// Stops the service, so onDestroy also runs and cancels any pending store or expander.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sets and stores the current status of the playlist manager
	 */
	private void setStatus(PlaylistStatus status){
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null){
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so a readStatus call made after this returns sees
				// the new status.
				editor.commit();
			}
		}
	}

	/**
	 * Load a playlist using data from a file
	 * @param filename	- the name of the file containing the playlist
	 * @param maxAgeMs	- maximum age of the stored data; older data is reported as stale (0 or less disables the check)
	 * @return			- a playlist or null if loading failed
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs){
		Playlist playlist = null;
		
		// create a persistent store structure
		this.store = new Playlist.PlaylistStore();
		if (this.store != null){
			try{
				// mark time now and load the persistent data
				final long now = System.currentTimeMillis();
				this.store.load(this, filename);
				
				// continue only if loading was neither cancelled nor failed
				if (!this.store.isCancelled() && !this.store.isFailed()){
					// see if it's worth the effort
					final long age = now - this.store.timestamp;
					// A negative age means the stored timestamp is later than now, and it is
					// treated as stale too; maxAgeMs of 0 or less accepts data of any age.
					if (maxAgeMs > 0 && (age < 0 || age > maxAgeMs)){
						// too old to use
						setStatus(PlaylistStatus.STALE);
					}else{
						// Only data within the age limit is turned into a playlist, and only then
						// is FRESH recorded.
						playlist = this.store.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}else if (this.store.isFailed()){
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND rather than ERROR_LOADING, and the
				// method returns null.
				setStatus(PlaylistStatus.NOT_FOUND);
			}catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Save a playlist to a file
	 * @param filename	- the name of the file in which to save the playlist 
	 * @param playlist	- the playlist to save
	 */
	private void savePlaylist(Playlist playlist, String filename){
		if (playlist == null || filename == null || "".equals(filename)){
			// Error, no playlist or filename to save
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}else{
			setStatus(PlaylistStatus.SAVING);
			// Create a persistent store structure from the playlist
			this.store = new Playlist.PlaylistStore(playlist);
			// A store that could not be created returns without setting a status, so the status
			// stays SAVING.
			if (this.store == null){
				return;
			}else{
				try {
					// Write the store to the file
					this.store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent broadcastItn = new Intent();
					broadcastItn.setAction("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastItn.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastItn.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastItn);
				} catch (IOException e) {
					// Error, saving failed
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Broadcast an error to registered receivers
	 * @param filename		- the filename of the playlist that generated the error
	 * @param playlistId	- the playlistId that generated the error
	 */
	private void broadcastError(String filename, String playlistId){
		// The current status is always sent; filename and playlist id are added only when known,
		// so receivers must allow them to be absent.
		final Intent broadcastItn = new Intent();
		broadcastItn.setAction("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager.broadcast.ERROR");
		broadcastItn.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastItn.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null){
			broadcastItn.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null){
			broadcastItn.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastItn);
	}
}
